/*
 * Fallback that opens the track-info dialog for one item. It closes dialog 3, calls showDlgOptions
 * and then showDlgTrackInfo, and fills the title and file name from the item with the rest left
 * empty. It then updates the fields, sets hasTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev6716.app167948;

/**
 * An anonymous implementation of {@link Runnable}.
 */
final class Audioplayer_1581484383_51305df1dd_ShowInfoRunnable implements Runnable {

	final AudioItem item;
	final Audioplayer_1581484383_51305df1dd outer;
	
	Audioplayer_1581484383_51305df1dd_ShowInfoRunnable(
			Audioplayer_1581484383_51305df1dd outer, 
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	/**
	 * Fallback when no tag data is available. Only the item's title and file name are filled, yet
	 * hasTrackInfo is still set and dialog 2 is shown.
	 */
	@Override
	public final void run() {
		// 3: building track info dialog
		this.outer.removeDialog(3);
		this.outer.showDlgOptions();
		// Here showDlgTrackInfo runs before the fields are assigned, whereas the info listener
		// calls it after updateTrackInfoFields.
		this.outer.showDlgTrackInfo();
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackFileName = this.item.fileName;
		this.outer.updateTrackInfoFields();
		this.outer.hasTrackInfo = true;
		// 2: track info dialog
		this.outer.showDialog(2);
	}
	
}
