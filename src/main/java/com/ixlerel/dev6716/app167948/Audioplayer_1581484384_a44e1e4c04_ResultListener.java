/*
 * Listener bound to one item that passes fetch results to onItemResult on the activity. It keeps
 * the message of some errors in metadataError, where getLastBadUrl reads it.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_a44e1e4c04_ResultListener implements MetadataFetchTask.ResultListener {

	final Audioplayer_1581484384_a44e1e4c04 outer;
	final AudioItem item;
	
	Audioplayer_1581484384_a44e1e4c04_ResultListener(Audioplayer_1581484384_a44e1e4c04 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onResult(ItemResult r) {
		// Forwards the result, together with the captured item, to the outer instance.
		outer.onItemResult(item, r);
	}
	@Override
	public final void onError(String result, int resultCode) {
		// Only result codes -3 and -1 record the message as metadataError. Any other code is
		// ignored.
		if (resultCode == -3 || resultCode == -1) {
			// A later qualifying error overwrites the earlier message, and nothing in this class
			// resets it.
			outer.metadataError = result;
		}
	}
}
