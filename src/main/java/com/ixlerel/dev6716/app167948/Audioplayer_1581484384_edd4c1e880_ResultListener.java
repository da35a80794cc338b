/*
 * Listener tied to one item. Results go, with that item, to access$3300 on the activity, and
 * failures with code -3 or -1 leave their text in lastErrorMessage.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_edd4c1e880_ResultListener implements MetadataFetchTask.ResultListener {
	
	private final Audioplayer_1581484384_edd4c1e880 outer;
	
	private final AudioItem audioItem;
	
	Audioplayer_1581484384_edd4c1e880_ResultListener(final Audioplayer_1581484384_edd4c1e880 audioplayer, final AudioItem ai) {
		this.outer = audioplayer;
		this.audioItem = ai;
	}
	
	@Override
	public final void onResult(final ItemResult result) {
		// The item captured at construction is passed along, not any item chosen later.
		Audioplayer_1581484384_edd4c1e880.access$3300(this.outer, this.audioItem, result);
	}

	@Override
	public final void onFailure(final String error, final int statusCode) {
		// Only status codes -3 and -1 record the error message; any other failure is dropped
		// without effect.
		if ((statusCode == -3) || (statusCode == -1)) {
			// Each qualifying failure replaces the previous message.
			this.outer.lastErrorMessage = error;
		}
	}
}
