/*
 * Error path for this screen's track-info request: run() removes dialog 3 and shows a long toast
 * saying the track info could not be obtained.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484384_69f8febbe8_ErrorRunnable implements Runnable {
    final Audioplayer_1581484384_69f8febbe8 activity;

    Audioplayer_1581484384_69f8febbe8_ErrorRunnable(Audioplayer_1581484384_69f8febbe8 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
