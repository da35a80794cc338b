/*
 * Bound to one activity and one item. onResult passes the item it was created with to
 * onItemResult, and onError writes lastBadHtml, which getLastBadUrl later returns.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Result callback for a metadata fetch of one item. It passes results back to the activity and
 * records the URL for certain error codes.
 */
final class Audioplayer_1581484384_69f8febbe8_ResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484384_69f8febbe8 activity;
    final AudioItem item;

    Audioplayer_1581484384_69f8febbe8_ResultListener(Audioplayer_1581484384_69f8febbe8 activity, AudioItem currentItem) {
        this.activity = activity;
        item = currentItem;
    }

    @Override
    public final void onResult(ItemResult result) {
        this.activity.onItemResult(item, result);
    }

    @Override
    public final void onError(String retUrl, int errorCode) {
        // Only codes -3 and -1 record the returned URL. Other errors are ignored.
        if (errorCode == -3 || errorCode == -1) {
            // A later -3 or -1 error overwrites the earlier value. lastBadHtml is volatile, so
            // this write is visible across threads.
            this.activity.lastBadHtml = retUrl;
        }
    }

}
