/*
 * Runnable that fills the activity's track-info fields from the audio item alone, refreshes the
 * view, and then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev6716.app167948;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1581484383_734acd9eec activity;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1581484383_734acd9eec outter, AudioItem audioItem) {
        activity = outter;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1581484383_734acd9eec.clearTrackInfo(activity);
        Audioplayer_1581484383_734acd9eec.refreshTrackInfoState(activity);
        activity.trackInfoTitle = item.title;
        // Only the title and description come from the item; the other four fields are set to
        // empty strings rather than left as they were.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1581484383_734acd9eec.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
