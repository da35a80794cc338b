/*
 * Closes loading dialog 3 and shows a long toast saying track info could not be fetched, using the
 * owner as the Context.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
	final Audioplayer_1581484385_25c89409ac owner;
	
	TrackInfoErrorTask(Audioplayer_1581484385_25c89409ac toWrap)
	{
		owner = toWrap;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
