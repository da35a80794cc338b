/*
 * Listener for one item that passes each result, with that item, to access$3300 on the owner, and
 * stores some error messages in owner.lastError.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484385_5a968b5079_ResultListener implements MetadataFetchTask.ResultListener {

	final /* synthetic */ Audioplayer_1581484385_5a968b5079 owner;
	final /* synthetic */ AudioItem item;

	Audioplayer_1581484385_5a968b5079_ResultListener(Audioplayer_1581484385_5a968b5079 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(ItemResult itemResult) {
		Audioplayer_1581484385_5a968b5079.access$3300(owner, item, itemResult);
	}

	@Override
	public final void onError(String error, int errorCode) {
		// Only codes -3 and -1 update owner.lastError. Other errors are dropped, and onResult is
		// not called.
		if (errorCode == -3 || errorCode == -1) {
			// A later matching error replaces the stored one, and nothing here resets it.
			owner.lastError = error;
		}
	}

}
