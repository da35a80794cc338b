/*
 * Carries one AudioItem through a MetadataFetchTask for an Audioplayer_1581484384_d8e7ed5239
 * screen. Results go to showTrackInfo together with the item. Error texts for the codes below are
 * kept in lastBad7Html.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Bound to one owner and item, and passes loaded track info on to the owner.
 */
final class ItemLoadCallback implements MetadataFetchTask.ResultListener {
    final com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 owner;
    final com.ixlerel.dev6716.app167948.AudioItem item;

    ItemLoadCallback(com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 audioplayer_1581484384_d8e7ed5239, com.ixlerel.dev6716.app167948.AudioItem audioitem)
    {
        owner = audioplayer_1581484384_d8e7ed5239;
        item = audioitem;
    }

    @Override
    public final void onResult(ItemResult trackinfo2)
    {
        // Also runs after a failure, with ItemResult.empty(), because MetadataFetchTask always
        // follows onError with onResult.
        owner.showTrackInfo(item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message in lastBad7Html. Code -2, code 0 and any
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
        owner.lastBad7Html = s;
    }
}
