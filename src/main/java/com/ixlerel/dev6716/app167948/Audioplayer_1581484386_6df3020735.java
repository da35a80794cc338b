/*
 * Subclass of PlaylistActivity that keeps its playlist in its own manager, holds six info strings
 * and an infoReady flag for the track-info dialog, and creates the helpers that fill them. The
 * result listener writes fetchErrorMessage, and getLastBadUrl returns it.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Island Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in fetchErrorMessage.
 */
public class Audioplayer_1581484386_6df3020735 extends PlaylistActivity {
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoReady;
    /**
     * volatile, so a write from another thread is visible to getLastBadUrl; it is null until the
     * first recorded error.
     */
    volatile String fetchErrorMessage;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484386_6df3020735_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484386_6df3020735_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return fetchErrorMessage;
    }

    @Override
    String[] getTrackInfo() {
        // Slots are title, artist, album, genre, comment, path.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }

    @Override
    int getYearHeading() {
        // Returns the genre heading, to match the genre held in the fourth slot.
        return R.string.track_info_genre;
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484386_6df3020735_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484386_6df3020735_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484386_6df3020735_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484386_6df3020735_ErrorRunnable(this);
    }
}
