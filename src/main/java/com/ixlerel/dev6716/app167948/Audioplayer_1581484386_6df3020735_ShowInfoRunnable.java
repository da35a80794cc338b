package com.ixlerel.dev6716.app167948;

/**
 * Shows the info dialog with only the item's path and title. Artist, album, genre and comment are
 * cleared so no earlier item's values remain.
 */
final class Audioplayer_1581484386_6df3020735_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484386_6df3020735 this$0;
    final AudioItem val$item;
    
    Audioplayer_1581484386_6df3020735_ShowInfoRunnable(final Audioplayer_1581484386_6df3020735 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.cleanupTrackInfo();
        this.this$0.infoPath = this.val$item.description;
        this.this$0.infoGenre = (this.this$0.infoAlbum = (this.this$0.infoArtist = ""));
        this.this$0.infoComment = "";
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
