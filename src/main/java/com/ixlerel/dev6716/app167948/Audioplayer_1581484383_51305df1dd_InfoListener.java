/*
 * Lookup callback that loads one item's tag result into the activity's track fields and opens the
 * track-info dialog. Both branches follow the same sequence: close dialog 3, showDlgOptions,
 * assign six fields, updateTrackInfoFields, set hasTrackInfo, showDlgTrackInfo, showDialog(2).
 * They differ only in whether artist, album and genre come from the result or are left empty.
 */
package com.ixlerel.dev6716.app167948;

/**
 * An anonymous implementation of {@link InfoListener}.
 */
final class Audioplayer_1581484383_51305df1dd_InfoListener implements InfoListener {

	final AudioItem item;
	final Audioplayer_1581484383_51305df1dd outer;
	
	Audioplayer_1581484383_51305df1dd_InfoListener(
			Audioplayer_1581484383_51305df1dd outer, 
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	/**
	 * Dialog 3 is removed before dialog 2 is shown. A null result still shows dialog 2, with empty
	 * artist, album and genre. The comment is always blank, and the title and file name come from
	 * the item.
	 */
	@Override
	public final void onTrackInfo(TrackInfo result) {
		// 3: building track info dialog
		this.outer.removeDialog(3);
		// showDlgOptions runs before any field is assigned, and showDlgTrackInfo only after
		// updateTrackInfoFields. A change to the order in one branch has to be repeated in the
		// other.
		this.outer.showDlgOptions();
		if (result != null) {
			this.outer.trackTitle = this.item.title;
			this.outer.trackArtist = result.artist;
			this.outer.trackAlbum = result.album;
			this.outer.trackGenre = result.genre;
			this.outer.trackComment = "";
			this.outer.trackFileName = this.item.fileName;
			this.outer.updateTrackInfoFields();
			this.outer.hasTrackInfo = true;
			this.outer.showDlgTrackInfo();
			// 2: track info dialog
			this.outer.showDialog(2);
		} else {
			this.outer.trackTitle = this.item.title;
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
			this.outer.trackComment = "";
			this.outer.trackFileName = this.item.fileName;
			this.outer.updateTrackInfoFields();
			this.outer.hasTrackInfo = true;
			this.outer.showDlgTrackInfo();
			this.outer.showDialog(2);
		}
	}
	
}
