/*
 * Runnable that opens dialog 2 for one item when no track info was fetched, after closing dialog 3
 * and calling cleanupTrackInfo on the activity.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_a44e1e4c04_ShowInfoRunnable implements Runnable {
	final Audioplayer_1581484384_a44e1e4c04 outer;
	final AudioItem item;

	Audioplayer_1581484384_a44e1e4c04_ShowInfoRunnable(Audioplayer_1581484384_a44e1e4c04 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void run() {
		// Fallback when no track info is available. It fills the same fields as the InfoListener
		// path but leaves artist, album, genre and comment empty.
		outer.removeDialog(3);
		outer.cleanupTrackInfo();
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = item.description;
		// The flag goes up before showDialog(2), in the same order as in the info listener.
		outer.infoDialogRequested = true;
		outer.showDialog(2);
	}
}
