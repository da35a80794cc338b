/*
 * Listener that, for one captured item, writes incoming track info into the owner's trackInfo
 * fields and shows dialog 2. A null TrackInfo leaves artist, album and year as empty strings.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484385_5a968b5079_InfoListener implements InfoListener {
	
	final /* synthetic */ Audioplayer_1581484385_5a968b5079 owner;
	final /* synthetic */ AudioItem item;

	Audioplayer_1581484385_5a968b5079_InfoListener(Audioplayer_1581484385_5a968b5079 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1581484385_5a968b5079.access$5300(owner);
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The comment is cleared on every call, even when track info is present.
		owner.trackInfoComment = "";
		// trackInfoUrl always comes from the item, never from the track info.
		owner.trackInfoUrl = item.url;
		Audioplayer_1581484385_5a968b5079.access$5100(owner);
		// trackInfoShown is set before access$5500 and showDialog run.
		owner.trackInfoShown = true;
		Audioplayer_1581484385_5a968b5079.access$5500(owner);
		owner.showDialog(2);
	}

}
