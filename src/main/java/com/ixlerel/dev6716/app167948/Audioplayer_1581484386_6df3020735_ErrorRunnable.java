/*
 * Runnable bound to one activity that reports a failed track-info fetch by dismissing dialog 3 and
 * showing a toast; it writes no fields and sets no flag.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484386_6df3020735_ErrorRunnable implements Runnable {
    final Audioplayer_1581484386_6df3020735 activity;
    
    Audioplayer_1581484386_6df3020735_ErrorRunnable(final Audioplayer_1581484386_6df3020735 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Closes dialog 3 and shows a long toast when track info cannot be fetched.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
