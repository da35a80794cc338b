/*
 * Carries one AudioItem through a MetadataFetchTask. onResult hands the item and its status-page
 * result to the screen's onItemResult. onError keeps the failed text, which getLastBadUrl then
 * returns.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Callback for a track info request on one AudioItem; results go back to the outer activity.
 */
final class Audioplayer_1581484386_a5b2b41100_ResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484386_a5b2b41100 outer;

    final AudioItem item;

    Audioplayer_1581484386_a5b2b41100_ResultListener(Audioplayer_1581484386_a5b2b41100 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(ItemResult result) {
        // result is never null here, because after a failure MetadataFetchTask passes
        // ItemResult.empty().
        this.outer.onItemResult(this.item, result);
    }

    @Override
    public final void onError(String text, int status) {
        // Only statuses -3 and -1 keep the text as lastErrorMessage; other messages are dropped.
        if (status == -3 || status == -1) {
            this.outer.lastErrorMessage = text;
        }
    }
}
