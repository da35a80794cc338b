/*
 * Runnable that closes dialog 3 on the activity it was given and tells the user, in a long toast,
 * that the track info could not be got.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484384_a44e1e4c04_ErrorRunnable implements Runnable {
	final Audioplayer_1581484384_a44e1e4c04 outer;

	Audioplayer_1581484384_a44e1e4c04_ErrorRunnable(Audioplayer_1581484384_a44e1e4c04 outer) {
		this.outer = outer;
	}
	@Override
	public final void run() {
		// Removes dialog 3 and shows a toast instead of the info dialog.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
