/*
 * Shows an item's info dialog without tags on the owner: it closes the progress dialog (3), fills
 * the owner's title and description from the item, blanks year, artist, album and server status,
 * marks the info as showing, and opens dialog 2.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Used when there is no track metadata: only title and description are filled in, and year,
 * artist, album and comment are cleared.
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
        // Dialog 3 is removed before dialog 2 opens, so the progress dialog never stays behind the
        // info.
        owner.removeDialog(3);
        owner.trackInfoTitle = item.title;
        owner.trackInfoYear = "";
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
