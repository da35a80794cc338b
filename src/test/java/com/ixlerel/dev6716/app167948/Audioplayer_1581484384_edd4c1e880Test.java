package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the screen "City Sounds" (two asset tones, a web tone and a live stream), and the
 * branches of its own: its title-tag-only track info, its manager's cancelled expansion and its
 * cache sync.
 */
public class Audioplayer_1581484384_edd4c1e880Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_edd4c1e880.class;
    }

    /**
     * This screen reads only the title tag of an asset or a web file, and shows it under the
     * track's title; artist, album and year stay hidden.
     */
    @Override
    @Test
    public void trackInfoShowsTheTagsOfAnAssetAndAWebFileAndTheServerStatusOfTheLiveStream() {
        open();
        String gap = System.lineSeparator() + System.lineSeparator();
        View info = trackInfo(asset);
        assertEquals(titles[asset] + gap + titles[asset], text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        closeDialog();
        assertEquals(titles[web] + gap + titles[web], text(trackInfo(web), R.id.title_text));
        closeDialog();
        info = trackInfo(live);
        assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
    }

    @Test
    public void aCancelledExpansionIsReportedOnce() {
        String prefix = P + "Audioplayer_1581484384_edd4c1e880.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Class<Audioplayer_1581484384_edd4c1e880_PlaylistManager> cls = Audioplayer_1581484384_edd4c1e880_PlaylistManager.class;
        Audioplayer_1581484384_edd4c1e880_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander("id", "title").build());
        Audioplayer_1581484384_edd4c1e880_PlaylistManager manager = Robolectric.buildService(cls).create().get();
        // The save without a file name reports ERROR_SAVING after the expansion's reports.
        for (String action : new String[]{"CANCEL", "EXPAND", "SAVE"})
            manager.onStartCommand(new Intent(prefix + "action." + action, null, app, cls), 0, 1);
        host.waitFor(() -> errors.contains("ERROR_SAVING"), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), errors);
    }

    /** Shows the screen again, which binds the cache service and syncs the rows with the cache. */
    private void showAgain(List<Integer> entries) {
        controller.pause().stop();
        idle();
        controller.restart().resume();
        host.waitFor(() -> downloadEntries(web).equals(entries), 10000);
    }

    @Test
    public void theCacheSyncResumesAQueuedDownloadAndForgetsAMissingFile() {
        open();
        host.service(AudioCacheService.class).setStatus(
                app.getResources().getStringArray(R.array.Audioplayer_1581484384_edd4c1e880_track_files)[web],
                CacheItem.CacheState.QUEUED);
        assertEquals(List.of(CANCEL), downloadEntries(web));
        showAgain(List.of(DELETE));
        for (File file : cacheDirectory().listFiles())
            assertTrue(file.delete());
        showAgain(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD));
    }
}
