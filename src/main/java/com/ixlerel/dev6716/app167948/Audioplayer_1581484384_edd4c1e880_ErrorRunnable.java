/*
 * Runnable that closes dialog 3 on its activity and shows a long toast saying the track info could
 * not be got; nothing else on the activity changes.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484384_edd4c1e880_ErrorRunnable implements Runnable {
	private final Audioplayer_1581484384_edd4c1e880 outer;
	
	Audioplayer_1581484384_edd4c1e880_ErrorRunnable(final Audioplayer_1581484384_edd4c1e880 audioplayer) {
		this.outer = audioplayer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// Closes dialog 3 first.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
