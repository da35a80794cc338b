package com.ixlerel.dev6716.app167948;

/**
 * Shows track details once the info lookup returns. It closes dialog 3 and opens dialog 2.
 */
final class Audioplayer_1581484384_69f8febbe8_InfoListener implements InfoListener {
    final Audioplayer_1581484384_69f8febbe8 this$0;
    final AudioItem val$currentItem;

    Audioplayer_1581484384_69f8febbe8_InfoListener(Audioplayer_1581484384_69f8febbe8 this$0, AudioItem currentItem) {
        this.this$0 = this$0;
        val$currentItem = currentItem;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.cleanupTrackInfo();
        this.this$0.trackInfoTitle = val$currentItem.title;
        // A null result still shows the dialog, with artist, album and year left blank.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared for items reported by this path.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$currentItem.description;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }

}
