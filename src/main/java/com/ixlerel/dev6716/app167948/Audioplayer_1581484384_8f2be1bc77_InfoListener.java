package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_8f2be1bc77_InfoListener implements InfoListener {
	final Audioplayer_1581484384_8f2be1bc77 this$0;
	final AudioItem m_item;
	
	Audioplayer_1581484384_8f2be1bc77_InfoListener(
			Audioplayer_1581484384_8f2be1bc77 audioplayer,
			AudioItem item) {
		this$0 = audioplayer;
		m_item = item;
	}
	
	@Override
	public final void onInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.cleanupTrackInfo();
		this$0.trackTitle = m_item.title;
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackYear = trackInfo.year;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackYear = "";
		}
		this$0.trackShoutcast = "";
		this$0.trackDescription = m_item.description;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
