/*
 * Fallback that opens the track-info dialog for one item without lookup data. run() closes dialog
 * 3, resets the activity's track-info state and refreshes the panel. It then writes the item's
 * title and description with the other fields blanked, updates the views, sets showingTrackInfo
 * and shows dialog 2.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484383_42d753fe51_ShowInfoRunnable
implements Runnable {
    final Audioplayer_1581484383_42d753fe51 this$0;
    final AudioItem val$item;

    Audioplayer_1581484383_42d753fe51_ShowInfoRunnable(Audioplayer_1581484383_42d753fe51 audioplayer_1581484383_42d753fe51, AudioItem audioItem) {
        this.this$0 = audioplayer_1581484383_42d753fe51;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Shows the item without track info: everything except the title and description is blank.
        this.this$0.removeDialog(3);
        Audioplayer_1581484383_42d753fe51.resetTrackInfoState(this.this$0);
        // The panel is refreshed right after the reset, before the fields below are filled.
        Audioplayer_1581484383_42d753fe51.refreshTrackInfoPanel(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1581484383_42d753fe51.updateTrackInfoViews(this.this$0);
        // The flag is set only after the views have been updated with the new values.
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
