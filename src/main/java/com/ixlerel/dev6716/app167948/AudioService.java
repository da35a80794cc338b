package com.ixlerel.dev6716.app167948;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a playlist with MediaPlayer.
 */
public class AudioService extends Service {

    enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    static void onPlaylistLoaded(Playlist playlist) {}

    static void onPlaylistExpanded(Playlist playlist) {}

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }
}
