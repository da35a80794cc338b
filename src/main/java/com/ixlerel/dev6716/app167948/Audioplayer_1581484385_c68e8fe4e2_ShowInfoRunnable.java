/*
 * Runnable that, for one captured item, closes dialog 3 and resets the owner's info fields to the
 * item's title and source, with blanks elsewhere. It then sets showingTrackInfo and opens dialog
 * 2.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Shows the track info dialog without additional track info.
 */
 final class Audioplayer_1581484385_c68e8fe4e2_ShowInfoRunnable implements Runnable {
    final Audioplayer_1581484385_c68e8fe4e2 owner;    // synthetic outer class reference
    final AudioItem item;
     Audioplayer_1581484385_c68e8fe4e2_ShowInfoRunnable(Audioplayer_1581484385_c68e8fe4e2 owner0, AudioItem item0) {
        owner = owner0;
        this.item = item0; 
    }

     @Override
     public final void run() {
		// Every field except title and source is blanked. access$5500 runs before the fields are
		// filled here, not after as in the info path.
		owner.removeDialog(3);
		Audioplayer_1581484385_c68e8fe4e2.access$5300(owner);
		Audioplayer_1581484385_c68e8fe4e2.access$5500(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoSource = item.source;
		Audioplayer_1581484385_c68e8fe4e2.access$5100(owner);
		// The flag is set before showDialog(2), so it is already true when the dialog opens.
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
