/*
 * Built per item by newItemInfoRunnable. run() closes dialog 3, calls cleanupTrackInfo and writes
 * the title and description from the item, with artist, album, year and Shoutcast empty. It then
 * sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Shows track details without lookup data. Only the item's title and description are filled in,
 * and all other fields are blanked.
 */
final class Audioplayer_1581484384_69f8febbe8_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484384_69f8febbe8 activity;
    final AudioItem item;

    Audioplayer_1581484384_69f8febbe8_ShowInfoRunnable(Audioplayer_1581484384_69f8febbe8 activity, AudioItem currentItem) {
        this.activity = activity;
        item = currentItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed before dialog 2 is shown, matching the order used by the info
        // callback.
        this.activity.removeDialog(3);
        // Clean-up comes before the field writes, so the values set below are the last ones
        // written.
        this.activity.cleanupTrackInfo();
        this.activity.trackInfoTitle = item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

}
