/*
 * Info callback that fills the activity's track-info fields from the audio item and, when present,
 * the TrackInfo's artist, album and year, then refreshes the view and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev6716.app167948;

final class TrackInfoReadyCallback implements InfoCallback {
    final Audioplayer_1581484383_734acd9eec activity;
    final AudioItem item;

    TrackInfoReadyCallback(Audioplayer_1581484383_734acd9eec outter, AudioItem audioItem) {
        activity = outter;
        item = audioItem;
    }

    @Override
    public final void onInfoReady(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1581484383_734acd9eec.clearTrackInfo(activity);
        activity.trackInfoTitle = item.title;
        // A null TrackInfo is allowed; the three fields become empty strings instead.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1581484383_734acd9eec.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        // Unlike ShowTrackInfoTask, the state refresh runs after the fields are set and the flag
        // is raised, not before.
        Audioplayer_1581484383_734acd9eec.refreshTrackInfoState(activity);
        activity.showDialog(2);
    }
}
