/*
 * Concrete PlaylistActivity that binds this screen to its own PlaylistManager and its own set of
 * six track-info fields. Playlist get and set go to that manager's static current playlist, and
 * getLastBadUrl returns lastBadHtml. getTrackInfo packs the fields into a new array, and each
 * factory method returns a helper bound to this instance, plus the given item where there is one.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Wind Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in lastBadHtml.
 */
public class Audioplayer_1581484384_69f8febbe8 extends PlaylistActivity {
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * volatile so that a value written by the result listener's error callback is visible to any
     * thread that later calls getLastBadUrl.
     */
    volatile String lastBadHtml;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484384_69f8febbe8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484384_69f8febbe8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return lastBadHtml;
    }

    @Override
    String[] getTrackInfo() {
        return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription};
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484384_69f8febbe8_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484384_69f8febbe8_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484384_69f8febbe8_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484384_69f8febbe8_ErrorRunnable(this);
    }
}
