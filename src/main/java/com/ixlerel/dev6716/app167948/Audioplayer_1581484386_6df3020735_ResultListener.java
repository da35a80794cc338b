package com.ixlerel.dev6716.app167948;

/**
 * Passes metadata results for the captured item to the activity. Only messages with code -3 or -1
 * are kept as fetchErrorMessage; others are dropped.
 */
final class Audioplayer_1581484386_6df3020735_ResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484386_6df3020735 this$0;
    final AudioItem val$item;
    
    Audioplayer_1581484386_6df3020735_ResultListener(final Audioplayer_1581484386_6df3020735 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onResult(final ItemResult itemResult) {
        this.this$0.onItemResult(this.val$item, itemResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        if (code == -3 || code == -1) {
            this.this$0.fetchErrorMessage = message;
        }
    }
}
