/*
 * Failure path of a track-info request for this screen, created by newErrorRunnable.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484383_4de65a9835_ErrorRunnable implements Runnable {
   /**
    * Activity whose dialog is removed and which supplies the toast's context.
    */
   final Audioplayer_1581484383_4de65a9835 audioplayer;
 
   Audioplayer_1581484383_4de65a9835_ErrorRunnable(Audioplayer_1581484383_4de65a9835 audioplayer) {
      this.audioplayer = audioplayer;
   }

	/**
	 * Closes the progress dialog and tells the user that no track info was found.
	 */
	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
