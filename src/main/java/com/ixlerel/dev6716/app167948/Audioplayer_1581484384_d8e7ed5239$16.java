package com.ixlerel.dev6716.app167948;

/**
 * Bound to one owner and item, and passes loaded track info on to the owner.
 */
final class ItemLoadCallback implements TrackInfoFetcher.ItemCallback {
    final com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 owner;
    final com.ixlerel.dev6716.app167948.AudioItem item;

    ItemLoadCallback(com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 audioplayer_1581484384_d8e7ed5239, com.ixlerel.dev6716.app167948.AudioItem audioitem)
    {
        owner = audioplayer_1581484384_d8e7ed5239;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(TrackInfo2 trackinfo2)
    {
        Audioplayer_1581484384_d8e7ed5239.access$3300(owner, item, trackinfo2);
    }

    @Override
    public final void onLoadError(String s, int i)
    {
        // Only codes -3 and -1 store the message in lastErrorMessage. Code -2, code 0 and any
        // other code leave it unchanged.
        switch (i)
        {
        case -2: 
        case 0: 
        default:
            return;

        case -3: 
        case -1: 
            break;
        }
        owner.lastErrorMessage = s;
    }
}
