/*
 * Listener for one captured item that fills the activity's info fields when track info arrives.
 * infoPath is set first from item.description and infoTitle last from item.title. Every field is
 * written on each call, so none keeps a value from an earlier track.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Closes dialog 3, fills the activity's info fields from the captured item and the track info,
 * marks them ready, then shows dialog 2.
 */
final class Audioplayer_1581484386_6df3020735_InfoListener implements InfoListener {
    final Audioplayer_1581484386_6df3020735 activity;
    final AudioItem item;
    
    Audioplayer_1581484386_6df3020735_InfoListener(final Audioplayer_1581484386_6df3020735 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.cleanupTrackInfo();
        this.activity.infoPath = this.item.description;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            // Without track info, artist, album and genre are set blank instead of keeping values
            // from an earlier item.
            this.activity.infoGenre = (this.activity.infoAlbum = (this.activity.infoArtist = ""));
        }
        // The comment is cleared on both paths.
        this.activity.infoComment = "";
        this.activity.infoTitle = this.item.title;
        // infoReady goes up only after all six fields are set, and before showDialog(2).
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
