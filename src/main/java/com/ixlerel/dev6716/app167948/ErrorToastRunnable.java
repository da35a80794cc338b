/*
 * Runnable that removes dialog 3 from its owner activity and then shows a long toast saying the
 * track info could not be obtained.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audioplayer_1581484385_1d8dfd2461 owner;

    ErrorToastRunnable(final Audioplayer_1581484385_1d8dfd2461 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
