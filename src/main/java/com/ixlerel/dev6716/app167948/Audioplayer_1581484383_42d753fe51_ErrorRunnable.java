/*
 * Failure callback for a track-info request on this player screen: run() removes dialog 3 and
 * shows a long toast saying the track info could not be obtained.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484383_42d753fe51_ErrorRunnable
implements Runnable {
    /**
     * Activity whose dialog is removed and which gives the toast its context.
     */
    final Audioplayer_1581484383_42d753fe51 activity;

    Audioplayer_1581484383_42d753fe51_ErrorRunnable(Audioplayer_1581484383_42d753fe51 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
