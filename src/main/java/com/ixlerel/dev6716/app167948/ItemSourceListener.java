/*
 * Passes a metadata fetch result for one item to the owner's showTrackInfo. On error, only codes
 * -3 and -1 store the html on the owner as lastBadHtml; other errors are dropped.
 */
package com.ixlerel.dev6716.app167948;

final class ItemSourceListener implements MetadataFetchTask.ResultListener 
{
	final Audioplayer_1581484385_25c89409ac owner;
	final AudioItem item;
	
	ItemSourceListener(Audioplayer_1581484385_25c89409ac toWrap, AudioItem spec)
	{
		owner = toWrap;
		item = spec;
	}
	
	@Override
	public final void onResult(ItemResult result)
	{
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onError(final String html, final int code)
	{	
		if (code == -3 || code == -1)	// keep the html text for these result codes
			owner.lastBadHtml = html;
	}
}
