/*
 * Forwards a metadata fetch result for one AudioItem to the player's onItemResult. On error it
 * keeps the returned HTML in lastBadHtml, but only for codes -3 and -1.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_8f2be1bc77_ResultListener implements MetadataFetchTask.ResultListener {
	final Audioplayer_1581484384_8f2be1bc77 audioplayer;
	final AudioItem m_item;
	
	Audioplayer_1581484384_8f2be1bc77_ResultListener(
			Audioplayer_1581484384_8f2be1bc77 audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		m_item = item;
	}
	
	@Override
	public final void onResult(ItemResult result) {
		audioplayer.onItemResult(m_item, result);
	}

	@Override
	public final void onError(String html, int code) {
		if (code == -3 || code == -1) {
			audioplayer.lastBadHtml = html;
		}
	}
}
