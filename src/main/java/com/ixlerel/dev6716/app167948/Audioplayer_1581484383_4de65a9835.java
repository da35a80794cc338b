/*
 * Concrete PlaylistActivity that plugs one screen's playlist store and track-info storage into the
 * shared base class. The playlist accessors delegate to the static current playlist of its
 * PlaylistManager, and getTrackInfo packs the six info fields into an array. The factory methods
 * give the base class helpers bound to this instance and, where given, to one item.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Sunrise Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in infoError.
 */
public class Audioplayer_1581484383_4de65a9835 extends PlaylistActivity {
    String infoTitle;
    String infoName;
    String infoDescription;
    String infoGenre;
    String infoExtra;
    String infoLocation;
    boolean showingInfo;
    /**
     * volatile so that a write from the error callback on one thread is seen by a later
     * getLastBadUrl call on another.
     */
    volatile String infoError;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484383_4de65a9835_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484383_4de65a9835_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return infoError;
    }

    @Override
    String[] getTrackInfo() {
        // The order is title, name, description, genre, extra, location, and each call returns a
        // new array.
        return new String[] {infoTitle, infoName, infoDescription, infoGenre, infoExtra, infoLocation};
    }

    @Override
    int getYearHeading() {
        return R.string.track_info_genre;
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484383_4de65a9835_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484383_4de65a9835_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484383_4de65a9835_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484383_4de65a9835_ErrorRunnable(this);
    }
}
