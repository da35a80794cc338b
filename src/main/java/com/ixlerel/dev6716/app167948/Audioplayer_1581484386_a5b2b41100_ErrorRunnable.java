/*
 * Reports a failed track info request on one a5b2b41100 screen. It holds no item, so one instance
 * fits any track.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Audioplayer_1581484386_a5b2b41100_ErrorRunnable implements Runnable {
    final Audioplayer_1581484386_a5b2b41100 outer;

    Audioplayer_1581484386_a5b2b41100_ErrorRunnable(Audioplayer_1581484386_a5b2b41100 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The screen itself serves as the Context of the toast.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
