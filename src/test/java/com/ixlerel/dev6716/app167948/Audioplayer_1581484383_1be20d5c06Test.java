package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
 * The jobs of the screen "Night Sounds" (two asset tones, a web tone and a live stream), and its
 * manager's report of an expansion cancelled before it began.
 */
public class Audioplayer_1581484383_1be20d5c06Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484383_1be20d5c06.class;
    }

    @Test
    public void anExpandAfterACancelIsReportedCancelledOnce() {
        String prefix = P + "Audioplayer_1581484383_1be20d5c06.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Audioplayer_1581484383_1be20d5c06_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander("id", "Title").build());
        Audioplayer_1581484383_1be20d5c06_PlaylistManager manager =
                Robolectric.buildService(Audioplayer_1581484383_1be20d5c06_PlaylistManager.class).create().get();
        int startId = 0;
        for (String action : new String[]{"CANCEL", "EXPAND", "LOAD"})
            manager.onStartCommand(new Intent(prefix + "action." + action)
                    .putExtra(P + "PlaylistManager.extra.FILENAME", "missing.json"), 0, ++startId);
        host.waitFor(() -> errors.contains("CANCELLED_LOADING"), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "CANCELLED_LOADING"), errors);
    }
}
