/*
 * Receives the outcome of a track-info lookup for one item and turns it into the track-info
 * dialog. onInfoLoaded closes dialog 3 and resets the activity's track-info state. It then copies
 * the item's title and description, plus the lookup's artist, album and year, into the activity's
 * fields, pushes them to the views, refreshes the panel and opens dialog 2. The item is fixed at
 * construction, so a late callback still describes the item it was made for.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_42d753fe51_InfoListener
implements InfoCallback {
    final Audioplayer_1581484383_42d753fe51 this$0;
    final AudioItem val$item;

    Audioplayer_1581484383_42d753fe51_InfoListener(Audioplayer_1581484383_42d753fe51 audioplayer_1581484383_42d753fe51, AudioItem audioItem) {
        this.this$0 = audioplayer_1581484383_42d753fe51;
        this.val$item = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        // The reset comes first, so every field assigned below is written after it.
        Audioplayer_1581484383_42d753fe51.resetTrackInfoState(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null trackInfo still opens the dialog, with blank artist, album and year. The title
        // and description always come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1581484383_42d753fe51.updateTrackInfoViews(this.this$0);
        // The views are updated and the flag is set before the panel refresh and showDialog(2).
        this.this$0.showingTrackInfo = true;
        Audioplayer_1581484383_42d753fe51.refreshTrackInfoPanel(this.this$0);
        this.this$0.showDialog(2);
    }
}
