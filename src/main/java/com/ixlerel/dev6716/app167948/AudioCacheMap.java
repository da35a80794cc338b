/*
 * Keeps the cache state of audio tracks in a LinkedHashMap keyed by url. removeEldestEntry bounds
 * its size, and when it drops the oldest item it starts a FileDeleter for that item's downloaded
 * file. Every setter goes through item(), so writing to an unknown url creates its entry. Only
 * setStatus and the three-argument setProgress tell statusListener. write and read store the items
 * as a UTF-8 JSON array; a map that read rebuilds is sized by AudioCacheService's default
 * capacity.
 */
package com.ixlerel.dev6716.app167948;

import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache items of one cache file, by track url, oldest first. It holds at most capacity
 * items: adding one more drops the oldest, and deletes its cached file. The cached files are
 * named in one cache directory. The service and the saver, loader and updater workers use it
 * from several threads, so every member that touches the items is synchronized.
 */
class AudioCacheMap {

    /**
     * Told when the map has deleted the cached file of an item it dropped.
     */
    interface MapListener {
        void onFileDeleted(String url, String filePath, boolean success);
    }

    /**
     * With capacity 0, removeEldestEntry drops any item put into this map straight after the put.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    MapListener mapListener;
    /**
     * Told of every change of an item's state.
     */
    StatusListener statusListener;
    private final Map<String, CacheItem> items;

    AudioCacheMap(final int capacity, MapListener mapListener) {
        this.mapListener = mapListener;
        // Insertion order is kept, so a url's first put fixes its age. Later updates through
        // item() do not move it, because item() only calls put for a missing url.
        this.items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Called after each put, and after each entry of mergeFrom's putAll. Example: with
                // capacity 3, a fourth new url makes the size 4 > 3, so the first url is dropped.
                if (size() <= capacity) {
                    return false;
                }
                // deleteFile works only from the dropped item's own fields, so it does not need
                // the entry that is being removed from the map.
                deleteFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    /**
     * The cached file of a dropped item is deleted in the background; mapListener hears of it
     * on the main thread.
     */
    private void deleteFile(final String url, CacheItem item) {
        // An item that was never downloaded, or has no file name, has nothing on disk; no deletion
        // starts and mapListener is not told.
        if (!item.downloaded || item.fileName == null) {
            return;
        }
        // The file name, not the url, is passed, and no url key matches it, so getFilePath joins
        // it to the cache directory.
        final String path = getFilePath(item.fileName);
        new FileDeleter(new FileDeleter.DeleteCallback() {
            @Override
            public void onDeleted(boolean success) {
                if (mapListener != null) {
                    mapListener.onFileDeleted(url, path, success);
                }
            }
        }).execute(path);
    }

    /**
     * The item of the url, added when missing.
     */
    private CacheItem item(String url) {
        // Because of this put, any setter call on a new url can push the map over capacity and
        // drop the oldest item.
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    /**
     * The listener runs inside the caller's synchronized method, so it runs while this map's lock
     * is held.
     */
    private void changed(String url, CacheItem item) {
        if (statusListener != null) {
            statusListener.onStatusChanged(url, item.state);
        }
    }

    /**
     * Takes in the items of other; where both hold a url, other's item wins.
     */
    synchronized void mergeFrom(AudioCacheMap other) {
        // Takes this map's lock and then other's, so other's items cannot change while they are
        // copied.
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    /**
     * Stores the playback position of the url.
     */
    synchronized void setProgress(String url, int progress) {
        // Unlike the overload below, this leaves the state as it is and tells no listener.
        item(url).progress = progress;
    }

    synchronized void setProgress(String url, int progress, CacheItem.CacheState state) {
        CacheItem item = item(url);
        item.progress = progress;
        item.state = state;
        changed(url, item);
    }

    synchronized void setStatus(String url, CacheItem.CacheState state) {
        CacheItem item = item(url);
        item.state = state;
        changed(url, item);
    }

    synchronized void setDownloaded(String url, boolean downloaded) {
        item(url).downloaded = downloaded;
    }

    synchronized void setFileName(String url, String fileName) {
        item(url).fileName = fileName;
    }

    /**
     * The url has an item marked downloaded; whether its file is there is not checked.
     */
    synchronized boolean isCached(String url) {
        CacheItem item = items.get(url);
        return item != null && item.downloaded;
    }

    /**
     * The path of the cached file of a url, or of a cached file name (CacheItem.fileName); an
     * empty string for an item with no file name yet.
     */
    synchronized String getFilePath(String urlOrFileName) {
        CacheItem item = items.get(urlOrFileName);
        String fileName = item != null ? item.fileName : urlOrFileName;
        // Example: a url whose item has fileName "a.ogg" gives "<tmpdir>/audio_cache/a.ogg". A
        // string that is not a key is used as the file name itself.
        return fileName != null ? new File(getDirectory(), fileName).getPath() : "";
    }

    /**
     * The folder "audio_cache" in the temporary-files directory, which Android sets to the app's
     * cache directory (java.io.tmpdir).
     */
    String getDirectory() {
        // The directory is only named here; nothing in this class creates it.
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
    }

    /**
     * A file name of its own for each url, ending in the name the url gives, e.g.
     * "1a2b3c4d_web_tone.ogg".
     */
    String generateFileName(String url) {
        // The hex hash of the url in front keeps apart urls that end in the same file name;
        // guessFileName takes the name from the url.
        return Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
    }

    synchronized CacheItem.CacheState getStatus(String url) {
        // An unknown url reads as the state of CacheItem.empty() and does not add an item.
        return getItem(url).state;
    }

    /**
     * Items are kept by their url.
     */
    String getCacheKey(String url) {
        return url;
    }

    synchronized boolean hasItem(String url) {
        return items.containsKey(url);
    }

    /**
     * The item itself, or CacheItem.empty() when the url has none.
     */
    synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        // The live item is returned, so a caller that changes its fields bypasses both the lock
        // and statusListener.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * Writes the items as a JSON array, oldest first: url, fileName, downloaded and state, what
     * a new start needs.
     */
    synchronized void write(File file) throws IOException {
        JSONArray json = new JSONArray();
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                JSONObject itemJson = new JSONObject();
                itemJson.put("url", entry.getKey());
                itemJson.put("fileName", item.fileName);
                itemJson.put("downloaded", item.downloaded);
                // The constant's name is stored, so renaming a CacheState constant makes older
                // files fail valueOf in read.
                itemJson.put("state", item.state.name());
                json.put(itemJson);
            }
        } catch (JSONException e) {
            // A JSON error is turned into an IOException, so callers handle only one exception
            // type.
            throw new IOException(e);
        }
        // The JSON is built before the file is opened, so a JSON failure leaves the file
        // untouched; opening the stream empties it.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Reads a map that write wrote, with no listeners. A missing file throws
     * FileNotFoundException.
     */
    static AudioCacheMap read(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is collected in memory first, because JSONArray parses from the
            // complete text.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // Capacity comes from the default, not from the file. Items are added oldest first, so a
        // file with more items than that keeps only the last ones.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try {
            JSONArray json = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < json.length(); i++) {
                JSONObject itemJson = json.getJSONObject(i);
                CacheItem item = map.item(itemJson.getString("url"));
                // JSONObject.put drops the key when fileName is null, and optString with a null
                // fallback turns that back into null.
                item.fileName = itemJson.optString("fileName", null);
                item.downloaded = itemJson.getBoolean("downloaded");
                item.state = CacheItem.CacheState.valueOf(itemJson.getString("state"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for an unknown state name; it is reported as
            // an IOException, like a JSON error.
            throw new IOException(e);
        }
        return map;
    }
}
