/*
 * Subclass of PlaylistActivity that ties this screen to its own playlist manager, keeps six info
 * strings and a flag for the track-info dialog, and builds the helper objects that fill them.
 * getLastBadUrl returns lastMessage, and getTrackInfo reports the info strings.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Meadow Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in lastMessage.
 */
public class Audioplayer_1581484385_1d8dfd2461 extends PlaylistActivity {
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoNotes;
    String infoUri;
    boolean showingInfo;
    /**
     * volatile, so a value written from another thread is seen by getLastBadUrl; it is null until
     * something sets it.
     */
    volatile String lastMessage;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484385_1d8dfd2461_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484385_1d8dfd2461_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return lastMessage;
    }

    @Override
    String[] getTrackInfo() {
        // Array order is title, artist, album, year, notes, uri.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoNotes, infoUri};
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new ItemCallbackListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new InfoCallbackListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new InfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new ErrorToastRunnable(this);
    }
}
