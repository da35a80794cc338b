package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the screen "Rain Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484384_f3f92f48b9Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_f3f92f48b9.class;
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
    public void theManagerReportsAnExpandCancelledAheadOfItOnce() {
        open();
        String prefix = P + screenClass().getSimpleName() + ".PlaylistManager.";
        List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addAction(prefix + "broadcast.PLAYLIST_SAVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Service manager = Robolectric.buildService(Audioplayer_1581484384_f3f92f48b9_PlaylistManager.class).create().get();
        String[] actions = {"CANCEL", "EXPAND", "SAVE"};
        for (int i = 0; i < actions.length; i++)
            manager.onStartCommand(new Intent(prefix + "action." + actions[i])
                    .putExtra(P + "PlaylistManager.extra.FILENAME", "saved.json"), 0, i + 1);
        host.waitFor(() -> got.contains(null), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING"), got.subList(0, got.size() - 1));
    }
}
