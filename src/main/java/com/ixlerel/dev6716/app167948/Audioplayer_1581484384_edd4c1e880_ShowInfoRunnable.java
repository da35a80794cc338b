/*
 * Runnable that opens dialog 2 for one item when no track info is available, after closing dialog
 * 3 and running the activity's access$5300 and access$5500 steps.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_edd4c1e880_ShowInfoRunnable implements Runnable {
	
	private final Audioplayer_1581484384_edd4c1e880 outer;
	
	private final AudioItem audioItem;
	
	Audioplayer_1581484384_edd4c1e880_ShowInfoRunnable(final Audioplayer_1581484384_edd4c1e880 audioplayer, final AudioItem ai) {
		this.outer = audioplayer;
		this.audioItem = ai;
	}

	/**
	 * Set the properties on the track info dialog box with the empty track info
	 * and display the dialog
	 */
	@Override
	public final void run() {
		// Shows the track info dialog with only the item's title and description. Artist, album,
		// year and comment are set to empty strings, not null.
		this.outer.removeDialog(3);
		Audioplayer_1581484384_edd4c1e880.access$5300(this.outer);
		// Here access$5500 runs before the fields are set, whereas the info listener calls it
		// after setting trackInfoShown.
		Audioplayer_1581484384_edd4c1e880.access$5500(this.outer);
		this.outer.trackInfoTitle = this.audioItem.title;
		// The chain assigns one empty string right to left, so all four fields get it in a single
		// statement.
		this.outer.trackInfoArtist = (this.outer.trackInfoAlbum = (this.outer.trackInfoYear = (this.outer.trackInfoComment = "")));
		this.outer.trackInfoDescription = this.audioItem.description;
		Audioplayer_1581484384_edd4c1e880.access$5100(this.outer);
		this.outer.trackInfoShown = true;
		this.outer.showDialog(2);
	}
}
