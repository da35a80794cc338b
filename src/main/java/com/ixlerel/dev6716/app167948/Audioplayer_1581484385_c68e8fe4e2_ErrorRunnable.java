package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

/**
 * Reports that the track info could not be retrieved.
 */
 final class Audioplayer_1581484385_c68e8fe4e2_ErrorRunnable implements Runnable {
    final Audioplayer_1581484385_c68e8fe4e2 owner;    // synthetic outer class reference
     Audioplayer_1581484385_c68e8fe4e2_ErrorRunnable(Audioplayer_1581484385_c68e8fe4e2 owner0) {
        owner = owner0; 
    }

     @Override
     public final void run() {
		owner.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
