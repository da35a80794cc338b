/*
 * Runnable that shows dialog 2 for one item with no track info. It closes dialog 3, runs
 * access$5300 and access$5500, fills infoName and infoLocation from the item, and blanks title,
 * artist, album and comment.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_f3f92f48b9_ShowInfoRunnable implements Runnable {
	final Audioplayer_1581484384_f3f92f48b9 activity;
    final AudioItem item;

    Audioplayer_1581484384_f3f92f48b9_ShowInfoRunnable(Audioplayer_1581484384_f3f92f48b9 player, AudioItem audioItem) {
		activity = player;
		item = audioItem;
	}

    @Override
	public final void run() {
        activity.removeDialog(3);
        Audioplayer_1581484384_f3f92f48b9.access$5300(activity);
        Audioplayer_1581484384_f3f92f48b9.access$5500(activity);
        activity.infoName = item.name;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audioplayer_1581484384_f3f92f48b9.access$5100(activity);
        // Set after the fields are written and before the dialog opens.
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
