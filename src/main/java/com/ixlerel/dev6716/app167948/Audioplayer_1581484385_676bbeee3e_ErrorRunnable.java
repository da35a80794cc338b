/*
 * Runnable holding one activity that reports a failed track-info fetch: dialog 3 goes away and a
 * long toast shows the unable_to_get_track_info text.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484385_676bbeee3e_ErrorRunnable implements Runnable {
    final Audioplayer_1581484385_676bbeee3e outer;

    Audioplayer_1581484385_676bbeee3e_ErrorRunnable(Audioplayer_1581484385_676bbeee3e outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Only removes dialog 3 and shows a toast. Unlike the other handlers, it does not open
        // dialog 2.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
