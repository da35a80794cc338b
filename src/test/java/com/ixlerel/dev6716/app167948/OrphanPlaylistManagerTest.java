package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The PlaylistManagers of the eight screens whose activity is not in the sources, driven by the
 * intents a screen sends: expand from the string arrays and save, load back fresh, a missing file,
 * and a cancel ahead of queued work.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanPlaylistManagerTest {
    private static final String EXTRA = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<String>();
    private String prefix;
    private int startId;

    @Test
    public void manager4de65a9835() throws Exception {
        check(Audioplayer_1581484383_4de65a9835_PlaylistManager.class,
                Audioplayer_1581484383_4de65a9835_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484383_4de65a9835_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager69f8febbe8() throws Exception {
        check(Audioplayer_1581484384_69f8febbe8_PlaylistManager.class,
                Audioplayer_1581484384_69f8febbe8_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484384_69f8febbe8_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager8f2be1bc77() throws Exception {
        check(Audioplayer_1581484384_8f2be1bc77_PlaylistManager.class,
                Audioplayer_1581484384_8f2be1bc77_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484384_8f2be1bc77_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void managerA44e1e4c04() throws Exception {
        check(Audioplayer_1581484384_a44e1e4c04_PlaylistManager.class,
                Audioplayer_1581484384_a44e1e4c04_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484384_a44e1e4c04_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager676bbeee3e() throws Exception {
        check(Audioplayer_1581484385_676bbeee3e_PlaylistManager.class,
                Audioplayer_1581484385_676bbeee3e_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484385_676bbeee3e_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void manager6df3020735() throws Exception {
        check(Audioplayer_1581484386_6df3020735_PlaylistManager.class,
                Audioplayer_1581484386_6df3020735_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484386_6df3020735_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void managerA5b2b41100() throws Exception {
        check(Audioplayer_1581484386_a5b2b41100_PlaylistManager.class,
                Audioplayer_1581484386_a5b2b41100_PlaylistManager::setLoadedPlaylist,
                Audioplayer_1581484386_a5b2b41100_PlaylistManager::getLoadedPlaylist);
    }

    @Test
    public void manager1d8dfd2461() throws Exception {
        check(Audioplayer_1581484385_1d8dfd2461_PlaylistManager.class,
                Audioplayer_1581484385_1d8dfd2461_PlaylistManager::setCurrentPlaylist,
                Audioplayer_1581484385_1d8dfd2461_PlaylistManager::getCurrentPlaylist);
    }

    private void check(Class<? extends IntentService> cls, Consumer<Playlist> setPlaylist,
            Supplier<Playlist> getPlaylist) throws Exception {
        String screen = cls.getSimpleName().replace("_PlaylistManager", "");
        prefix = "com.ixlerel.dev6716.app167948." + screen + ".PlaylistManager.";
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                got.add(intent.getAction().substring(prefix.length() + 10) + (status != null ? " " + status : ""));
            }
        }, filter);

        // The list without tracks that a screen hands over before EXPAND.
        setPlaylist.accept(new Playlist.PlaylistExpander(screen + "/playlist_0", "Morning Sounds").build());
        Intent expand = intent(cls, "EXPAND");
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1581484383_42d753fe51_track_files);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1581484383_42d753fe51_track_titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581484383_42d753fe51_track_descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1581484383_42d753fe51_track_types);
        expand.putExtra(EXTRA + "FILENAME", "list.json");
        expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        IntentService manager = Robolectric.buildService(cls).create().get();
        start(manager, expand, load(cls, "missing.json"));
        await("PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_NOT_LOADED NOT_FOUND");
        Playlist expanded = getPlaylist.get();
        assertEquals("Web Tone", expanded.getItem(2).title);

        start(manager, load(cls, "list.json"));
        await("PLAYLIST_LOADED");
        Playlist loaded = getPlaylist.get();
        assertNotSame(expanded, loaded);
        assertTrue(loaded.matches(expanded));
        assertEquals("Morning Sounds", loaded.title);
        assertEquals("FRESH", app.getSharedPreferences(prefix.substring(0, prefix.length() - 1), 0)
                .getString("STATUS", null));

        // A CANCEL marks the instance cancelled: the work queued after it reports so, once each.
        start(Robolectric.buildService(cls).create().get(), intent(cls, "CANCEL"), expand, load(cls, "missing.json"));
        await("ERROR CANCELLED_EXPANDING", "ERROR CANCELLED_LOADING");
    }

    private Intent intent(Class<?> cls, String action) {
        return new Intent(prefix + "action." + action, null, app, cls);
    }

    private Intent load(Class<?> cls, String fileName) {
        Intent load = intent(cls, "LOAD");
        load.putExtra(EXTRA + "FILENAME", fileName);
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 60000L);
        return load;
    }

    private void start(IntentService manager, Intent... intents) {
        for (Intent intent : intents) {
            manager.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Waits up to 10 s for as many broadcasts as expected, then compares them, in order.
     */
    private void await(String... expected) throws InterruptedException {
        for (int i = 0; i < 2000 && got.size() < expected.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList(expected), got);
        got.clear();
    }
}
