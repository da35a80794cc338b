/*
 * Connects the shared PlaylistActivity logic to this screen. The loaded playlist lives in the
 * screen's own PlaylistManager class. The factory methods create helpers that each hold this
 * activity and, in most cases, one item. Those helpers write the info fields and lastErrorMessage,
 * which getTrackInfo and getLastBadUrl later read back.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Storm Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in lastErrorMessage.
 */
public class Audioplayer_1581484386_a5b2b41100 extends PlaylistActivity {
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoDetails;
    String infoDescription;
    boolean showingTrackInfo;
    /**
     * It is volatile because the result listener's onError writes it and getLastBadUrl reads it.
     * It holds the failed stream uri, because MetadataFetchTask passes the uri as the message.
     */
    volatile String lastErrorMessage;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484386_a5b2b41100_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484386_a5b2b41100_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return lastErrorMessage;
    }

    @Override
    String[] getTrackInfo() {
        // The order is fixed: title, artist, album, year, details, description. A new array is
        // built on every call, so a caller cannot change the fields through it.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoDetails, infoDescription};
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484386_a5b2b41100_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484386_a5b2b41100_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484386_a5b2b41100_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484386_a5b2b41100_ErrorRunnable(this);
    }
}
