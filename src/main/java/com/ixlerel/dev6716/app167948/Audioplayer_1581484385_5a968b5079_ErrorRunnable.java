/*
 * Runnable that removes dialog 3 from its owner activity and then shows a long toast saying the
 * track info could not be got.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484385_5a968b5079_ErrorRunnable implements Runnable {
	
	final Audioplayer_1581484385_5a968b5079 owner;

	Audioplayer_1581484385_5a968b5079_ErrorRunnable(Audioplayer_1581484385_5a968b5079 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
