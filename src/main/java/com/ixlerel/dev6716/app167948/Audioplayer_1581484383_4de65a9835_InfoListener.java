/*
 * Lookup callback that maps a track-info result onto this screen's info fields. The artist goes to
 * infoName, the genre to infoGenre, the album to infoDescription and the item's description to
 * infoLocation. infoExtra is always blank.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_4de65a9835_InfoListener implements InfoListener {
   final Audioplayer_1581484383_4de65a9835 audioplayer;
   /**
    * Item fixed at construction; its title and description are used whatever the result is.
    */
   final AudioItem item;
 
   Audioplayer_1581484383_4de65a9835_InfoListener(Audioplayer_1581484383_4de65a9835 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.item = item;
   }

	/**
	 * Fills the info dialog with the received track info and shows it.
	 */
	@Override
	public final void onInfo(TrackInfo info) {
		// The progress dialog is closed first.
		audioplayer.removeDialog(3);
		// Clean-up runs after dialog 3 is closed and before any field is written.
		this.audioplayer.cleanupTrackInfo();
		audioplayer.infoTitle = this.item.title;
		// A null result clears name, genre and description so details of a previous item are not
		// shown.
		if (info != null) {
			audioplayer.infoName = info.artist;
			audioplayer.infoGenre = info.genre;
			audioplayer.infoDescription = info.album;
		} else {
			audioplayer.infoName = "";
			audioplayer.infoGenre = "";
			audioplayer.infoDescription = "";
		}

		audioplayer.infoExtra = "";
		audioplayer.infoLocation = this.item.description;
		audioplayer.showingInfo = true;
		// All info fields are assigned before the dialog is shown so it is built from them.
		audioplayer.showDialog(2);
	}
}
