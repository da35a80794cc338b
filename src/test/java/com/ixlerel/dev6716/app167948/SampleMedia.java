package com.ixlerel.dev6716.app167948;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Host set-up for playback and tags, in the tests and the start command: what Android's decoders
 * would read from the sample tracks, the Ogg Vorbis files of src/main/assets and stubs/www. A
 * sample is known by its first bytes, so it plays as an asset, a file, a downloaded copy or a URL
 * of the stream server stand-in; the stand-in's live stream ("/" or "/;") plays with no end and no
 * duration (-1). Robolectric clears this for each test, so ServiceHost sets it up again.
 */
final class SampleMedia {
    static final File WWW = new File("stubs/www");
    private static final int HEAD_BYTES = 256;
    private static final Map<String, File> samplesByHead = new HashMap<>();

    private SampleMedia() {
    }

    static void setUp() {
        samplesByHead.clear();
        try (Stream<Path> files = Stream.concat(Files.walk(Paths.get("src/main/assets")), Files.walk(WWW.toPath()))) {
            for (Path path : files.filter(p -> p.toString().endsWith(".ogg")).collect(Collectors.toList())) {
                byte[] bytes = Files.readAllBytes(path);
                samplesByHead.put(new String(bytes, 0, Math.min(HEAD_BYTES, bytes.length), StandardCharsets.ISO_8859_1),
                        path.toFile());
                addTags(path.toString(), bytes);
                if (path.startsWith(WWW.toPath()))
                    addTags("http://localhost:" + StreamServer.DEFAULT_PORT + "/" + path.getFileName(), bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A file descriptor (of an asset, say) stands for the sample whose bytes it reads.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            File sample = samplesByHead.get(head(fd, offset));
            return sample != null ? sample.getPath() : fd + "@" + offset;
        });
        ShadowMediaPlayer.setMediaInfoProvider(SampleMedia::mediaInfo);
    }

    /** Registers the tags and duration of Ogg Vorbis bytes for the source (a path or URL). */
    static void addTags(String source, byte[] ogg) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMillis(ogg)));
        String[] names = {"TITLE", "ARTIST", "ALBUM", "GENRE", "DATE", "YEAR"};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE,
                MediaMetadataRetriever.METADATA_KEY_DATE, MediaMetadataRetriever.METADATA_KEY_YEAR};
        for (String comment : comments(ogg)) {
            String name = comment.substring(0, Math.max(0, comment.indexOf('='))).toUpperCase();
            for (int i = 0; i < names.length; i++)
                if (names[i].equals(name))
                    ShadowMediaMetadataRetriever.addMetadata(source, keys[i], comment.substring(name.length() + 1));
        }
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        Uri uri = Uri.parse(source);
        File file = new File(source);
        if ("http".equals(uri.getScheme())) {
            if (String.valueOf(uri.getPath()).matches("/?;?|null")) {
                ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0);
                live.duration = -1;
                return live;
            }
            file = new File(WWW, uri.getPath());
        } else if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        }
        try {
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(durationMillis(Files.readAllBytes(file.toPath())), 0) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first bytes at the offset, read without moving the descriptor's position. */
    private static String head(FileDescriptor fd, long offset) {
        ByteBuffer buffer = ByteBuffer.allocate(HEAD_BYTES);
        try {
            new FileInputStream(fd).getChannel().read(buffer, offset);
        } catch (IOException e) {
            return null;
        }
        return new String(buffer.array(), 0, buffer.position(), StandardCharsets.ISO_8859_1);
    }

    /** The last granule position over the sample rate of the Vorbis identification header. */
    private static int durationMillis(byte[] ogg) {
        ByteBuffer bytes = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        long rate = bytes.getInt(indexOf(ogg, "\u0001vorbis") + 12);
        long granule = 0;
        for (int page = 0; page + 27 <= ogg.length; ) {
            granule = bytes.getLong(page + 6);
            int segments = page + 27, body = segments + (ogg[page + 26] & 0xff);
            page = body;
            for (int i = segments; i < body; i++)
                page += ogg[i] & 0xff;
        }
        return (int) (granule * 1000 / rate);
    }

    /** The NAME=value comments of the Vorbis comment header. */
    private static List<String> comments(byte[] ogg) {
        ByteBuffer bytes = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        int at = indexOf(ogg, "\u0003vorbis") + 7;
        at += 4 + bytes.getInt(at);
        int count = bytes.getInt(at);
        at += 4;
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int length = bytes.getInt(at);
            comments.add(new String(ogg, at + 4, length, StandardCharsets.UTF_8));
            at += 4 + length;
        }
        return comments;
    }

    private static int indexOf(byte[] bytes, String text) {
        return new String(bytes, StandardCharsets.ISO_8859_1).indexOf(text);
    }
}
