/*
 * Subclass of PlaylistActivity that routes its playlist through its own manager, keeps six info
 * strings for the track-info dialog, and creates the four helpers that fill them or report
 * failure. getLastBadUrl returns metadataError, which the result listener writes.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Cave Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in metadataError.
 */
public class Audioplayer_1581484385_676bbeee3e extends PlaylistActivity {
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoLocation;
    boolean trackInfoDialogShown;
    /**
     * volatile, so a write from another thread is visible to getLastBadUrl without locking; it is
     * null until the first -3 or -1 error.
     */
    volatile String metadataError;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484385_676bbeee3e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484385_676bbeee3e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return metadataError;
    }

    @Override
    String[] getTrackInfo() {
        // Fixed slot order: title, artist, album, year, comment, location.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation};
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484385_676bbeee3e_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484385_676bbeee3e_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484385_676bbeee3e_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484385_676bbeee3e_ErrorRunnable(this);
    }
}
