/*
 * Runnable that holds only the activity it reports to. run() ends a failed track-info build by
 * closing dialog 3 and showing a long toast.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

/**
 * An anonymous implementation of {@link Runnable}.
 */
final class Audioplayer_1581484383_51305df1dd_ErrorRunnable implements Runnable {
	
	/**
	 * Activity whose dialog is removed and which gives the toast its context.
	 */
	final Audioplayer_1581484383_51305df1dd outer;
	
	Audioplayer_1581484383_51305df1dd_ErrorRunnable(Audioplayer_1581484383_51305df1dd outer) {
		this.outer = outer;
	}
	
	/**
	 * Failure path: the building dialog is dismissed and a long toast appears in place of dialog
	 * 2.
	 */
	@Override
	public final void run() {
		// 3: building track info dialog
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).
				show();
	}
	
}
