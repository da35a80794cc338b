/*
 * Passes a MetadataFetchTask outcome for one AudioItem on to the owner: a result goes to
 * onItemResult together with that item, while an error can only replace the owner's lastMessage
 * and otherwise leaves the earlier message in place.
 */
package com.ixlerel.dev6716.app167948;

final class ItemCallbackListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484385_1d8dfd2461 owner;
    final AudioItem item;

    ItemCallbackListener(final Audioplayer_1581484385_1d8dfd2461 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final ItemResult result) {
        this.owner.onItemResult(this.item, result);
    }

    @Override
    public final void onError(final String s, final int n) {
        // only the codes -3 and -1 keep their message
        if (n == -3 || n == -1) {
            this.owner.lastMessage = s;
        }
    }
}
