/*
 * Turns the tags that a metadata task read for one item into the screen's info fields. Title and
 * description always come from the item. Only artist, album and year come from the tags.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Fills the track info fields from the result, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1581484386_a5b2b41100_InfoListener implements InfoListener {
    final Audioplayer_1581484386_a5b2b41100 outer;

    final AudioItem item;

    Audioplayer_1581484386_a5b2b41100_InfoListener(Audioplayer_1581484386_a5b2b41100 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        this.outer.cleanupTrackInfo();
        this.outer.infoTitle = this.item.title;
        // A null result blanks artist, album and year so values from an earlier track are not
        // shown.
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoYear = info.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        // Details are always blank on this path, because no tag is copied into them.
        this.outer.infoDetails = "";
        // The description comes from the item, never from the tags, on both the null and non-null
        // paths.
        this.outer.infoDescription = this.item.description;
        // Set before showDialog(2) so the dialog is built in track info mode.
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
