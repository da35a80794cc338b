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
 * The jobs of the screen "Ocean Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484383_734acd9eecTest extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484383_734acd9eec.class;
    }

    /** After a CANCEL, the manager reports an EXPAND queued behind it once, as cancelled. */
    @Test
    public void aCancelledManagerReportsAQueuedExpandOnce() {
        String prefix = P + "Audioplayer_1581484383_734acd9eec.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Audioplayer_1581484383_734acd9eec_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("Audioplayer_1581484383_734acd9eec/playlist_2", "Ocean Sounds").build());
        IntentService manager = Robolectric.buildService(Audioplayer_1581484383_734acd9eec_PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
        manager.onStartCommand(new Intent(prefix + "action.EXPAND"), 0, 2);
        manager.onStartCommand(new Intent(prefix + "action.SAVE"), 0, 3);
        host.waitFor(() -> errors.size() >= 2, 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "ERROR_SAVING"), errors);
    }
}
