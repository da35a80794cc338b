/*
 * Runnable that holds the activity, closes its dialog 3 and shows a long toast with the
 * unable_to_get_track_info message; no info fields or flags change.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

/**
 * Reports that the track info could not be retrieved.
 */
 final class Audioplayer_1581484385_c68e8fe4e2_ErrorRunnable implements Runnable {
    final Audioplayer_1581484385_c68e8fe4e2 owner;
     Audioplayer_1581484385_c68e8fe4e2_ErrorRunnable(Audioplayer_1581484385_c68e8fe4e2 owner) {
        this.owner = owner; 
    }

     @Override
     public final void run() {
		owner.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
