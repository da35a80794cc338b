/*
 * The fields are filled in the order clean-up, title, lookup values or blanks, Shoutcast,
 * description, flag. So every field is written before showDialog(2) is called.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Shows track details once the info lookup returns. It closes dialog 3 and opens dialog 2.
 */
final class Audioplayer_1581484384_69f8febbe8_InfoListener implements InfoListener {
    final Audioplayer_1581484384_69f8febbe8 activity;
    /**
     * Item captured when the listener is made; the title and description always come from it, even
     * when info is null.
     */
    final AudioItem item;

    Audioplayer_1581484384_69f8febbe8_InfoListener(Audioplayer_1581484384_69f8febbe8 activity, AudioItem currentItem) {
        this.activity = activity;
        item = currentItem;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        // Clean-up runs after dialog 3 is closed and before any field is written.
        this.activity.cleanupTrackInfo();
        this.activity.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year left blank.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared for items reported by this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

}
