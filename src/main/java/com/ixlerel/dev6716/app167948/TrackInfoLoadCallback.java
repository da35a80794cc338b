/*
 * Item callback that passes loaded track info, together with its audio item, to the activity's
 * showTrackInfo, and keeps the HTML from some errors.
 */
package com.ixlerel.dev6716.app167948;

final class TrackInfoLoadCallback implements PlaylistLoadTask.ItemCallback {
    final Audioplayer_1581484383_734acd9eec activity;
    final AudioItem item;

    TrackInfoLoadCallback(Audioplayer_1581484383_734acd9eec outter, AudioItem audioItem) {
        activity = outter;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        Audioplayer_1581484383_734acd9eec.showTrackInfo(activity, item, trackInfo2);
    }

    @Override
    public final void onError(String html, int rc) {
        // Only codes -3 and -1 store the HTML in lastBadHtml, replacing any earlier value; any
        // other code is dropped.
        switch (rc) {
            case -3:
            case -1:
                activity.lastBadHtml = html;
                return;

            default:
                return;
        }
    }
}
