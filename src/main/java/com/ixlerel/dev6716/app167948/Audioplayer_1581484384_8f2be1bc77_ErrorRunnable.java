/*
 * Runs after a track-info lookup fails: it removes dialog 3 and shows a long toast saying track
 * info could not be fetched.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484384_8f2be1bc77_ErrorRunnable implements Runnable {
	final Audioplayer_1581484384_8f2be1bc77 audioplayer;

	Audioplayer_1581484384_8f2be1bc77_ErrorRunnable(
			Audioplayer_1581484384_8f2be1bc77 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast toast = Toast.makeText(audioplayer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG);
		toast.show();
	}
}
