/*
 * Runnable that drops dialog 3 and shows a long toast with the unable-to-get-track-info message.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class TrackInfoFailedTask implements Runnable {
    final Audioplayer_1581484383_734acd9eec activity;

    TrackInfoFailedTask(Audioplayer_1581484383_734acd9eec outter) {
        activity = outter;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
