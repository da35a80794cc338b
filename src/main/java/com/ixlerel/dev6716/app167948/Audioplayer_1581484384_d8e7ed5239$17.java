package com.ixlerel.dev6716.app167948;

/**
 * Fills the owner's info fields and shows dialog 2. A null trackinfo gives an empty title, artist
 * and album, and the comment is always cleared.
 */
final class InfoLoadedCallback implements InfoCallback {
    final com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 owner;
    final com.ixlerel.dev6716.app167948.AudioItem item;

    InfoLoadedCallback(com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 audioplayer_1581484384_d8e7ed5239, com.ixlerel.dev6716.app167948.AudioItem audioitem)
    {
        owner = audioplayer_1581484384_d8e7ed5239;
        item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1581484384_d8e7ed5239.access$5300(owner);
        owner.infoName = item.name;
        if (trackinfo != null)
        {
            owner.infoTitle = trackinfo.title;
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
        } else
        {
            owner.infoTitle = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1581484384_d8e7ed5239.access$5100(owner);
        // Set before showDialog, so the flag is already true when the dialog is shown.
        owner.infoDialogPending = true;
        com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.access$5500(owner);
        owner.showDialog(2);
    }
}
