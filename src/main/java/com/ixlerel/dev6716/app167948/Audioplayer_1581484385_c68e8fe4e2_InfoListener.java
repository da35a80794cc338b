/*
 * Listener for one captured item that rewrites the owner's six info fields and sets
 * showingTrackInfo before opening dialog 2. It calls access$5300 before the writes, and calls
 * access$5100 and access$5500 on either side of setting the flag.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Fills the track info dialog with the received track info and shows it.
 */
 final class Audioplayer_1581484385_c68e8fe4e2_InfoListener implements InfoListener {
    final Audioplayer_1581484385_c68e8fe4e2 owner;    // synthetic outer class reference
    final AudioItem item;
     Audioplayer_1581484385_c68e8fe4e2_InfoListener(Audioplayer_1581484385_c68e8fe4e2 owner0, AudioItem item0) {
        owner = owner0;
        this.item = item0; 
    }

     @Override
     public final void onInfo(TrackInfo track) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		Audioplayer_1581484385_c68e8fe4e2.access$5300(owner);
		owner.infoTitle = item.title;
		// A null track blanks these fields, so values from an earlier track are not shown.
		if( track != null ) {
			// Track fields are copied as given, so a null artist, album or genre stays null.
			owner.infoArtist = track.artist;
			owner.infoAlbum = track.album;
			owner.infoGenre = track.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		// The comment is always cleared.
		owner.infoComment = "";
		// infoSource is taken from item.source on both paths, whether or not track data came in.
		owner.infoSource = item.source;
		Audioplayer_1581484385_c68e8fe4e2.access$5100(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1581484385_c68e8fe4e2.access$5500(owner);
		owner.showDialog(2);
	}
}
