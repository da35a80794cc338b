package com.ixlerel.dev6716.app167948;

/**
 * Closes dialog 3, fills the activity's info fields from the captured item and the track info,
 * marks them ready, then shows dialog 2.
 */
final class Audioplayer_1581484386_6df3020735_InfoListener implements InfoListener {
    final Audioplayer_1581484386_6df3020735 this$0;
    final AudioItem val$item;
    
    Audioplayer_1581484386_6df3020735_InfoListener(final Audioplayer_1581484386_6df3020735 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.cleanupTrackInfo();
        this.this$0.infoPath = this.val$item.description;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            // Without track info, artist, album and genre are set blank instead of keeping values
            // from an earlier item.
            this.this$0.infoGenre = (this.this$0.infoAlbum = (this.this$0.infoArtist = ""));
        }
        this.this$0.infoComment = "";
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
