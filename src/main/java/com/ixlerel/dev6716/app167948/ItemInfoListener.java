/*
 * Handles a track info result for one item: it closes loading dialog 3, fills the owner's track
 * info fields from the item and the result, and shows dialog 2. A null result leaves artist, album
 * and year empty instead of stale. Views are updated only after every field is set, and
 * showingTrackInfo is set before the state refresh and the dialog.
 */
package com.ixlerel.dev6716.app167948;

final class ItemInfoListener implements InfoListener 
{
	final Audioplayer_1581484385_25c89409ac owner;
	final AudioItem item;
	
	ItemInfoListener(Audioplayer_1581484385_25c89409ac toWrap, AudioItem spec)
	{
		owner = toWrap;
		item = spec;
	}

	@Override
	public final void onInfo(TrackInfo result) 
	{
		owner.removeDialog(3);	// close the loading dialog
		
		Audioplayer_1581484385_25c89409ac.prepareTrackInfo(owner);
				
		owner.trackInfoTitle = item.title;
				
		if (result != null)
		{
			owner.trackInfoArtist = result.artist;
			owner.trackInfoAlbum = result.album;
			owner.trackInfoYear = result.year;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
			
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		
		Audioplayer_1581484385_25c89409ac.updateTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1581484385_25c89409ac.refreshTrackInfoState(owner);
		owner.showDialog(2);	// show the track info dialog
	}
}
