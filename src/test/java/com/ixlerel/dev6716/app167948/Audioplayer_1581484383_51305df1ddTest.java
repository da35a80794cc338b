package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;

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
 * The jobs of the screen "Evening Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484383_51305df1ddTest extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484383_51305df1dd.class;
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
