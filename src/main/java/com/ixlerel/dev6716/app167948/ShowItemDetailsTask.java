/*
 * Shows the track info dialog for an item without fetched metadata: it closes loading dialog 3,
 * takes title and description from the item, and blanks artist, album, year and shoutcast.
 */
package com.ixlerel.dev6716.app167948;

final class ShowItemDetailsTask implements Runnable
{
	final Audioplayer_1581484385_25c89409ac owner;
	final AudioItem item;
	
	ShowItemDetailsTask(Audioplayer_1581484385_25c89409ac toWrap, AudioItem lookUp)
	{
		owner = toWrap;
		item = lookUp;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);	// close the loading dialog
		
		Audioplayer_1581484385_25c89409ac.prepareTrackInfo(owner);
		// Here the state refresh runs before the fields are filled and before showingTrackInfo is
		// set, an order unlike ItemInfoListener's.
		Audioplayer_1581484385_25c89409ac.refreshTrackInfoState(owner);
		owner.trackInfoTitle = item.title;
			
		owner.trackInfoArtist = "";	// no metadata available
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
					
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		
		Audioplayer_1581484385_25c89409ac.updateTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);	// show the track info dialog
	}
}
