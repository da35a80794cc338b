/*
 * Owns one MediaPlayer at a time. Start commands and the player's callbacks both drive it. play
 * builds a new player, picks an asset, a cached file or the network as the source, and prepares it
 * asynchronously; onPrepared starts it, onCompletion moves through the playlist, and onError stops
 * and reports. Every state change goes through setState, so each one sends a STATE_CHANGED
 * broadcast. A play request for a list the service does not hold waits in the pending fields until
 * a playlist manager calls the static onPlaylistLoaded or onPlaylistExpanded; these reach the
 * running service through instance and run on the main thread.
 */
package com.ixlerel.dev6716.app167948;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer. The screens bind to it (action
 * P.audio.action.START) to hand over their playlist and read the state, and start it with the
 * play, pause, stop, previous and next actions, so playback goes on after a screen unbinds. What
 * happens goes out as local broadcasts with category DEFAULT: STATE_CHANGED, TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED and ERROR. At the end of a track it moves on with
 * Playlist.next, which follows the repeat mode; a shuffled list is already in its shuffled order.
 * <p>
 * A web track that the audio cache holds downloaded plays from its local file. "Download and
 * play" reaches the service through a PendingIntent that the cache service sends once the file
 * is there: a play action that names the playlist (PLAYLIST_ID) and carries a PendingIntent to
 * its manager's LOAD (PLAYLIST_LOAD_INTENT). When the service holds another list, it sends that
 * load and plays the track once the manager hands the list over through onPlaylistLoaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    private static final String PREFIX = "com.ixlerel.dev6716.app167948.";

    /**
     * The running service, for the statics that the playlist managers call on their own threads.
     */
    private static volatile AudioService instance;

    /**
     * Where a track starts once prepared, in ms, when auto resume is on.
     */
    public int startPosition;
    private boolean autoResume;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    private boolean streaming;
    /**
     * A play request that waits for its playlist to be loaded: the list's id, the track index and
     * the PendingIntent that loads the list.
     */
    private String pendingPlaylistId;
    private int pendingIndex;
    private PendingIntent pendingLoadIntent;
    /**
     * Bound to the main looper, so work that manager threads post runs on the same thread as the
     * start commands and player callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;

    /**
     * Called by a playlist manager when it has loaded a list; plays the request that waits for it.
     */
    static void onPlaylistLoaded(Playlist loaded) {
        onManagerResult(loaded, true);
    }

    /**
     * Called by a playlist manager when it has expanded a list, with the list it started from. A
     * request that waits for that list asks for the load again: the manager saves the expanded
     * list before it takes the next intent, so this load delivers it.
     */
    static void onPlaylistExpanded(Playlist source) {
        onManagerResult(source, false);
    }

    /**
     * Hands a manager's result, which comes on the manager's thread, to the main thread.
     */
    private static void onManagerResult(final Playlist list, final boolean loaded) {
        // instance is read once into a local. With no running service, the manager's result is
        // dropped.
        final AudioService service = instance;
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results for any list other than the awaited one are ignored. A load clears
                    // pendingPlaylistId, so a second result for the same list does nothing.
                    if (list == null || list.id == null || !list.id.equals(service.pendingPlaylistId)) {
                        return;
                    }
                    if (loaded) {
                        service.pendingPlaylistId = null;
                        // The loaded list replaces whatever list the service held before play
                        // reads it.
                        service.playlist = list;
                        service.play(service.pendingIndex);
                    } else {
                        // An expanded list sends the load once more; the pending fields stay set
                        // until that load arrives.
                        service.sendPendingLoad();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        // Cleared in onDestroy only if it still points to this object.
        instance = this;
    }

    @Override
    public void onDestroy() {
        release();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            // -1 means no index was given: play resumes the current track, or starts the first
            // one.
            int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(PREFIX + "extra.PLAYLIST_ID");
            // A play with no PLAYLIST_ID, or for the list already held, plays at once. Any other
            // id parks the request and asks the list's manager to load it.
            if (playlistId != null && (this.playlist == null || !playlistId.equals(this.playlist.id))) {
                this.pendingPlaylistId = playlistId;
                this.pendingIndex = index;
                // The PendingIntent is kept, so the load can be sent again when the manager
                // reports an expanded list.
                this.pendingLoadIntent = intent.getParcelableExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT");
                sendPendingLoad();
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            // Pause has an effect only while Playing; a track still Preparing is not paused.
            if (this.state == PlaybackState.Playing) {
                this.player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action)) {
            if (this.playlist != null) {
                // Playlist.previous picks the new index. If that lands on the paused track, play
                // resumes it instead of starting it over.
                this.playlist.previous();
                play(this.playlist.getCurrentIndex());
            }
        } else if (getNextAction().equals(action)) {
            // next returns false when the repeat mode gives no further track, and then nothing
            // changes.
            if (this.playlist != null && this.playlist.next(Playlist.AdvanceReason.MANUAL)) {
                play(this.playlist.getCurrentIndex());
            }
        }
        // START_NOT_STICKY means the system does not restart a killed service just to hand it a
        // null intent.
        return START_NOT_STICKY;
    }

    String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    String getPreviousAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }

    String getNextAction() {
        return PREFIX + "audio.action.NEXT";
    }

    Playlist getPlaylist() {
        return this.playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Whether a track starts at startPosition rather than at its beginning.
     */
    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    PlaybackState getState() {
        return this.state;
    }

    AudioItem getCurrentItem() {
        return this.currentItem;
    }

    /**
     * The title of the current track, its uri when it has none, or "" with no track.
     */
    String getNowPlayingText() {
        if (this.currentItem == null) {
            return "";
        }
        String title = this.currentItem.title;
        // Example: a track with title "" and uri "a.mp3" gives "a.mp3".
        return title != null && title.length() > 0 ? title : this.currentItem.uri;
    }

    boolean isPlaying() {
        return this.state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return this.state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return this.state == PlaybackState.Stopped;
    }

    /**
     * The current track comes over the network: a live stream, or a web track that the cache does
     * not hold.
     */
    boolean isStreaming() {
        return this.streaming;
    }

    /**
     * A track is prepared: playing or paused.
     */
    boolean hasTrack() {
        return this.state == PlaybackState.Playing || this.state == PlaybackState.Paused;
    }

    /**
     * In ms; -1 without a prepared track.
     */
    int getCurrentPosition() {
        // The player is only read while Playing or Paused; Preparing and Stopped give -1.
        return hasTrack() ? this.player.getCurrentPosition() : -1;
    }

    /**
     * In ms; -1 without a prepared track or when unknown, as for a live stream.
     */
    int getDuration() {
        return hasTrack() ? this.player.getDuration() : -1;
    }

    void seekTo(int millis) {
        if (hasTrack()) {
            this.player.seekTo(millis);
            // The broadcast carries the requested position and goes out at once, not after the
            // seek has completed.
            broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", millis));
        }
    }

    Playlist.RepeatMode getRepeatMode() {
        // Without a playlist the modes read as OFF and SEQUENTIAL, and setRepeatMode does nothing.
        return this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    Playlist.ShuffleMode getShuffleMode() {
        return this.playlist != null ? this.playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (this.playlist != null) {
            // The mode is stored on the playlist, so a newly set list brings its own mode.
            this.playlist.repeatMode = repeatMode;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // While autoResume is on, startPosition applies to every prepared track; onCompletion sets
        // it to 0 before moving on, so the next track starts at its beginning.
        if (this.autoResume && this.startPosition > 0) {
            mediaPlayer.seekTo(this.startPosition);
        }
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Playlist.next with COMPLETED chooses by the repeat mode. false ends playback through
        // stop.
        if (this.playlist != null && this.playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            this.startPosition = 0;
            play(this.playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Plays track index of the list, or its current track for -1 (the first when none is
     * current). A paused track asked for again resumes.
     */
    private void play(int index) {
        if (this.playlist == null) {
            return;
        }
        if (index != -1) {
            // An explicit index becomes the list's current index before the item is read.
            this.playlist.setCurrentIndex(index);
        } else if (this.playlist.getCurrentIndex() == -1) {
            this.playlist.next(Playlist.AdvanceReason.MANUAL);
        }
        AudioItem item = this.playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // Only a paused player resumes. A track that is already playing, asked for again, gets a
        // new player and starts over.
        if (this.state == PlaybackState.Paused && item.isSameAs(this.currentItem)) {
            this.player.start();
            setState(PlaybackState.Playing);
            return;
        }
        // release clears streaming, so only the non-asset branch below can set it again.
        release();
        this.currentItem = item;
        this.player = new MediaPlayer();
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        // Both broadcasts go out before the source is set, so a source that fails sends
        // TRACK_CHANGED and then ERROR.
        broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
        broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
        try {
            if (item.isAsset()) {
                // Assets are opened relative to the playlist's folder: folder "music" and uri
                // "a.mp3" give "music/a.mp3".
                AssetFileDescriptor descriptor = getAssets().openFd(this.playlist.folder + "/" + item.uri);
                this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor is closed once the player has taken its data source.
                descriptor.close();
            } else {
                String cachedPath = getCachedPath(item);
                // A file track never counts as streaming; a web track does unless its cached file
                // exists.
                this.streaming = cachedPath == null && item.type.isWeb();
                this.player.setDataSource(cachedPath != null ? cachedPath : item.uri);
            }
            // Preparing is broadcast before prepareAsync; onPrepared later moves the state to
            // Playing.
            setState(PlaybackState.Preparing);
            this.player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while opening or setting the source stops playback and sends an ERROR
            // that names the track.
            fail();
        }
    }

    /**
     * The local file of a downloadable track that the audio cache holds downloaded, or null. The
     * cache service keeps the map of its current cache file, "audio_cache.dat" on every screen,
     * in its static registry.
     */
    private static String getCachedPath(AudioItem item) {
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap("audio_cache.dat");
        // Only downloadable web tracks are looked up, so live streams always play from the
        // network.
        if (item.isDownloadable() && cacheMap != null && cacheMap.isCached(item.uri)) {
            File file = new File(cacheMap.getFilePath(item.uri));
            // isCached goes by the map's downloaded flag only, so the file's existence is checked
            // here; a missing file makes play use the url.
            if (file.exists()) {
                return file.getPath();
            }
        }
        return null;
    }

    private void sendPendingLoad() {
        try {
            this.pendingLoadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent drops the wait, so later manager results for that list are
            // ignored.
            this.pendingPlaylistId = null;
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
    }

    /**
     * Stops and tells the screens that the current track could not be played.
     */
    private void fail() {
        stop();
        // stop runs first, but currentItem is kept, so getNowPlayingText still names the track in
        // the message.
        broadcast(new Intent(PREFIX + "broadcast.ERROR")
                .putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.unable_to_play_track, getNowPlayingText())));
    }

    private void release() {
        if (this.player != null) {
            // The field is set to null after release, so a second release does nothing.
            this.player.release();
            this.player = null;
        }
        this.streaming = false;
    }

    private void setState(PlaybackState state) {
        this.state = state;
        broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", PlayerType.STREAM.ordinal()));
    }

    private void broadcast(Intent intent) {
        // Receivers' filters must list CATEGORY_DEFAULT to match, because an intent's categories
        // all have to be in the filter.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        this.broadcastManager.sendBroadcast(intent);
    }
}
