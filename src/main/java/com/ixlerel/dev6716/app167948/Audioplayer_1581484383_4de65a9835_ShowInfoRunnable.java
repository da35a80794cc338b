/*
 * No-data path for this screen's info dialog, created by newItemInfoRunnable. It closes dialog 3,
 * runs cleanupTrackInfo and fills infoTitle and infoLocation from the item while blanking the
 * rest. It then sets showingInfo and shows dialog 2.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_4de65a9835_ShowInfoRunnable implements Runnable {
   final Audioplayer_1581484383_4de65a9835 audioplayer;
   final AudioItem item;
 
   Audioplayer_1581484383_4de65a9835_ShowInfoRunnable(Audioplayer_1581484383_4de65a9835 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.item = item;
   }

	/**
	 * Shows the info dialog with only the item's own details.
	 */
	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		// This is the same order as the info listener: dialog 3 is removed first, then clean-up,
		// then the field writes.
		this.audioplayer.cleanupTrackInfo();
		audioplayer.infoTitle = this.item.title;
		// Fetched fields are cleared so nothing from a previous item remains in the dialog.
		audioplayer.infoName = "";
		audioplayer.infoGenre = "";
		audioplayer.infoDescription = "";
		audioplayer.infoExtra = "";
		audioplayer.infoLocation = this.item.description;
		audioplayer.showingInfo = true;
		// All fields are set before showDialog so the dialog is built from them.
		audioplayer.showDialog(2);
	}
}
