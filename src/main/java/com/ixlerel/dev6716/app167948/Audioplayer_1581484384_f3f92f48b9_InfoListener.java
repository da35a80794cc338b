/*
 * Callback holding one activity and one item that, when track info arrives, rewrites the
 * activity's info fields and opens dialog 2. infoName takes the item's name while infoTitle comes
 * from the track info, so the two can differ. The location comes from item.location.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484384_f3f92f48b9_InfoListener implements InfoCallback {
	final Audioplayer_1581484384_f3f92f48b9 activity;
    final AudioItem item;

    Audioplayer_1581484384_f3f92f48b9_InfoListener(Audioplayer_1581484384_f3f92f48b9 player, AudioItem audioItem) {
		activity = player;
		item = audioItem;
	}

    /**
     * Dismisses dialog 3 and fills every info field before showing dialog 2. A null info gives
     * empty strings, so no values from an earlier track remain.
     */
    @Override
	public final void onInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audioplayer_1581484384_f3f92f48b9.access$5300(activity);
        activity.infoName = item.name;
        if (info != null) {
            activity.infoTitle = info.title;
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        // The comment is always cleared, even when info is present.
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audioplayer_1581484384_f3f92f48b9.access$5100(activity);
        // Keep this flag ahead of showDialog(2), so it is already true when the dialog opens.
        activity.trackInfoShown = true;
        Audioplayer_1581484384_f3f92f48b9.access$5500(activity);
        activity.showDialog(2);
    }
}
