/*
 * Forwards the outcome of a metadata fetch for one AudioItem, fixed at construction, to its
 * screen. A result goes to onItemResult together with that item, and an error may set the screen's
 * fetchErrorMessage field.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Passes metadata results for the captured item to the activity. Only messages with code -3 or -1
 * are kept as fetchErrorMessage; others are dropped.
 */
final class Audioplayer_1581484386_6df3020735_ResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484386_6df3020735 activity;
    final AudioItem item;
    
    Audioplayer_1581484386_6df3020735_ResultListener(final Audioplayer_1581484386_6df3020735 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final ItemResult itemResult) {
        this.activity.onItemResult(this.item, itemResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // In MetadataFetchTask, -1 means the server could not be reached and -3 means the page
        // could not be read. An HTTP status such as 404 leaves the stored message as it was.
        if (code == -3 || code == -1) {
            this.activity.fetchErrorMessage = message;
        }
    }
}
