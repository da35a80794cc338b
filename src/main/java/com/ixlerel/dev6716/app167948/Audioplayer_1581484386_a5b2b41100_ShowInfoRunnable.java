/*
 * Fills the info fields of one item without reading any tags, then opens dialog 2 in place of
 * dialog 3. It leaves the same field values as the InfoListener does when it receives a null
 * result.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Shows dialog 2 with only the item's own title and description. Every other info field is blanked
 * so no earlier values remain.
 */
final class Audioplayer_1581484386_a5b2b41100_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484386_a5b2b41100 outer;

    final AudioItem item;

    Audioplayer_1581484386_a5b2b41100_ShowInfoRunnable(Audioplayer_1581484386_a5b2b41100 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, so only dialog 2 remains on screen.
        this.outer.removeDialog(3);
        this.outer.cleanupTrackInfo();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoDetails = "";
        this.outer.infoDescription = this.item.description;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
