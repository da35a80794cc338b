/*
 * Resets the screen's info fields for one item from the item alone, with no tag lookup, then shows
 * dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Shows the info dialog with only the item's path and title. Artist, album, genre and comment are
 * cleared so no earlier item's values remain.
 */
final class Audioplayer_1581484386_6df3020735_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484386_6df3020735 activity;
    final AudioItem item;
    
    Audioplayer_1581484386_6df3020735_ShowInfoRunnable(final Audioplayer_1581484386_6df3020735 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is closed first, so dialog 2 does not open on top of it.
        this.activity.removeDialog(3);
        this.activity.cleanupTrackInfo();
        // The path field takes the item's description, not its uri.
        this.activity.infoPath = this.item.description;
        this.activity.infoGenre = (this.activity.infoAlbum = (this.activity.infoArtist = ""));
        this.activity.infoComment = "";
        this.activity.infoTitle = this.item.title;
        // Set before showDialog(2), so the dialog finds the fields already filled when it is
        // built.
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
