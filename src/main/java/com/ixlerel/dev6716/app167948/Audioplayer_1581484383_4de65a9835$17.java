package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_4de65a9835$17 implements InfoCallback {
   final Audioplayer_1581484383_4de65a9835 audioplayer;
   final AudioItem val$item;
 
   Audioplayer_1581484383_4de65a9835$17(Audioplayer_1581484383_4de65a9835 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.val$item = item;
   }

	/**
	 * Fills the info dialog with the received track info and shows it.
	 */
	@Override
	public final void onInfo(TrackInfo info) {
		// The progress dialog is closed first.
		audioplayer.removeDialog(3);
		Audioplayer_1581484383_4de65a9835.access$5300(this.audioplayer);
		audioplayer.infoTitle = this.val$item.title;
		// A null result clears name, genre and description so details of a previous item are not
		// shown.
		if (info != null) {
			audioplayer.infoName = info.name;
			audioplayer.infoGenre = info.genre;
			audioplayer.infoDescription = info.description;
		} else {
			audioplayer.infoName = "";
			audioplayer.infoGenre = "";
			audioplayer.infoDescription = "";
		}

		audioplayer.infoExtra = "";
		audioplayer.infoLocation = this.val$item.location;
		Audioplayer_1581484383_4de65a9835.access$5100(this.audioplayer);
		audioplayer.showingInfo = true;
		Audioplayer_1581484383_4de65a9835.access$5500(this.audioplayer);
		// All info fields are assigned before the dialog is shown so it is built from them.
		audioplayer.showDialog(2);
	}
}
