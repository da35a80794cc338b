/*
 * Listener that turns arriving track info for one captured item into the activity's trackInfo
 * fields and then opens dialog 2. It calls access$5300 before writing the fields. It calls
 * access$5100 and access$5500 afterwards, on either side of setting trackInfoShown, and that order
 * should be kept when editing.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_edd4c1e880_InfoListener implements InfoListener {
	
	private final Audioplayer_1581484384_edd4c1e880 outer;
	
	private final AudioItem audioItem;
	
	Audioplayer_1581484384_edd4c1e880_InfoListener(final Audioplayer_1581484384_edd4c1e880 audioplayer, final AudioItem ai) {
		this.outer = audioplayer;
		this.audioItem = ai;
	}
	
	@Override
	public final void onInfo(final TrackInfo tinfo) {
		this.outer.removeDialog(3);
		Audioplayer_1581484384_edd4c1e880.access$5300(this.outer);
		this.outer.trackInfoTitle = this.audioItem.title;
		// With no track info, artist, album and year become empty strings, not null. The
		// description always comes from the audio item.
		if (tinfo != null) {
			this.outer.trackInfoArtist = tinfo.artist;
			this.outer.trackInfoAlbum = tinfo.album;
			this.outer.trackInfoYear = tinfo.year;
		} else {
			// The chained assignment gives all three fields the same empty string, read right to
			// left.
			this.outer.trackInfoArtist = (this.outer.trackInfoAlbum = (this.outer.trackInfoYear = ""));
		}
		// The comment is always blank here.
		this.outer.trackInfoComment = "";
		this.outer.trackInfoDescription = this.audioItem.description;
		Audioplayer_1581484384_edd4c1e880.access$5100(this.outer);
		this.outer.trackInfoShown = true;
		Audioplayer_1581484384_edd4c1e880.access$5500(this.outer);
		// The dialog opens only after every field and the flag are set.
		this.outer.showDialog(2);
	}
}
