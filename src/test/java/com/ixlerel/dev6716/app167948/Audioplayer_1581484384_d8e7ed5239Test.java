package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the screen "Forest Sounds" (two asset tones, a web tone and a live stream), and the
 * branches of its own: its helper for an asset that cannot be opened, its manager's cancelled
 * expansion, and its cache sync of entries not yet downloaded.
 */
public class Audioplayer_1581484384_d8e7ed5239Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_d8e7ed5239.class;
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheItemOnly() {
        open();
        ReflectionHelpers.<Playlist>getField(screen, "playlist").getItem(asset).uri = "missing.ogg";
        View info = trackInfo(asset);
        assertEquals(titles[asset], text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
    }

    @Test
    public void aCancelledExpansionIsReportedOnce() {
        String prefix = P + "Audioplayer_1581484384_d8e7ed5239.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Class<Audioplayer_1581484384_d8e7ed5239_PlaylistManager> cls = Audioplayer_1581484384_d8e7ed5239_PlaylistManager.class;
        Audioplayer_1581484384_d8e7ed5239_PlaylistManager.setLoadedPlaylist(new Playlist.PlaylistExpander("id", "title").build());
        Audioplayer_1581484384_d8e7ed5239_PlaylistManager manager = Robolectric.buildService(cls).create().get();
        // The save without a file name reports ERROR_SAVING after the expansion's reports.
        for (String action : new String[]{"CANCEL", "EXPAND", "SAVE"})
            manager.onStartCommand(new Intent(prefix + "action." + action, null, app, cls), 0, 1);
        host.waitFor(() -> errors.contains("ERROR_SAVING"), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), errors);
    }

    @Test
    public void aQueuedDownloadIsResumedWhenTheScreenShowsAgain() {
        open();
        host.service(AudioCacheService.class).setStatus(
                app.getResources().getStringArray(R.array.Audioplayer_1581484384_d8e7ed5239_track_files)[web],
                CacheItem.CacheState.QUEUED);
        assertEquals(List.of(CANCEL), downloadEntries(web));
        controller.pause().stop();
        idle();
        // The sync task runs in the background when the cache service is bound again.
        controller.restart().resume();
        host.waitFor(() -> downloadEntries(web).equals(List.of(DELETE)), 10000);
    }
}
