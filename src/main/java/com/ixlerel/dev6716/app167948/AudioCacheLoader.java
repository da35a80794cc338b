/*
 * Loads one saved cache file into AudioCacheService's registry, on the IntentService worker
 * thread. The reply starts as FILE_NOT_FOUND and becomes LOADED only after the map is registered;
 * a read or parse failure becomes ERROR. AudioCacheSaver.broadcast sends the reply and copies the
 * request's extras onto it.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache file FILENAME from the app's files directory, hands the map to
 * AudioCacheService.putCacheMap under that name, then answers AudioCacheLoader.broadcast.LOADED,
 * FILE_NOT_FOUND or ERROR with the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
        File file = getFileStreamPath(filename);
        String action = "com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        if (file.exists()) {
            try {
                // putCacheMap is reached only after read has parsed the whole file, so a broken
                // file registers nothing and leaves any earlier map under that name in place.
                AudioCacheService.putCacheMap(filename, AudioCacheMap.read(file));
                action = "com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.LOADED";
            } catch (IOException e) {
                e.printStackTrace();
                action = "com.ixlerel.dev6716.app167948.AudioCacheLoader.broadcast.ERROR";
            }
        }
        AudioCacheSaver.broadcast(this, action, intent);
    }
}
