/*
 * Fills the owner's info fields from the item alone, with artist, album, year and notes left
 * empty, then shows dialog 2; unlike InfoCallbackListener it requests 10 first and the current
 * configuration's orientation last, so the current orientation is the one left in effect.
 */
package com.ixlerel.dev6716.app167948;

final class InfoRunnable implements Runnable {
    final Audioplayer_1581484385_1d8dfd2461 owner;
    final AudioItem item;

    InfoRunnable(final Audioplayer_1581484385_1d8dfd2461 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.setProgressBarIndeterminateVisibility(false);
        this.owner.setRequestedOrientation(10);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoNotes = "";
        this.owner.infoUri = this.item.uri;
        this.owner.setRequestedOrientation(this.owner.getResources().getConfiguration().orientation);
        this.owner.showingInfo = true;
        this.owner.showDialog(2);
    }
}
