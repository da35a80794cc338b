/*
 * Listener that, once track info for its captured item arrives, rewrites all six info fields of
 * the activity and opens dialog 2. Title and location come from the item; the other fields come
 * from the info or are left blank.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_a44e1e4c04_InfoListener implements InfoListener {
	final Audioplayer_1581484384_a44e1e4c04 outer;
	final AudioItem item;
	
	Audioplayer_1581484384_a44e1e4c04_InfoListener(Audioplayer_1581484384_a44e1e4c04 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onInfo(TrackInfo info) {
		// Removes dialog 3 before dialog 2 is shown with the track's details.
		outer.removeDialog(3);
		outer.cleanupTrackInfo();
		outer.infoTitle = item.title;
		// When info is null, artist, album and genre are set to empty strings. The comment is
		// always cleared.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoLocation = item.description;
		// The flag is set before showDialog(2), so it is already true while the dialog is built.
		outer.infoDialogRequested = true;
		outer.showDialog(2);
	}
}
