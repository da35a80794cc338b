/*
 * Runnable that, given the activity, closes dialog 3 and shows a long toast saying the track info
 * could not be retrieved; no info fields are touched.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484384_f3f92f48b9_ErrorRunnable implements Runnable {
	final Audioplayer_1581484384_f3f92f48b9 activity;

    Audioplayer_1581484384_f3f92f48b9_ErrorRunnable(Audioplayer_1581484384_f3f92f48b9 player) {
		activity = player;
	}

    @Override
	public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first so it does not stay open.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
