/*
 * Writes a cache map from memory to disk on the IntentService worker thread and replies by local
 * broadcast. It also holds two helpers that the other cache workers share: one puts a service in
 * the foreground with its notification, and the other copies a request's extras onto the reply.
 * onCreate calls startForeground before any intent is handled.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService holds in memory under FILENAME to that file in
 * the app's files directory, and answers AudioCacheSaver.broadcast.SAVED, or ERROR, with the
 * request's extras. AudioCacheService starts it as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Puts a started foreground service in the foreground at once, as Android 8.0 and later
     * require, with a notification on AudioCacheService's channel.
     */
    static void startForeground(Service service, int id) {
        // NotificationCompat ignores the channel id below Android 8.0.
        service.startForeground(id, new NotificationCompat.Builder(service, "audio_cache")
                .setContentTitle(service.getString(R.string.saving_audio_cache))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build());
    }

    /**
     * Sends the answer with the extras of the request.
     */
    static void broadcast(Service service, String action, Intent request) {
        Intent broadcast = new Intent(action);
        // An intent matches a filter only if the filter lists every category of the intent, so
        // receivers must register with CATEGORY_DEFAULT.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // All the request's extras are copied, so the receiver can tell which file and request
        // this reply answers.
        broadcast.putExtras(request);
        LocalBroadcastManager.getInstance(service).sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each worker passes its own notification id, so the saver and the updater do not share a
        // notification.
        startForeground(this, R.id.audio_cache_saver_notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.FILENAME");
        // A file is written only when the service still has a map registered under this name;
        // without one the reply is ERROR.
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String action = "com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.ERROR";
        if (map != null) {
            try {
                // write holds the map's lock, so changes from the service wait until the file has
                // been written.
                map.write(getFileStreamPath(filename));
                action = "com.ixlerel.dev6716.app167948.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        broadcast(this, action, intent);
    }
}
