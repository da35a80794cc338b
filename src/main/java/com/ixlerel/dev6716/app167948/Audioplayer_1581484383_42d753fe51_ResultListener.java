/*
 * Callback for a playlist-item load tied to one AudioItem. A successful load is handed, with that
 * item, to showTrackInfo on the activity. An error with code -3 or -1 stores its result string in
 * lastBadHtml.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_42d753fe51_ResultListener
implements PlaylistLoadTask.ItemCallback {
    final Audioplayer_1581484383_42d753fe51 this$0;
    final AudioItem val$item;

    Audioplayer_1581484383_42d753fe51_ResultListener(Audioplayer_1581484383_42d753fe51 audioplayer_1581484383_42d753fe51, AudioItem audioItem) {
        this.this$0 = audioplayer_1581484383_42d753fe51;
        this.val$item = audioItem;
    }

    @Override
    public final void onItemLoaded(TrackInfo2 trackInfo2) {
    	// The item captured at construction is passed along with the loaded info.
    	Audioplayer_1581484383_42d753fe51.showTrackInfo(this.this$0, this.val$item, trackInfo2);
    }

    @Override
    public final void onItemError(String result, int code) {
        // Remember the result only for these error codes
        if (code == -3 || code == -1) {
            // A later matching error replaces the value stored by an earlier one.
            this.this$0.lastBadHtml = result;
        }
    }
}
