/*
 * Listener that, when track info for its captured item comes in, closes dialog 3, runs
 * cleanupTrackInfo, rewrites all six info fields on the activity and opens dialog 2. Every field
 * is assigned on every call, so no field keeps a value from an earlier call.
 */
package com.ixlerel.dev6716.app167948;

final class Audioplayer_1581484385_676bbeee3e_InfoListener implements InfoListener {
    final Audioplayer_1581484385_676bbeee3e outer;
    final AudioItem item;

    Audioplayer_1581484385_676bbeee3e_InfoListener(Audioplayer_1581484385_676bbeee3e outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.cleanupTrackInfo();
        this.outer.infoTitle = this.item.title;
        // With no track info, artist, album and year are blanked, so values from an earlier track
        // do not carry over into the dialog.
        if (trackInfo != null) {
            // Values from trackInfo are copied as given, so a null artist, album or year stays
            // null.
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        // The comment is always cleared. Title and location always come from the item, whether or
        // not track info arrived.
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.description;
        // The flag is set before showDialog(2), so code run while the dialog is being created sees
        // it as shown.
        this.outer.trackInfoDialogShown = true;
        this.outer.showDialog(2);
    }
}
