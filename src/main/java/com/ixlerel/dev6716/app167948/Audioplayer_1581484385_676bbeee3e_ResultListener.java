/*
 * Listener bound to one activity and one item. Results are handed on to onItemResult, and certain
 * error messages are kept in metadataError, which the activity returns from getLastBadUrl.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484385_676bbeee3e_ResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484385_676bbeee3e outer;
    final AudioItem item;

    Audioplayer_1581484385_676bbeee3e_ResultListener(Audioplayer_1581484385_676bbeee3e outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onResult(ItemResult result) {
        // Passes the result to the outer instance together with the item this listener was created
        // for.
        this.outer.onItemResult(this.item, result);
    }

    /**
     * Only failure codes -3 and -1 record the message in metadataError. All other codes are
     * ignored.
     */
    @Override
    public void onError(String message, int failedRequestCode) {
        if (failedRequestCode == -3 || failedRequestCode == -1) {
            // Each matching error overwrites the previous message, and nothing in this class
            // clears it.
            this.outer.metadataError = message;
        }
    }
}
