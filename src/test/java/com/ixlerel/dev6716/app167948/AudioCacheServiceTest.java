/*
 * Tests AudioCacheService against a local StreamServer on a free port, reaching the service
 * through its binder. The await loop stands in for Android. It delivers started service intents to
 * one instance per service class, numbers each start, and destroys a service once stopSelf names
 * its latest start id. It also idles the main looper until a condition holds or ten seconds pass.
 * Intents for AudioService are only recorded in otherStarts, so tests can check what the cache
 * would launch without running playback.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService as the screens use it, downloading from the stream server stand-in. The test
 * plays Android's part: it hands each started service intent to a real service instance.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the app's actions and extras.
     */
    private static final String P = "com.ixlerel.dev6716.app167948.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One live instance per service class name, keyed by class name.
     */
    private final Map<String, Service> running = new HashMap<>();
    /**
     * The newest start id each instance got; a stopSelf naming an older id leaves it running.
     */
    private final Map<Service, Integer> lastStartIds = new HashMap<>();
    /**
     * AudioService intents, kept for checks rather than run.
     */
    private final List<Intent> otherStarts = new ArrayList<>();
    /**
     * One counter for all services, so ids only grow across the test.
     */
    private int startId;
    private StreamServer server;
    private String web;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // Android points java.io.tmpdir at the app's cache directory when it starts the app.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // The app starts with no cache map in memory (the sandbox keeps statics between tests).
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        int port;
        // Port 0 lets the system choose a free port; the socket closes again before the server
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StreamServer(port, new File("stubs/www"), "Live_Radio.ogg");
        server.start();
        web = "http://localhost:" + port + "/";
        // Bound after the server starts, so downloads can connect at once.
        cache = bind();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new service, reached through its binder as a screen reaches it. */
    private AudioCacheService bind() {
        Service service = Robolectric.buildService(AudioCacheService.class).create().get();
        // The binder's serviceRef gives the instance a screen would get after binding.
        return (AudioCacheService) ((ServiceBinder<?>) service.onBind(new Intent())).serviceRef.get();
    }

    /**
     * Plays Android until done: hands each started intent to its service's one instance, stops
     * (destroys) a service once it has called stopSelf with its last start id, idles the main
     * looper.
     */
    private void await(BooleanSupplier done) throws Exception {
        // Ten-second deadline; each pass sleeps 5 ms before trying again.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Drains every pending start before checking stops, so a burst of starts lands on the
            // same instance.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (name.equals(AudioService.class.getName())) {
                    otherStarts.add(intent);
                    continue;
                }
                if (!running.containsKey(name))
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
                Service service = running.get(name);
                lastStartIds.put(service, ++startId);
                service.onStartCommand(intent, 0, startId);
            }
            running.values().removeIf(service -> {
                // Stopped only when the stopSelf id equals the last start id: starts 1 and 2
                // followed by stopSelf(1) keep it running.
                boolean stopped = shadowOf(service).getStopSelfId() == lastStartIds.get(service);
                if (stopped)
                    service.onDestroy();
                return stopped;
            });
            // Idling delivers posted callbacks and local broadcasts before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** No service runs or waits to start. */
    private boolean settled() {
        return running.isEmpty() && shadowOf(app).peekNextStartedService() == null;
    }

    private void start(String action, String url) {
        // Calls onStartCommand directly with start id 1, bypassing the await loop's delivery and
        // numbering.
        cache.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", url), 0, 1);
    }

    @Test
    public void downloadMarksDownloadingThenDownloaded() throws Exception {
        List<String> states = new ArrayList<>();
        IntentFilter filter = new IntentFilter(P + "AudioCache.broadcast.STATUS_CHANGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }, filter);
        String url = web + "web_tone.ogg";
        start("DOWNLOAD", url);
        await(() -> cache.getCacheItem(url).downloaded);
        // The receiver sees every state in order, so QUEUED is sent before the transfer begins.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);
        File file = new File(cache.getFilePath(url));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        // The cached copy must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/web_tone.ogg").toPath()), Files.readAllBytes(file.toPath()));
    }

    /** The download notification goes once a download ends, also for a file already there. */
    @Test
    public void aDownloadOfACachedFileLeavesTheForegroundAtOnce() throws Exception {
        String url = web + "web_tone.ogg";
        start("DOWNLOAD", url);
        await(() -> cache.getCacheItem(url).downloaded);
        // A second download of a cached URL returns true and leaves the foreground right away.
        assertTrue(cache.download(url, false, false, null));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void cacheStateSurvivesRestart() throws Exception {
        String url = web + "web_tone.ogg";
        cache.setCurrentFile("audio_cache.dat");
        cache.downloadWithDefaults(url);
        await(this::settled);
        cache.onDestroy();
        // A new process starts with no cache map in memory.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        cache = bind();
        cache.setCurrentFile("audio_cache.dat");
        // The fresh instance reads the same map file, and the item must come back as downloaded
        // with its file still on disk.
        await(() -> cache.getCacheItem(url).downloaded);
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getCacheItem(url).state);
        assertTrue(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        cache.downloadWithDefaults(web);
        // The partial download is written beside the final path with a .part suffix.
        File part = new File(cache.getFilePath(web) + ".part");
        // Waiting for the .part file means the transfer has begun, so the cancel hits a running
        // download.
        await(part::exists);
        cache.cancelDownload(web);
        await(this::settled);
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(web).state);
        // Cancelling removes both the partial file and any final file.
        assertFalse(part.exists());
        assertFalse(new File(cache.getFilePath(web)).exists());
    }

    @Test
    public void deleteRemovesFile() throws Exception {
        String url = web + "web_tone.ogg";
        start("DOWNLOAD", url);
        await(() -> cache.getCacheItem(url).downloaded);
        File file = new File(cache.getFilePath(url));
        start("DELETE", url);
        // Deleting flips downloaded back to false once the file is gone.
        await(() -> !cache.getCacheItem(url).downloaded);
        assertFalse(file.exists());
    }

    @Test
    public void downloadAndPlayFiresAutoplayWhenFileArrives() throws Exception {
        String url = web + "web_tone.ogg";
        Intent play = new Intent(P + "audio.action.PLAY", null, app, AudioService.class);
        // Autoplay is on with a PendingIntent for AudioService; the wait ends when that intent is
        // fired and caught in otherStarts.
        cache.download(url, false, true, PendingIntent.getService(app, 0, play, 0));
        await(() -> !otherStarts.isEmpty());
        assertEquals(play.getAction(), otherStarts.get(0).getAction());
        assertTrue(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void mergeAndDeleteFoldsScreenFileIntoCurrent() throws Exception {
        String url = web + "web_tone.ogg";
        cache.setCurrentFile("screen_cache.dat");
        // The item is recorded in screen_cache.dat only, so after the switch the current map lacks
        // it.
        cache.setStatus(url, CacheItem.CacheState.QUEUED);
        cache.setCurrentFile("audio_cache.dat");
        await(this::settled);
        assertFalse(cache.hasItem(url));
        File screenFile = app.getFileStreamPath("screen_cache.dat");
        cache.mergeAndDelete("screen_cache.dat");
        // Merging copies the screen file's items into the current map and then deletes the file.
        await(() -> !screenFile.exists());
        assertEquals(CacheItem.CacheState.QUEUED, cache.getCacheItem(url).state);
    }

    @Test
    public void downloadEndingAfterFileSwitchIsRecordedInItsOwnFile() throws Exception {
        String url = web + "web_tone.ogg";
        cache.setCurrentFile("screen_cache.dat");
        // The download starts while screen_cache.dat is current, and its completion is written
        // there even after the switch, showing up only after the merge.
        cache.downloadWithDefaults(url);
        cache.setCurrentFile("audio_cache.dat");
        await(this::settled);
        assertFalse(cache.hasItem(url));
        cache.mergeAndDelete("screen_cache.dat");
        await(() -> cache.getCacheItem(url).downloaded);
        assertTrue(new File(cache.getFilePath(url)).exists());
    }

    @Test
    public void fullMapDropsOldestItemAndDeletesItsFile() throws Exception {
        String url = web + "web_tone.ogg";
        start("DOWNLOAD", url);
        await(() -> cache.getCacheItem(url).downloaded);
        File file = new File(cache.getFilePath(url));
        // Adding getDefaultCacheSize new items overflows the map, which evicts the oldest item,
        // the downloaded one, and deletes its file.
        for (int i = 0; i < AudioCacheService.getDefaultCacheSize(); i++)
            cache.setStatus(web + i, CacheItem.CacheState.READY);
        await(() -> !file.exists());
        assertFalse(cache.hasItem(url));
    }

    @Test
    public void htmlPageIsRefused() throws Exception {
        String url = web + "7.html";
        // An HTML page is refused as audio: it ends in ERROR and no file is kept.
        cache.downloadWithDefaults(url);
        await(this::settled);
        assertEquals(CacheItem.CacheState.ERROR, cache.getCacheItem(url).state);
        assertFalse(new File(cache.getFilePath(url)).exists());
    }
}
