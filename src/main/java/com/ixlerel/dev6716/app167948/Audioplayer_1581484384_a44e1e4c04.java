/*
 * Gives this PlaylistActivity screen its own playlist store, six track-info strings and a dialog
 * flag, and builds the four helper objects that fill them. The helpers write infoTitle through
 * infoLocation and set infoDialogRequested, and getTrackInfo hands those strings back as one
 * array. The result listener writes metadataError, and getLastBadUrl reads it.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Valley Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in metadataError.
 */
public class Audioplayer_1581484384_a44e1e4c04 extends PlaylistActivity {
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoLocation;
    boolean infoDialogRequested;
    /**
     * volatile makes a write from any thread visible to getLastBadUrl; the field stays null until
     * an error with code -3 or -1 is recorded.
     */
    volatile String metadataError;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484384_a44e1e4c04_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484384_a44e1e4c04_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return metadataError;
    }

    @Override
    String[] getTrackInfo() {
        // Slot order is title, artist, album, genre, comment, location; any field not yet filled
        // comes out as null.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
    }

    @Override
    int getYearHeading() {
        // Returns the genre heading, since the fourth slot of getTrackInfo holds infoGenre here.
        return R.string.track_info_genre;
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484384_a44e1e4c04_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484384_a44e1e4c04_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484384_a44e1e4c04_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484384_a44e1e4c04_ErrorRunnable(this);
    }
}
