package com.ixlerel.dev6716.app167948;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains the local cache of downloaded audio files and tracks the status of each item.
 * Uses the saver and loader services to save and load cache files and the file downloader
 * service to download items. Each cache map keeps status for up to 1024 items.
 * @see AudioCacheMap
 */
public class AudioCacheService extends Service implements CacheLoadTask {

    /**
     * The default number of items to keep in memory for caching.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Cache maps held in memory, by cache filename.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Stores the cache map for the given key in memory.
     * If the map is null, the key is removed from the map of all cache maps.
     *
     * @param key      key for the map, usually the cache filename.
     * @param cacheMap map to store.
     */
    public static void putCacheMap(@Nullable String key, @Nullable AudioCacheMap cacheMap) {
        // ConcurrentHashMap rejects null keys and values. So a null or empty key is ignored, and a
        // null map turns into a removal instead of a put. The static map outlives any single
        // service instance.
        final boolean eligibleKey = key != null && key.length() > 0;
        if (!eligibleKey)
            return;

        // create lazily
        if (cacheMaps == null)
            cacheMaps = new ConcurrentHashMap<>();

        if (cacheMaps == null)
            return;

        if (cacheMap != null) {
            cacheMaps.put(key, cacheMap);
        } else {
            cacheMaps.remove(key);
        }
    }

    /**
     * Returns the cache map stored for the key.
     * If there is no cache map for this key, then null is returned.
     *
     * @param key key for the cache map, usually the cache filename.
     * @return cache map or null if not found.
     */
    @Nullable
    public static AudioCacheMap getCacheMap(@Nullable String key) {
        // Returns null for a null or empty key, and before any map has been stored, without
        // touching the map, since ConcurrentHashMap.get throws on a null key.
        final boolean eligibleKey = key != null && key.length() > 0;
        if (!eligibleKey || cacheMaps == null)
            return null;

        return cacheMaps.get(key);
    }

    /**
     * Flags a cache file as gone, either not found by the loader or merged and deleted, so later
     * mergeAndDelete calls skip it. The key is "notfound_" plus the filename. apply() writes
     * asynchronously but updates the in-memory preferences at once, so a read right after sees the
     * flag. A null or empty filename is ignored.
     */
    private static void markNotFound(Context context, @Nullable String filename) {
        if (filename == null || filename.length() == 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    private AudioCacheMap cacheMap;
    private String currentFilename = "";
    private String pendingFilename = "";
    private long lastChangeTime;
    private long lastSaveTime;
    private Set<String> pendingUrls; // urls with downloads in progress
    private String savingFilename;
    private String loadingFilename;
    LocalBroadcastManager broadcastManager;
    private FileDownloaderReceiver downloaderBroadcastReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private StatusListener externalListener;
    private StatusListener statusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String url, CacheItem.CacheState status) {
            // Every status change stamps lastChangeTime, which hasUnsavedChanges compares with
            // lastSaveTime to decide whether saveIfChanged writes the map.
            lastChangeTime = System.currentTimeMillis();
            Intent broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.STATUS_CHANGE");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.STATUS", status.name());
            broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILE", url);
            broadcastManager.sendBroadcast(broadcast);
            if (externalListener != null)
                externalListener.onStatusChanged(url, status);
        }
    };
    private AudioCacheMap.MapListener mapListener = new AudioCacheMap.MapListener() {
        @Override
        public final void onFileDeleted(String url, String filePath, boolean success) {
            if (success) {
                // notify listeners about deleted item
                broadcastDeleted(url, filePath);
            } else {
                // notify listeners about error on deletion
                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };
    private int activeDownloads;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public AudioCacheService() {
        // The status listener is attached later, in onCreate.
        cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapListener);
    }

    private void startForegroundNotification(Notification notification) {
        // Each call raises activeDownloads by one. The receivers lower it once for each tracked
        // download that ends and leave the foreground state at zero. The same notification id is
        // used every time, so repeated calls replace a single notification.
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private void releaseForegroundNotification() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            stopForeground(true);
        }
    }


    /**
     * Adopts a map the loader read for another cache file. The current map's items are passed to
     * the donor's mergeFrom, and the donor object becomes the current map and is stored under
     * currentFilename. Then the donor file is deleted in the background, flagged not found, and
     * its key dropped from cacheMaps. Returns false with no changes when the filename is empty,
     * equals currentFilename, or has no map in cacheMaps.
     */
    private boolean mergeIntoCache(@Nullable String filename) {
        boolean eligible = (filename != null && filename.length() > 0) && !filename.equals(currentFilename);
        if (!eligible)
            return false;

        AudioCacheMap map = getCacheMap(filename);
        if (map == null)
            return false;

        if (map != null) {
            // switch currently assigned cache map
            map.mapListener = mapListener;
            map.statusListener = statusListener;
            if (map != cacheMap && cacheMap != null)
                map.mergeFrom(cacheMap);
            // If currentFilename is empty, the putCacheMap below ignores it, and the merged map is
            // held only by the cacheMap field until a file is assigned.
            cacheMap = map;

            // keep the merged map under the current filename; the donor file is deleted below
            putCacheMap(currentFilename, cacheMap);
        }

        File donorFile = getFileStreamPath(filename);
        String path = donorFile.getAbsolutePath();
        if (donorFile.exists()) {
            FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteCallback() {
                @Override
                public final void onDeleted(boolean success) {
                }
            });
            deleter.execute(path);
        }
        // Flagged even when no file existed, so mergeAndDelete never requests this file again.
        markNotFound(this, filename);

        // remove the donor map from memory
        putCacheMap(filename, null);

        return true;
    }

    /**
     * With no map in memory for filename, an empty map is installed and the loader started. merge
     * is ignored on that branch, so the previous map is replaced rather than merged. When LOADED
     * arrives for the file while it is still current, this runs again with merge true and takes
     * whatever map is then stored under filename. currentFilename changes only after cacheMap is
     * replaced.
     */
    private void switchToFile(@NonNull String filename, boolean merge) {
        AudioCacheMap existing = getCacheMap(filename);
        if (existing == null) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapListener);
            cacheMap.statusListener = statusListener;
            putCacheMap(filename, cacheMap);
            startLoader(filename);
        } else {
            // switch currently assigned cache map
            existing.mapListener = mapListener;
            existing.statusListener = statusListener;
            // The old map is merged in only when asked and only when it is a different object, so
            // a map is never merged into itself.
            if (merge && cacheMap != null && existing != cacheMap)
                existing.mergeFrom(cacheMap);
            cacheMap = existing;
        }
        currentFilename = filename;
    }

    /**
     * Saves under currentFilename only when a status change is newer than the last completed save.
     * startSaver ignores the call when currentFilename is empty or a save of it is already
     * running.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            long timePassed = System.currentTimeMillis();
            // save the current cache map
            startSaver(currentFilename, cacheMap);
        }
    }

    /**
     * At most one save runs per filename. savingFilename stays set until the saver receiver gets
     * SAVED, CANCELLED or ERROR for it, and a second request for the same file in the meantime is
     * dropped, not queued. An empty filename or a null map does nothing.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        boolean validParams = (filename != null && filename.length() > 0) && (cacheMap != null);
        if (!validParams || filename.equals(savingFilename))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The saver intent carries only the filename, so the map is stored in the static cacheMaps
        // under that name before the service starts. startForegroundService requires the started
        // service to call startForeground promptly on Android 8.0 and later.
        putCacheMap(filename, cacheMap);
        intent.putExtra("com.ixlerel.dev6716.app167948.extra.FILENAME", filename);

        savingFilename = filename;
        // Start the saver service
        ContextCompat.startForegroundService(this, intent);
    }

    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Both stamps are wall-clock milliseconds. lastSaveTime is taken when the SAVED broadcast
     * arrives, not when the save starts. A cancelled or failed save leaves it unchanged, so the
     * next saveIfChanged tries again.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and reused, so content text and progress set on it carry into later builds until
     * overwritten. The channel id "audio_cache" must match the channel created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache");
            notificationBuilder
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * filename must not be null. The previous map is stored and saved under its old name before
     * switchToFile replaces cacheMap and currentFilename, because saveCache reads the cacheMap
     * field. cacheMap is null only after onDestroy; in that case the switch is done without
     * merging.
     */
    public final void setCurrentFile(String filename) {
        if (filename.length() == 0) {
            return;
        }
        if (cacheMap != null) { // have a loaded cache
            if (filename.equals(currentFilename))
                return;
            // save previously loaded map explicitly before switching to the map of new file using the previous filename
            boolean assignedFilename = (currentFilename != null && currentFilename.length() > 0);
            if (assignedFilename) {
                putCacheMap(currentFilename, cacheMap);
                saveCache(currentFilename);
            } else {
                // no previously loaded cache but merge the old one with the potential maps of the new file
                switchToFile(filename, true);
                return;
            }
        }
        // switch without merging the current map into the new one
        switchToFile(filename, false);
    }

    /**
     * One load runs per filename at a time: a request equal to loadingFilename is dropped.
     * loadingFilename is cleared by the loader receiver on CANCELLED, ERROR, FILE_NOT_FOUND, and
     * on LOADED for the current file. An empty or null filename does nothing.
     */
    final void startLoader(@Nullable String filename) {
        boolean validParams = (filename != null && filename.length() > 0) && (!filename.equals(loadingFilename));
        if (!validParams)
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.extra.FILENAME", filename);
        loadingFilename = filename;

        // Start the loader service
        startService(intent);

        if (filename.equals(pendingFilename))
            pendingFilename = "";
    }

    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * ERROR with an empty FILE extra and no ERROR_MESSAGE, for failures not tied to one url.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILE", "");
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastErrorMessage(String url, String errorMessage) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE", errorMessage);
        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILE", url);
        broadcastManager.sendBroadcast(broadcast);
    }

    public final void setProgress(String url, int progress) {
        if (cacheMap != null)
            cacheMap.setProgress(url, progress);
    }

    public final void setProgressStatus(String url, int progress, CacheItem.CacheState status) {
        if (cacheMap != null)
            cacheMap.setProgress(url, progress, status);
    }

    public final void setStatus(String url, CacheItem.CacheState status) {
        if (cacheMap != null)
            cacheMap.setStatus(url, status);
    }

    public final void setDownloaded(String url, boolean downloaded) {
        if (cacheMap != null)
            cacheMap.setDownloaded(url, downloaded);
    }

    /**
     * Downloads the file at the given streamURL into the cache without overwriting and without autoplay.
     *
     * @param streamURL a URL of the file to download.
     * @return true when download is started or the file is already available.
     */
    public final boolean downloadWithDefaults(String streamURL) {
        return download(streamURL, false, false, null);
    }

    /**
     * filename must not be null. Files flagged by markNotFound and the current file are skipped.
     * The loader is started directly, not through startLoader, so loadingFilename is neither
     * checked nor set. Its results are told apart by the MERGE_AND_DELETE extra, and a successful
     * LOADED leads to mergeIntoCache.
     */
    public final void mergeAndDelete(String filename) {
        if (filename.length() > 0) {
            boolean isNotFoundMarked = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null)
                    isNotFoundMarked = prefs.getBoolean("notfound_" + filename, false);
            }
            if (!isNotFoundMarked && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev6716.app167948.extra.FILENAME", filename);
                intent.putExtra("com.ixlerel.dev6716.app167948.extra.MERGE_AND_DELETE", true);
                // Start the loader service
                startService(intent);
            }
        }
    }

    private void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * @param streamURL      a URL of the file to download into the cache.
     * @param overwrite      if true, downloads again even if the file is already cached.
     * @param autoplay       if true, start playback of the downloaded file after download.
     * @param autoPlayIntent optional intent to send for playback when autoplay is true.
     * @return true when download is started or the file is already available.
     */
    public final boolean download(String streamURL, boolean overwrite, boolean autoplay, @Nullable PendingIntent autoPlayIntent) {
        if (isPending(streamURL)) {
            return true; // already started
        }
        // Posted and counted before the argument and cache checks below. A url that is already
        // pending returns above without being counted again.
        startForegroundNotification(getNotificationBuilder().setContentText("").build());

        if (cacheMap == null) {
            releaseForegroundNotification();
            return false;
        }
        if ((streamURL == null) || (streamURL.length() == 0)) {
            releaseForegroundNotification();
            return false;
        }
        // check if file already exists
        if (!overwrite && cacheMap.isCached(streamURL)) { // previously downloaded the same stream already
            String path = cacheMap.getFilePath(streamURL);
            File file = new File(path);
            if (file.exists()) {
                cacheMap.setStatus(streamURL, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(streamURL, path);
                releaseForegroundNotification();
                return true;
            }
        }

        // start downloading
        if (CachePrefs.isCacheEnabled()) {
            // can cache
            cacheMap.setStatus(streamURL, CacheItem.CacheState.QUEUED);
            // first checking if the application's cache directory exists, otherwise create it
            File cacheDir = new File(cacheMap.getDirectory());
            cacheDir.mkdirs();
            // generate the local file name for the url
            String filename = cacheMap.generateFileName(streamURL);
            cacheMap.setFileName(streamURL, filename);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", streamURL);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH", cacheMap.getFilePath(streamURL));
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.ACCEPT_HEADER", "audio/*"); // accept header for audio
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", autoplay);
            // The current filename at request time travels with the download, so the receiver can
            // tell after a file switch whether the result still belongs to the current map.
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUDIO_CACHE_FILENAME", currentFilename);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TIMESTAMP", System.currentTimeMillis());
            if (autoPlayIntent != null)
                intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", autoPlayIntent);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.OVERWRITE", false);
            // list of unacceptable mime types
            ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
            unacceptableMimeTypes.add("text/html");
            intent.putStringArrayListExtra("com.ixlerel.dev6716.app167948.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
            // Start the download service to receive and save the content in background
            startService(intent);

            // put the pending status
            addPendingUrl(streamURL);
            return true;
        }
        releaseForegroundNotification();
        return false;
    }

    /**
     * The set is created lazily and reset to null by the receivers once it empties, so null means
     * no download is pending. Adding a url twice keeps a single entry.
     */
    private void addPendingUrl(String url) {
        if (pendingUrls == null)
            pendingUrls = new ArraySet<String>();
        pendingUrls.add(url);
    }

    /**
     * @param streamURL the stream url of the pending item.
     * @return true if a download started by this service is in progress for the item.
     */
    final boolean isPending(String streamURL) {
        // A null url is never pending, and a null set means nothing is pending.
        return pendingUrls != null && streamURL != null && pendingUrls.contains(streamURL);
    }

    /**
     * Cancels download for the given stream URL if currently downloading or queued.
     *
     * @param streamURL the url of the file to cancel download for.
     */
    public final void cancelDownload(String streamURL) {
        // Only QUEUED or DOWNLOADING items are cancelled; other states are ignored. Pending and
        // counter bookkeeping happens later, when the downloader answers with a CANCELLED
        // broadcast.
        if ((cacheMap == null) || (streamURL == null) || (streamURL.length() == 0))
            return;

        final CacheItem.CacheState state = cacheMap.getStatus(streamURL);
        final boolean isQueued = state == CacheItem.CacheState.QUEUED;
        final boolean isDownloading = state == CacheItem.CacheState.DOWNLOADING;

        if (isQueued || isDownloading) {
            // create an intent to stop download, but it doesn't force the service to stop so it can still be used again
            final Intent stopIntent = new Intent("com.ixlerel.dev6716.app167948.FileDownloader.action.CANCEL", null, getApplicationContext(),
                    FileDownloader.class);
            stopIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", streamURL);
            stopIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TIMESTAMP", System.currentTimeMillis());
            stopIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUDIO_CACHE_FILENAME", currentFilename);
            startService(stopIntent);
        }
    }

    /**
     * Deletes the cached file of the given stream URL.
     *
     * @param streamURL the stream url of the item to delete.
     * @return true if delete request is initiated and cache is used.
     */
    public final boolean deleteCached(final String streamURL) {
        // Returns true whenever the item is cached, even when its path is empty and nothing is
        // done. A cached item whose file is already gone is reset at once without a DELETED
        // broadcast. Otherwise the reset and the broadcast happen in the deleter callback.
        if (cacheMap == null)
            return false;
        if ((streamURL == null) || (streamURL.length() == 0))
            return false;
        if (!CachePrefs.isCacheEnabled())
            return false;
        if (cacheMap.isCached(streamURL)) // have previously created download request for the same streamed URI
        {
            final String path = cacheMap.getFilePath(streamURL);
            if (path != null && path.length() > 0) {
                final File file = new File(path);
                if (file.exists()) {
                    FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteCallback() {
                        @Override
                        public final void onDeleted(boolean success) {
                            if (success) {
                                // notify listeners about deleted item
                                cacheMap.setDownloaded(streamURL, false);
                                cacheMap.setStatus(streamURL, CacheItem.CacheState.READY);
                                broadcastDeleted(streamURL, path);
                            } else {
                                // notify listeners about error on deletion
                                broadcastErrorMessage(streamURL, getString(R.string.unable_to_delete_file, path));
                            }

                        }

                    });
                    deleter.execute(path);
                } else {
                    cacheMap.setDownloaded(streamURL, false);
                    cacheMap.setStatus(streamURL, CacheItem.CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the directory of the cached files.
     *
     * @return cache directory path or an empty string if there is no cache map.
     */
    public final String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    /**
     * Gets stored local file location for the given track URL.
     *
     * @param streamURL the URL of the requested file.
     * @return Local file path for the given track URL or an empty string if there is no cache map.
     */
    public final String getFilePath(String streamURL) {
        return cacheMap != null ? cacheMap.getFilePath(streamURL) : "";
    }

    /**
     * Returns the cache key kept for the given streamURL.
     *
     * @param streamURL the URL of the requested file.
     * @return cache key for the given streamURL, or an empty string if there is no cache map.
     */
    public final String getCacheKey(String streamURL) {
        return cacheMap != null ? cacheMap.getCacheKey(streamURL) : "";
    }

    /**
     * Whether file for this stream URL exists in local cache.
     *
     * @param streamURL the url of requested file to check.
     * @return true if file exists in local cache for this stream URL.
     */
    public final boolean isCached(String streamURL) {
        return cacheMap != null ? cacheMap.isCached(streamURL) : false;
    }

    /**
     * Whether there is a cached item for this stream URL.
     * does not indicate if it is really saved or in progress of saving.
     *
     * @param streamURL the url of requested file to check.
     * @return true if cache item exists for this stream URL.
     */
    public final boolean hasItem(String streamURL) {
        return cacheMap != null ? cacheMap.hasItem(streamURL) : false;
    }

    /* local broadcast receiver for the service */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Handles downloader results. Each action block is independent, and a null or empty
         * FROM_URI ends the whole call.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.AUDIO_CACHE_FILENAME");
            // current is true when the result belongs to the cache file that was current when the
            // download was requested, since download() puts currentFilename into
            // AUDIO_CACHE_FILENAME. Results for other files are still applied when the present map
            // has an item for the url.
            final boolean current = filename != null && filename.equals(currentFilename);
            if ("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
                if ((url == null) || (url.length() == 0))
                    return;
                // cacheMap is non-null in every handler here. It is set before this receiver is
                // registered in onCreate, and onDestroy unregisters the receiver before clearing
                // it.
                if (current || cacheMap.hasItem(url)) {
                    String path = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH");
                    cacheMap.setStatus(url, CacheItem.CacheState.DOWNLOADING);
                    addPendingUrl(url);
                    // notify listeners about this downloading item
                    broadcastDownloading(url, path);
                }
            }
            if ("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
                if ((url == null) || (url.length() == 0))
                    return;
                if (current || cacheMap.hasItem(url)) {
                    // mark as fully downloaded
                    String path = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH");
                    cacheMap.setDownloaded(url, true);
                    cacheMap.setStatus(url, CacheItem.CacheState.DOWNLOADED);
                    boolean decrement = false;
                    final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                    // The autoplay intent is sent as soon as the file is marked downloaded; a
                    // cancelled PendingIntent is skipped.
                    if (autoplay) {
                        PendingIntent autoplayPendingIntent = intent
                                .getParcelableExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT");
                        if (autoplayPendingIntent != null) {
                            try {
                                autoplayPendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    // Only downloads this instance is tracking lower activeDownloads. Results for
                    // requests it never counted leave the foreground counter alone.
                    if (current || isPending(url)) {
                        decrement = true;
                    }

                    if (pendingUrls != null) {
                        pendingUrls.remove(url);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }

                    // notify listeners about this downloaded item
                    broadcastDownloaded(url, path);

                    // When the last tracked download ends, pending changes are saved and the
                    // foreground notification is removed. The clamp to zero keeps extra
                    // completions from driving the count negative.
                    if (decrement) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // A result for another cache file is handed to AudioCacheUpdater, which records it
                // in that file. All the downloader extras are copied, including AUTOPLAY and
                // AUTOPLAY_INTENT, which the updater receiver reads from its SAVED broadcast. If
                // the present map also has the url, both the local map and the updater are
                // updated.
                if (!current) { // not a current filename, need to send that to updater
                    String path = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH");
                    if (filename != null && !filename.isEmpty() && url != null && !url.isEmpty() && path != null && !path.isEmpty()) {
                        Intent updater = new Intent("com.ixlerel.dev6716.app167948.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(),
                                AudioCacheUpdater.class);
                        if (intent != null) {
                            updater.putExtras(intent.getExtras());
                        }
                        updater.putExtra("com.ixlerel.dev6716.app167948.extra.AUDIO_CACHE_FILENAME", filename);
                        updater.putExtra("com.ixlerel.dev6716.app167948.extra.KEY", url);
                        updater.putExtra("com.ixlerel.dev6716.app167948.extra.PATH", path);
                        // let the updater mark the item as downloaded in its cache file
                        ContextCompat.startForegroundService(AudioCacheService.this, updater);
                    }

                }
            }
            if ("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
                if ((url == null) || (url.length() == 0))
                    return;
                if (current || cacheMap.hasItem(url)) {
                    long currentSize = intent.getLongExtra("com.ixlerel.dev6716.app167948.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev6716.app167948.extra.TOTAL_BYTES", 0);
                    String path = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH");
                    String filenameMessage = "";
                    if (path != null) {
                        filenameMessage = path;
                        // Only the last path segment is shown, e.g. "/sdcard/cache/track.mp3"
                        // gives "track.mp3". A backslash is tried only when the path has no slash.
                        int sepIndex = filenameMessage.lastIndexOf('/');
                        if (sepIndex < 0)
                            sepIndex = filenameMessage.lastIndexOf('\\');
                        if (sepIndex >= 0)
                            filenameMessage = filenameMessage.substring(sepIndex + 1);
                    }
                    // Reusing the foreground notification id updates the notification started in
                    // download() instead of adding a second one. When TOTAL_BYTES is missing, both
                    // values are 0, and setProgress(0, 0, false) shows no progress bar.
                    Notification notification = getNotificationBuilder().setContentText(filenameMessage).setProgress((int) totalBytes, (int) currentSize, false).build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            if ("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
                if ((url == null) || (url.length() == 0))
                    return;
                if (current || cacheMap.hasItem(url)) {
                    cacheMap.setStatus(url, CacheItem.CacheState.CANCELLED);
                    if (current || isPending(url)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(url);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            if ("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
                if ((url == null) || (url.length() == 0))
                    return;
                if (current || cacheMap.hasItem(url)) {
                    cacheMap.setStatus(url, CacheItem.CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                    // A non-empty downloader message is forwarded in the FILE extra. Otherwise a
                    // generic ERROR with an empty FILE is sent.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILE", errorMessage);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        // notify listeners about this item
                        broadcastError();
                    }
                    if (current || isPending(url)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(url);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }

        private void broadcastDownloading(String fromUri, String toPath) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.DOWNLOADING");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", fromUri);
            broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.TO_PATH", toPath);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * Reacts only to results for savingFilename; results for any other file are ignored. Clearing
     * savingFilename on every outcome lets the next save of the same file start.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename))
                {
                    // Only a successful save moves lastSaveTime, so changes stay marked unsaved
                    // after a cancelled or failed save.
                    lastSaveTime = System.currentTimeMillis();
                    // notify listeners about saved cache
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev6716.app167948.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.ixlerel.dev6716.app167948.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                    savingFilename = "";
                    // start loading a new pending file if there is one
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    // start loading a new pending file if there is one
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    // start loading a new pending file if there is one
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Load results with MERGE_AND_DELETE belong to mergeAndDelete and never touch loadingFilename;
     * all others belong to startLoader. A plain LOADED for a file that is no longer current is
     * ignored.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if ((filename == null) || (filename.length() == 0))
                    return;
                if (intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.MERGE_AND_DELETE", false)) {
                    if (mergeIntoCache(filename)) {
                        // Stamped as changed so the merged items are written under the current
                        // filename on the next saveIfChanged.
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                    }

                } else if (filename.equals(currentFilename)) {
                    // merge this currentFilename cache with the parsed one
                    switchToFile(filename, true);
                    if (filename.equals(pendingFilename))
                        pendingFilename = "";
                    lastChangeTime = System.currentTimeMillis();
                    // notify listeners about loaded cache
                    broadcastLoaded(filename);
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    // notify listeners about cancelled load
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if (intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.MERGE_AND_DELETE", false)) {
                    // A missing donor file is flagged so later mergeAndDelete calls skip it. An
                    // ERROR during a merge is ignored below, which leaves the file unflagged so it
                    // can be tried again.
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        // notify listeners about error on load
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
                if (!intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        // notify listeners about error on load
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that finished while their cache file was not
     * current. The autoplay intent and the DOWNLOADED broadcast go out whether or not the url is
     * pending here; only pending urls lower activeDownloads.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.KEY");
                if ((url == null) || (url.length() == 0))
                    return;
                String path = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.PATH");

                final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);

                if (autoplay) {
                    PendingIntent autoplayPendingIntent = intent
                            .getParcelableExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT");
                    if (autoplayPendingIntent != null) {
                        try {
                            autoplayPendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }
                if (isPending(url)) {
                    // update status for the pending item
                    if (pendingUrls != null) {
                        pendingUrls.remove(url);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    // notify listeners about this downloaded item
                    broadcastDownloaded(url, path);
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    // notify listeners about this downloaded item
                    broadcastDownloaded(url, path);
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.KEY");
                if ((url == null) || (url.length() == 0))
                    return;
                if (isPending(url)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(url);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.KEY");
                if ((url == null) || (url.length() == 0))
                    return;
                if (isPending(url)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(url);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Gets cache item object for the given uri.
     *
     * @param streamURL the URL of the requested file.
     * @return cache item if there is a cache map, otherwise an empty item.
     */
    public final CacheItem getCacheItem(String streamURL) {
        return cacheMap != null ? cacheMap.getItem(streamURL) : CacheItem.empty();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wrapping this service is returned on every bind.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // local broadcasts within the app
        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android 8.0 and later notifications need a channel. This one matches the id used by
        // getNotificationBuilder and stays quiet: low importance, hidden on the lock screen, no
        // badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel audioCacheNotificationChannel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            audioCacheNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            audioCacheNotificationChannel.setShowBadge(false);
            audioCacheNotificationChannel.enableLights(false);
            audioCacheNotificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(audioCacheNotificationChannel);
        }

        // make sure there is a cache map
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY)
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapListener);
        // The status listener is attached here rather than in the constructor. The guard above
        // keeps it off the shared static EMPTY map.
        cacheMap.statusListener = statusListener;

        // Each receiver is registered at most once per instance; onDestroy unregisters it and
        // resets the field.
        if (downloaderBroadcastReceiver == null) {
            // broadcasts
            IntentFilter broadcastFilter;
            // downloader local broadcasts
            broadcastFilter = new IntentFilter("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.DOWNLOADED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.DOWNLOADING");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.PROGRESS");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.FileDownloader.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderBroadcastReceiver = new FileDownloaderReceiver();
            if (downloaderBroadcastReceiver != null) {
                broadcastManager.registerReceiver(downloaderBroadcastReceiver, broadcastFilter);
            }
        }

        // saver local broadcasts
        if (saverReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.SAVED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.CANCELLED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, broadcastFilter);
                savingFilename = "";
            }
        }

        // loader local broadcasts
        if (loaderReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.LOADED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, broadcastFilter);
                loadingFilename = "";
            }
        }


        // updater local broadcasts
        if (updaterReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.SAVED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.CANCELLED");
            broadcastFilter.addAction("com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, broadcastFilter);
            }
        }

    }

    /**
     * Invoked when the service is destroyed.
     * Unregisters the receivers and saves any pending changes.
     */
    @Override
    public void onDestroy() {
        // downloader local broadcasts
        if (downloaderBroadcastReceiver != null) {
            // Receivers are unregistered before cacheMap is cleared below, because their handlers
            // use cacheMap without a null check. The save must come after this but before cacheMap
            // is released. startSaver needs the map and stores it in the static cacheMaps under
            // its filename, and that map outlives this instance.
            broadcastManager.unregisterReceiver(downloaderBroadcastReceiver);
            downloaderBroadcastReceiver = null;
        }
        // saver local broadcasts
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        // loader local broadcasts
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        // updater local broadcasts
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // save pending changes if there are any
        saveIfChanged();

        // release
        if (cacheMap != null) // unbind listeners from the in-memory instance that can be reused
        {
            // The map object can stay in the static cacheMaps after this service is gone. Leaving
            // these listeners attached would let it keep calling into the destroyed service and
            // its broadcast manager.
            cacheMap.statusListener = null;
            cacheMap.mapListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SAVE_CACHE and LOAD_CACHE fall back to currentFilename when FILENAME is missing or
        // empty. If that is empty too, startSaver and startLoader ignore the request. DOWNLOAD and
        // DELETE results are not returned to the caller.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev6716.app167948.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev6716.app167948.AudioCache.action.SAVE_CACHE")) {
            // save this current cache
            String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0)
                    filename = currentFilename;
            }

            // Without ONLY_IF_CHANGED the map is saved unconditionally. With it, the map is saved
            // only when a change is newer than the last completed save.
            if (!intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.ONLY_IF_CHANGED", false)
                    || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals("com.ixlerel.dev6716.app167948.AudioCache.action.LOAD_CACHE")) {
            // start loading cached filename
            String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0)
                    filename = currentFilename;
            }

            startLoader(filename);
        } else if (action.equals("com.ixlerel.dev6716.app167948.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD")) {
            // download the given url into the cache
            String fromUri = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT");
            download(fromUri, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE")) {
            // delete the cached file of the given url
            String fromUri = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI");
            deleteCached(fromUri);

        }

        // do not recreate service automatically if it was destroyed by the system for some reason
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // allows the system to call onRebind(Intent) later whenever new clients connect to the service
        return true;
    }

}
