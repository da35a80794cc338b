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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the screen "River Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484385_c68e8fe4e2Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484385_c68e8fe4e2.class;
    }

    /** A launch that names a track plays it once the list is there, the player being stopped. */
    @Test
    public void aLaunchWithATrackPlaysIt() {
        controller = Robolectric.buildActivity(Audioplayer_1581484385_c68e8fe4e2.class,
                new Intent(app, Audioplayer_1581484385_c68e8fe4e2.class).putExtra("AutoPlayTrack", asset + 1)).setup();
        screen = controller.get();
        idle();
        assertTrue(audio().isPlaying());
        assertEquals(titles[asset + 1], audio().getCurrentItem().title);
    }

    /** A CANCEL ahead of a queued EXPAND makes the manager report the expand cancelled, once. */
    @Test
    public void theManagerReportsACancelledExpandOnce() {
        String prefix = P + "Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander(app).build());
        IntentService manager = Robolectric.buildService(Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.class).create().get();
        int startId = 0;
        for (String action : new String[]{"CANCEL", "EXPAND", "SAVE"})
            manager.onStartCommand(new Intent(prefix + "action." + action), 0, ++startId);
        host.waitFor(() -> errors.contains("ERROR_SAVING"), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), errors);
    }
}
