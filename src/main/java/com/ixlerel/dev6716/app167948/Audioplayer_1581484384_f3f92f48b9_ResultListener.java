/*
 * Binds one activity and one item to a TrackInfoLoader.ItemCallback. Loaded info is passed on with
 * the item through access$3300, while error handling writes only failedFileName.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Forwards loaded track info to the activity and records the file name for certain load errors.
 */
final class Audioplayer_1581484384_f3f92f48b9_ResultListener implements TrackInfoLoader.ItemCallback {
	final Audioplayer_1581484384_f3f92f48b9 activity;
    final AudioItem item;

    Audioplayer_1581484384_f3f92f48b9_ResultListener(Audioplayer_1581484384_f3f92f48b9 player, AudioItem audioItem) {
		activity = player;
		item = audioItem;
	}

    @Override
	public final void onLoaded(TrackInfo2 info) {
        Audioplayer_1581484384_f3f92f48b9.access$3300(activity, item, info);
    }

    @Override
	public final void onError(String filename, int errorCode) {
        // Only codes -3 and -1 record the failed file name. Other errors are ignored.
        if (errorCode == -3 || errorCode == -1) {
            // A newer qualifying error replaces the stored name, and no path here clears it.
            activity.failedFileName = filename;
        }
    }
}
