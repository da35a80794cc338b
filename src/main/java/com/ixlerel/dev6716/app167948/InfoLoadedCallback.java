/*
 * Handles a successful track info request on an Audioplayer_1581484384_d8e7ed5239 screen. It
 * copies the item's title and description and any tags read into the screen's trackInfo fields,
 * then replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Fills the owner's info fields and shows dialog 2. A null trackinfo gives an empty year, artist
 * and album, and the comment is always cleared.
 */
final class InfoLoadedCallback implements InfoListener {
    final com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 owner;
    final com.ixlerel.dev6716.app167948.AudioItem item;

    InfoLoadedCallback(com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 audioplayer_1581484384_d8e7ed5239, com.ixlerel.dev6716.app167948.AudioItem audioitem)
    {
        owner = audioplayer_1581484384_d8e7ed5239;
        item = audioitem;
    }

    @Override
    public final void onInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.trackInfoTitle = item.title;
        // null means no tags were read. The fields get "" rather than null, so no value from an
        // earlier track is left behind.
        if (trackinfo != null)
        {
            owner.trackInfoYear = trackinfo.year;
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
        } else
        {
            owner.trackInfoYear = "";
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
        }
        // The shoutcast field is blanked on both paths, because this callback never fills it.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Set before showDialog, so the flag is already true when the dialog is shown.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
