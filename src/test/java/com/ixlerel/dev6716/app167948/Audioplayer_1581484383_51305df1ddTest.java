package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.IntentService;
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
 * The jobs of the screen "Evening Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484383_51305df1ddTest extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484383_51305df1dd.class;
    }

    /**
     * This screen shows the title tag of an asset or a web file below the item's title, and no
     * artist, album, year or server status; for the live stream, the server status.
     */
    @Override
    @Test
    public void trackInfoShowsTheTagsOfAnAssetAndAWebFileAndTheServerStatusOfTheLiveStream() {
        open();
        String gap = System.lineSeparator() + System.lineSeparator();
        for (int track : new int[]{asset, web}) {
            View info = trackInfo(track);
            assertEquals(titles[track] + gap + titles[track], text(info, R.id.title_text));
            for (int id : new int[]{R.id.artist_text, R.id.year_text, R.id.shoutcast_text})
                assertEquals(View.GONE, info.findViewById(id).getVisibility());
            closeDialog();
        }
        assertTrue(text(trackInfo(live), R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
    }

    /** A CANCEL ahead of a queued EXPAND makes the manager report the expand cancelled, once. */
    @Test
    public void theManagerReportsACancelledExpandOnce() {
        String prefix = P + "Audioplayer_1581484383_51305df1dd.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Audioplayer_1581484383_51305df1dd_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander(app).build());
        IntentService manager = Robolectric.buildService(Audioplayer_1581484383_51305df1dd_PlaylistManager.class).create().get();
        int startId = 0;
        for (String action : new String[]{"CANCEL", "EXPAND", "SAVE"})
            manager.onStartCommand(new Intent(prefix + "action." + action), 0, ++startId);
        host.waitFor(() -> errors.contains("ERROR_SAVING"), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), errors);
    }
}
