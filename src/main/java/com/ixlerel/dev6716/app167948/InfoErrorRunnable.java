/*
 * Handles a failed track info request on an Audioplayer_1581484384_d8e7ed5239 screen. It holds
 * only that screen, so the same runnable fits any item.
 */
package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class InfoErrorRunnable implements Runnable {
    final com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 owner;

    InfoErrorRunnable(com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 audioplayer_1581484384_d8e7ed5239)
    {
        owner = audioplayer_1581484384_d8e7ed5239;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
