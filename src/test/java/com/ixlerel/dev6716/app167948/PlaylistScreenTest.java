/*
 * Adds to the ScreenTest checks a list-only screen's save and reload round trip, plus the shared
 * check for an unopenable asset.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;

import java.util.List;

/**
 * The jobs of a short screen (PlaylistActivity), which lists its tracks and shows their info but
 * plays nothing (ScreenTest has the ones every screen does). A subclass per screen names the
 * screen.
 */
public abstract class PlaylistScreenTest extends ScreenTest {
    @Test
    public void listsItsTracksThroughItsManagerAndLoadsThemOnTheNextStart() {
        open();
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(row(i), R.id.row_title));
        // Opening the screen the first time expands the list from resources and then saves it, in
        // that order.
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
        // Track info is the one entry that works here.
        ContextMenuBuilder menu = contextMenu(web);
        assertEquals(1, menu.size());
        assertEquals(TRACK_INFO, menu.getItem(0).getGroupId());
        // After a restart the saved list is loaded instead of expanded, and it still ends with the
        // last title.
        restartApp();
        assertEquals(List.of("PLAYLIST_LOADED"), managerEvents);
        assertEquals(titles[titles.length - 1], text(row(titles.length - 1), R.id.row_title));
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheItemOnly() {
        checkAnAssetThatCannotBeOpenedShowsTheItemOnly();
    }
}
