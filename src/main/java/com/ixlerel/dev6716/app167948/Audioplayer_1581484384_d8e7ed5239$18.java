package com.ixlerel.dev6716.app167948;

/**
 * Used when there is no track metadata: only name and location are filled in, and title, artist,
 * album and comment are cleared.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 owner;
    final com.ixlerel.dev6716.app167948.AudioItem item;

    ShowTrackInfoRunnable(com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239 audioplayer_1581484384_d8e7ed5239, com.ixlerel.dev6716.app167948.AudioItem audioitem)
    {
        owner = audioplayer_1581484384_d8e7ed5239;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1581484384_d8e7ed5239.access$5300(owner);
        // Unlike InfoLoadedCallback, access$5500 runs here before the fields are set.
        com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.access$5500(owner);
        owner.infoName = item.name;
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        Audioplayer_1581484384_d8e7ed5239.access$5100(owner);
        owner.infoDialogPending = true;
        owner.showDialog(2);
    }
}
