package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetadataTasksTest {

    /** Idles the main looper until the task has delivered what the listener records. */
    private static List<Object> await(List<Object> delivered) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (delivered.isEmpty() || !(delivered.get(delivered.size() - 1) instanceof ItemResult
                || delivered.get(delivered.size() - 1) instanceof TrackInfo)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return delivered;
    }

    private static List<Object> fetch(String uri) throws InterruptedException {
        final List<Object> delivered = new ArrayList<>();
        new MetadataFetchTask(new MetadataFetchTask.ResultListener() {
            @Override
            public void onResult(ItemResult result) {
                delivered.add(result);
            }

            @Override
            public void onError(String message, int code) {
                delivered.add(message + " " + code);
            }
        }).execute(uri);
        return await(delivered);
    }

    @Test
    public void streamStatusPageIsParsedAndAnUnreachableServerIsReported() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String uri = "http://localhost:" + port + "/";
        StreamServer server = new StreamServer(port, new File("stubs/www"), "Live_Radio.ogg");
        server.start();
        try {
            ItemResult result = (ItemResult) fetch(uri).get(0);
            assertEquals("Live Radio", result.getSongTitle());
            assertEquals(1, result.status);
            assertEquals(32, result.maxListeners);
            assertEquals(128, result.bitrate);
        } finally {
            server.stop();
        }
        List<Object> failed = fetch(uri);
        assertEquals(uri + " -1", failed.get(0));
        assertSame(ItemResult.empty(), failed.get(1));
    }

    @Test
    public void assetAndFileTasksDeliverTags() throws Exception {
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_TITLE, "Dawn");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Birds");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        final List<Object> delivered = new ArrayList<>();
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1581484383_42d753fe51/playlist_0/morning_tone.ogg");
        new AssetMetadataTask(new InfoListener() {
            @Override
            public void onInfo(TrackInfo info) {
                delivered.add(info);
            }
        }).execute(asset);
        TrackInfo info = (TrackInfo) await(delivered).get(0);
        assertEquals("Dawn Birds 2020 null", info.title + " " + info.artist + " " + info.year + " " + info.album);

        String web = "http://localhost:8765/web_tone.ogg";
        ShadowMediaMetadataRetriever.addMetadata(web, MediaMetadataRetriever.METADATA_KEY_TITLE, "Web Tone");
        delivered.clear();
        new FileMetadataTask(new MetadataFetchTask.ResultListener() {
            @Override
            public void onResult(ItemResult result) {
                delivered.add(result);
            }
        }).execute(web);
        assertEquals("Web Tone", ((ItemResult) await(delivered).get(0)).getSongTitle());
    }
}
