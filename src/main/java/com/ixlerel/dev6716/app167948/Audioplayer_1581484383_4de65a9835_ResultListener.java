/*
 * Metadata-fetch callback bound to one item. Results go to the activity's onItemResult together
 * with that item. Failures with code -3 or -1 store the error string in infoError, which
 * getLastBadUrl returns.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_4de65a9835_ResultListener implements MetadataFetchTask.ResultListener {
   final Audioplayer_1581484383_4de65a9835 audioplayer;
   /**
    * Captured item, never replaced after construction.
    */
   final AudioItem item;
 
   Audioplayer_1581484383_4de65a9835_ResultListener(Audioplayer_1581484383_4de65a9835 audioplayer, AudioItem item) {
      this.audioplayer = audioplayer;
      this.item = item;
   }

	/**
	 * Passes the received details of the item to the player.
	 */
	@Override
	public final void onResult(ItemResult trackInfo) {
		// Uses the item captured when the request was made, not whatever item is current when the
		// response arrives.
		this.audioplayer.onItemResult(this.item, trackInfo);
	}

	/**
	 * Keeps the error message when the request fails with code -3 or -1.
	 */
	@Override
	public final void onError(String error, int httpStatus) {
		// Other codes leave any earlier infoError unchanged.
		if (httpStatus == -3 || httpStatus == -1) {
			// infoError is volatile, so this write is visible to a thread that reads it later.
			audioplayer.infoError = error;
		}
	}
}
