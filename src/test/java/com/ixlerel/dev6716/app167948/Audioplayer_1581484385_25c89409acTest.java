package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the screen "Desert Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484385_25c89409acTest extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484385_25c89409ac.class;
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpenedShowsTheItemAlone() {
        open();
        RecyclerView list = screen.findViewById(R.id.recycler);
        ((AudioListAdapter) list.getAdapter()).getItem(asset).uri = "missing.ogg";
        View info = trackInfo(asset);
        assertEquals(titles[asset], text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
    }

    @Test
    public void aCancelledManagerReportsEachQueuedJobOnce() {
        String prefix = P + "Audioplayer_1581484385_25c89409ac.PlaylistManager.";
        List<String> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        Audioplayer_1581484385_25c89409ac_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("Audioplayer_1581484385_25c89409ac/playlist_11", null).build());
        IntentService manager = Robolectric.buildService(Audioplayer_1581484385_25c89409ac_PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
        manager.onStartCommand(new Intent(prefix + "action.EXPAND"), 0, 2);
        manager.onStartCommand(new Intent(prefix + "action.LOAD").putExtra(P + "PlaylistManager.extra.FILENAME", "x.json"), 0, 3);
        host.waitFor(() -> errors.size() >= 2, 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "CANCELLED_LOADING"), errors);
    }
}
