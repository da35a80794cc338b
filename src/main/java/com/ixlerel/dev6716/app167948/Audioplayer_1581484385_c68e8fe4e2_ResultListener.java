/*
 * Holds one owner and one item for an ItemRequest.ResultListener; results go to access$3300, and
 * error text may end up in trackErrorMessage.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Receives the result of an item request for a track.
 */
 final class Audioplayer_1581484385_c68e8fe4e2_ResultListener implements ItemRequest.ResultListener {
    final Audioplayer_1581484385_c68e8fe4e2 owner;    // synthetic outer class reference
    final AudioItem item;
     Audioplayer_1581484385_c68e8fe4e2_ResultListener(Audioplayer_1581484385_c68e8fe4e2 owner0, AudioItem item0) {
        owner = owner0;
        this.item = item0; 
    }

     @Override
     public final void onResult(ItemResult result) {
		// The owner handles the result for this item.
		Audioplayer_1581484385_c68e8fe4e2.access$3300(owner, item, result);
	}

     @Override
     public final void onError(String error, int errorCode) {
		// Only error codes -3 and -1 set the message. Any other error is dropped.
		if( errorCode == -3 || errorCode == -1 ) owner.trackErrorMessage = error;
	}
}
