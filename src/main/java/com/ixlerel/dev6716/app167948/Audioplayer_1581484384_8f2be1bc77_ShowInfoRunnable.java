/*
 * Shows track info for one AudioItem without fetched metadata. It clears the old info, takes title
 * and description from the item, blanks artist, album, year and shoutcast, then swaps dialog 3 for
 * dialog 2.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_8f2be1bc77_ShowInfoRunnable implements Runnable {
	final Audioplayer_1581484384_8f2be1bc77 audioplayer;
	final AudioItem m_item;
	
	Audioplayer_1581484384_8f2be1bc77_ShowInfoRunnable(Audioplayer_1581484384_8f2be1bc77 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		m_item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		audioplayer.cleanupTrackInfo();
		audioplayer.trackTitle = m_item.title;
		audioplayer.trackArtist = "";
		audioplayer.trackAlbum = "";
		audioplayer.trackYear = "";
		audioplayer.trackShoutcast = "";
		audioplayer.trackDescription = m_item.description;
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
