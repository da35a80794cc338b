package com.ixlerel.dev6716.app167948;

/**
 * Shows track details without lookup data. Only the item's title and description are filled in,
 * and all other fields are blanked.
 */
final class Audioplayer_1581484384_69f8febbe8_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484384_69f8febbe8 this$0;
    final AudioItem val$currentItem;

    Audioplayer_1581484384_69f8febbe8_ShowInfoRunnable(Audioplayer_1581484384_69f8febbe8 this$0, AudioItem currentItem) {
        this.this$0 = this$0;
        val$currentItem = currentItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed before dialog 2 is shown, matching the order used by the info
        // callback.
        this.this$0.removeDialog(3);
        this.this$0.cleanupTrackInfo();
        this.this$0.trackInfoTitle = val$currentItem.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$currentItem.description;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }

}
