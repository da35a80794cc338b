/*
 * Concrete PlaylistActivity for this screen. The playlist accessors go to the static current
 * playlist of its own PlaylistManager. getTrackInfo returns a new six-element array of the track
 * fields in the order title, artist, album, year, Shoutcast, description. The factory methods hand
 * the base class helpers bound to this instance and, where given, an item.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The screen "Lake Sounds": its playlist and the info of its tracks (see PlaylistActivity). The
 * helpers that it creates fill the info fields below, and keep a failed stream in lastBadHtml.
 */
public class Audioplayer_1581484384_8f2be1bc77 extends PlaylistActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    boolean showingTrackInfo;
    /**
     * volatile so that a write made on another thread is seen by the next getLastBadUrl call.
     */
    volatile String lastBadHtml;

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1581484384_8f2be1bc77_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1581484384_8f2be1bc77_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    String getLastBadUrl() {
        return lastBadHtml;
    }

    @Override
    String[] getTrackInfo() {
        // Each call builds a fresh array, so changing the array's elements does not change the
        // fields.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription};
    }

    @Override
    MetadataFetchTask.ResultListener newResultListener(AudioItem item) {
        return new Audioplayer_1581484384_8f2be1bc77_ResultListener(this, item);
    }

    @Override
    InfoListener newInfoListener(AudioItem item) {
        return new Audioplayer_1581484384_8f2be1bc77_InfoListener(this, item);
    }

    @Override
    Runnable newItemInfoRunnable(AudioItem item) {
        return new Audioplayer_1581484384_8f2be1bc77_ShowInfoRunnable(this, item);
    }

    @Override
    Runnable newErrorRunnable() {
        return new Audioplayer_1581484384_8f2be1bc77_ErrorRunnable(this);
    }
}
