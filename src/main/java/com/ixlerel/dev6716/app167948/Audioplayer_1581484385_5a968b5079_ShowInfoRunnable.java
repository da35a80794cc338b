/*
 * Runnable that opens dialog 2 for one item when no track info is at hand. It takes title and URL
 * from the item and sets the other four fields to empty strings.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484385_5a968b5079_ShowInfoRunnable implements Runnable {

	final /* synthetic */ Audioplayer_1581484385_5a968b5079 owner;
	final /* synthetic */ AudioItem item;

	Audioplayer_1581484385_5a968b5079_ShowInfoRunnable(Audioplayer_1581484385_5a968b5079 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1581484385_5a968b5079.access$5300(owner);
		// access$5500 runs here before the fields are set, whereas the info listener calls it only
		// after setting trackInfoShown.
		Audioplayer_1581484385_5a968b5079.access$5500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoComment = "";
		owner.trackInfoUrl = item.url;
		Audioplayer_1581484385_5a968b5079.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}

}
