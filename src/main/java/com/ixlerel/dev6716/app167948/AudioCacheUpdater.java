/*
 * Applies one finished download to a cache file that is not the current one. It uses the
 * registered map, or else the file, or else a new empty map. It sets the item's file name,
 * downloaded flag and DOWNLOADED state, then writes the map back to the file. The reply goes out
 * through AudioCacheSaver.broadcast.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Records a download that ended while its cache file was not AudioCacheService's current one
 * (action SET_DOWNLOADED): marks item KEY downloaded at PATH in cache file AUDIO_CACHE_FILENAME,
 * the map in memory or else the file, saves the file, and answers
 * AudioCacheUpdater.broadcast.SAVED, or ERROR, with the request's extras. AudioCacheService
 * starts it as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForeground(this, R.id.audio_cache_updater_notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.AUDIO_CACHE_FILENAME");
        String url = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.PATH");
        File file = getFileStreamPath(filename);
        String action = "com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.SAVED";
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                // When the file does not exist yet, a new map is made, so the first download for a
                // cache file also creates that file.
                map = file.exists() ? AudioCacheMap.read(file)
                        : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            }
            // Only the file's name is kept. getFilePath later joins it to the cache directory, so
            // PATH has to lie in that directory for the item to be found.
            map.setFileName(url, new File(path).getName());
            map.setDownloaded(url, true);
            // setStatus tells the statusListener of a registered map; a map made by read has no
            // listener.
            map.setStatus(url, CacheItem.CacheState.DOWNLOADED);
            map.write(file);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write failure turns the reply into ERROR. A registered map may already
            // hold the new values by then.
            action = "com.ixlerel.dev6716.app167948.AudioCacheUpdater.broadcast.ERROR";
        }
        AudioCacheSaver.broadcast(this, action, intent);
    }
}
