package com.ixlerel.dev6716.app167948;

/**
 * Result callback for a metadata fetch of one item. It passes results back to the activity and
 * records the URL for certain error codes.
 */
final class Audioplayer_1581484384_69f8febbe8_ResultListener implements MetadataFetchTask.ResultListener {
    final Audioplayer_1581484384_69f8febbe8 this$0;
    final AudioItem val$currentItem;

    Audioplayer_1581484384_69f8febbe8_ResultListener(Audioplayer_1581484384_69f8febbe8 this$0, AudioItem currentItem) {
        this.this$0 = this$0;
        val$currentItem = currentItem;
    }

    @Override
    public final void onResult(ItemResult result) {
        this.this$0.onItemResult(val$currentItem, result);
    }

    @Override
    public final void onError(String retUrl, int errorCode) {
        // Only codes -3 and -1 record the returned URL. Other errors are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadHtml = retUrl;
        }
    }

}
