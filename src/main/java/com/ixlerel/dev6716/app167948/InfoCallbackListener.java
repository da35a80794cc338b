/*
 * Takes the track info delivered to the InfoListener callback, copies it with the item's title and
 * URI into the owner's info fields, and then shows dialog 2, which is opened only after every
 * field is set.
 */
package com.ixlerel.dev6716.app167948;

final class InfoCallbackListener implements InfoListener {
    final Audioplayer_1581484385_1d8dfd2461 owner;
    final AudioItem item;

    InfoCallbackListener(final Audioplayer_1581484385_1d8dfd2461 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.setProgressBarIndeterminateVisibility(false);
        this.owner.infoTitle = this.item.title;
        // A null trackInfo leaves artist, album and year empty; notes are emptied in both cases.
        final String s = "";
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        }
        else {
            this.owner.infoArtist = s;
            this.owner.infoAlbum = s;
            this.owner.infoYear = s;
        }
        this.owner.infoNotes = s;
        this.owner.infoUri = this.item.uri;
        // The current configuration's orientation is requested first and 10 last, so 10 is the one
        // left in effect.
        this.owner.setRequestedOrientation(this.owner.getResources().getConfiguration().orientation);
        this.owner.showingInfo = true;
        this.owner.setRequestedOrientation(10);
        this.owner.showDialog(2);
    }
}
