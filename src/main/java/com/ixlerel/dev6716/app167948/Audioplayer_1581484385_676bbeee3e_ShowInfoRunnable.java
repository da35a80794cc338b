/*
 * Runnable that opens the track-info dialog for one item when no track info is available, after
 * closing dialog 3 and calling cleanupTrackInfo on the activity.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484385_676bbeee3e_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484385_676bbeee3e outer;
    final AudioItem item;

    Audioplayer_1581484385_676bbeee3e_ShowInfoRunnable(Audioplayer_1581484385_676bbeee3e outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Shows the same info dialog as the track-info listener, but filled only from the item.
     * Artist, album, year and comment are left blank.
     */
    @Override
    public void run() {
        this.outer.removeDialog(3);
        // cleanupTrackInfo runs before any field is written, in the same order as in the listener,
        // so keep it first.
        this.outer.cleanupTrackInfo();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        // The location comes from item.description, as in the listener.
        this.outer.infoLocation = this.item.description;
        // The flag is set before showing the dialog, as in the track-info listener.
        this.outer.trackInfoDialogShown = true;
        this.outer.showDialog(2);
    }
}
