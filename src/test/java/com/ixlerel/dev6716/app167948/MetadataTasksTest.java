/*
 * Runs MetadataFetchTask and AssetMetadataTask and checks what reaches their listeners. Both
 * listeners append to one list: errors as strings, and the final result as an object. await waits
 * until the last entry is not a string and returns it. The stream test reads a live StreamServer,
 * then the same URI after the server has stopped.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetadataTasksTest {
    private final ServiceHost host = new ServiceHost();
    /** What the listeners got: error texts, then the ItemResult or TrackInfo that ends a task. */
    private final List<Object> delivered = new ArrayList<>();
    /**
     * Errors become "message code" strings so that await can tell them apart from the ItemResult
     * that ends a task.
     */
    private final MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener() {
        @Override
        public void onResult(ItemResult result) {
            delivered.add(result);
        }

        @Override
        public void onError(String message, int code) {
            delivered.add(message + " " + code);
        }
    };

    /**
     * Any errors delivered before the result stay earlier in the list, where a test can still
     * check them.
     */
    private Object await() {
        host.waitFor(() -> !delivered.isEmpty() && !(delivered.get(delivered.size() - 1) instanceof String), 10000);
        return delivered.get(delivered.size() - 1);
    }

    @Test
    public void streamStatusPageIsParsedAndAnUnreachableServerIsReported() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String uri = "http://localhost:" + port + "/";
        StreamServer server = new StreamServer(port, SampleMedia.WWW, "Live_Radio.ogg");
        server.start();
        try {
            new MetadataFetchTask(listener).execute(uri);
            ItemResult result = (ItemResult) await();
            assertEquals("Live Radio 1 32 128", result.getSongTitle() + " " + result.status + " "
                    + result.maxListeners + " " + result.bitrate);
        } finally {
            server.stop();
        }
        // With the server stopped, the same URI can no longer be reached.
        delivered.clear();
        new MetadataFetchTask(listener).execute(uri);
        // An unreachable server ends with the shared ItemResult.empty() instance, after one error
        // that pairs the URI with code -1.
        assertSame(ItemResult.empty(), await());
        assertEquals(uri + " -1", delivered.get(0));
    }

    @Test
    public void anAssetTaskDeliversTags() throws Exception {
        // The InfoListener adds its TrackInfo to the same list, so await also ends on it.
        new AssetMetadataTask(new InfoListener() {
            @Override
            public void onInfo(TrackInfo info) {
                delivered.add(info);
            }
        }).execute(RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1581484383_42d753fe51/playlist_0/morning_tone.ogg"));
        TrackInfo info = (TrackInfo) await();
        assertEquals("Morning Tone, Sample Artist, Sample Album, 2020",
                info.title + ", " + info.artist + ", " + info.album + ", " + info.year);
    }
}
