/*
 * Starts FileDownloader against a local StreamServer and checks the sequence of local broadcasts
 * it sends and the file it writes. Each test gets a fresh server on a free port, and every
 * download goes to the same file in the app's cache directory. One receiver reduces each broadcast
 * to its last action word plus the source URI, so a whole download can be compared as a list of
 * strings. The tests cover a completed download, a refused MIME type, and a cancel sent while a
 * download is still running.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private ServiceHost host;
    private StreamServer server;
    private String base;
    private File file;

    @Before
    public void setUp() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket is closed at once so StreamServer
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StreamServer(port, SampleMedia.WWW, "Live_Radio.ogg");
        server.start();
        base = "http://localhost:" + port + "/";
        // Each download writes here; the tests read it back, or expect it not to exist after a
        // refusal.
        file = new File(app.getCacheDir(), "track.ogg");
        host = new ServiceHost();
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList(FileDownloader.BROADCAST_DOWNLOADING, FileDownloader.BROADCAST_PROGRESS,
                FileDownloader.BROADCAST_DOWNLOADED, FileDownloader.BROADCAST_ERROR, FileDownloader.BROADCAST_CANCELLED))
            filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The regex removes everything up to the last dot of the action, so each event
                // reads like "PROGRESS " followed by the source URI.
                received.add(intent.getAction().replaceAll(".*\\.", "") + " "
                        + intent.getStringExtra(FileDownloader.EXTRA_FROM_URI));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Stops the server so its socket and work do not outlive the test.
        server.stop();
    }

    /**
     * The source is built from base, the target is always the shared file, and the listed MIME
     * types are the ones to refuse; with none given the list is empty.
     */
    private void download(String path, String... unacceptableMimeTypes) {
        app.startService(new Intent(app, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, base + path)
                .putExtra(FileDownloader.EXTRA_TO_PATH, file.getPath())
                .putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES,
                        new ArrayList<>(Arrays.asList(unacceptableMimeTypes))));
    }

    @Test
    public void downloadsFileWithProgress() throws Exception {
        download("web_tone.ogg", "text/html");
        host.idle();
        String uri = base + "web_tone.ogg";
        // Exactly one PROGRESS broadcast falls between DOWNLOADING and DOWNLOADED for this file.
        assertEquals(Arrays.asList("DOWNLOADING " + uri, "PROGRESS " + uri, "DOWNLOADED " + uri), received);
        // The saved file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(SampleMedia.WWW, "web_tone.ogg").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void refusesUnacceptableMimeType() {
        download("7.html", "text/html");
        host.idle();
        // The refused type yields ERROR straight after DOWNLOADING, with no PROGRESS, and nothing
        // is left at the target path.
        assertEquals(Arrays.asList("DOWNLOADING " + base + "7.html", "ERROR " + base + "7.html"), received);
        assertFalse(file.exists());
    }

    @Test
    public void cancelsRunningDownload() {
        download("");
        // The cancel is sent only after a PROGRESS broadcast, so it reaches a download that is
        // already under way.
        host.waitFor(() -> received.contains("PROGRESS " + base), 10000);
        // The cancel names the download by the same source URI it was started with.
        app.startService(new Intent(FileDownloader.ACTION_CANCEL).setClass(app, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, base));
        host.waitFor(() -> received.contains("CANCELLED " + base), 10000);
    }
}
