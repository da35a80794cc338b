/*
 * Runs as an IntentService that loads, expands and saves one shared playlist on its worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action.
 * LOAD reads a file through a PlaylistStore into the static currentPlaylist. EXPAND builds a
 * larger playlist from string-array resources and the current one, then replaces it and can save
 * it. SAVE writes currentPlaylist to a file. Every status change goes through setStatus, which
 * commits it to shared preferences so the static is… helpers can query it from any ContextWrapper;
 * CANCEL is caught in onStartCommand on the main thread.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Audioplayer_1581484385_676bbeee3e_PlaylistManager extends IntentService {

    // Prefix of this service's actions and broadcasts.
    private static final String PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_676bbeee3e.PlaylistManager.";

    // Prefix of this service's intent extras.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";

    /**
     * Name of the shared preferences file that holds the last status; saveStatus writes it and
     * readStatus reads it, so the state set on the worker thread is visible to other components.
     */
    private static final String SP_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_676bbeee3e.PlaylistManager";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";

    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this process
     * get them.
     */
    private static final String BR_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String BR_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String BR_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String BR_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String BR_ERROR = PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * When this extra is absent, onHandleIntent uses 86400000 ms (24 × 60 × 60 × 1000, one day); a
     * value of 0 or less turns the staleness check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    // Shared preferences key of the last status.
    private static final String KEY_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while the worker
     * replaces it; loading and saving both reuse this field.
     */
    private volatile Playlist.PlaylistStore loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last status, sent as EXTRA_STATUS by broadcastError and
     * broadcastPlaylistNotLoaded.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL intent and never cleared in this class, so later LOAD or EXPAND
     * requests handled by the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * Static, so it outlives service instances; EXPAND and SAVE work on it, and a successful load
     * or expand replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * No component is set, so LocalBroadcastManager matches receivers by action and the default
     * category only.
     */
    private static Intent createIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * The max age of 0 makes loadPlaylist skip the staleness check, so a readable file is accepted
     * whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484385_676bbeee3e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist from the given file.
     * @return the playlist, or null if it is stale, missing or could not be read
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistStore();
        if (loader != null) {
            try {
                // Taken before the read, so the time spent loading does not add to the computed
                // age.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // If the store was cancelled, nothing is read and the status stays LOADING; the
                // caller then checks for cancellation. A failed store gives ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: maxAge 86400000 and a timestamp 90000000 ms before now gives age
                    // 90000000, which is over the limit, so the status is STALE and null is
                    // returned; a timestamp in the future gives a negative age and is stale too.
                    final long ageMillis = now - loader.timestamp;
                    final boolean isStale = ageMillis < 0L
                            || ageMillis > maxAgeMilliseconds;
                    if (maxAgeMilliseconds > 0L && isStale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Called on the worker thread, before onHandleIntent stores the playlist
                        // as current and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass; the caller then sends
                // BR_PLAYLIST_NOT_LOADED carrying NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been saved yet; valueOf throws IllegalArgumentException if
     * the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences savedValues = context.getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (savedValues != null && savedValues.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(savedValues.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * @return the prefix of this service's actions and broadcasts.
     */
    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1581484385_676bbeee3e_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        // Empty or missing input ends as ERROR_SAVING; broadcastError leaves out a null file name.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces any store left over from a load, so onDestroy and onStartCommand now act on
        // this save store instead.
        loader = new Playlist.PlaylistStore(playlist);
        if (loader == null) return;
        try {
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Each transition is persisted immediately, so isLoadingOrExpanding and the like see it while
     * the work is still running.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = createIntent(BR_PLAYLIST_SAVED);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
        Intent intent = createIntent(BR_PLAYLIST_LOADED);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent intent = createIntent(BR_PLAYLIST_NOT_LOADED);
        // The status names why nothing was loaded, for example STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = createIntent(BR_PLAYLIST_EXPANDED);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences savedValues = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (savedValues != null) {
            SharedPreferences.Editor editor = savedValues.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, which is acceptable here because setStatus is
                // called from the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = createIntent(BR_ERROR);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1581484385_676bbeee3e_PlaylistManager() {
        super("Audioplayer_1581484385_676bbeee3e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting the store state to CANCELLED stops a pending or running load; this is skipped
        // while SAVING so a write is not cut short.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the file name is checked, so even a rejected request
            // passes through LOADING and then ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

            // loadPlaylist leaves the status at LOADING when the store was cancelled, so this
            // check assigns the final status; any of the three signals discards a playlist that
            // was already read.
            if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            if (playlist != null) {
                setCurrentPlaylist(playlist);
                broadcastPlaylistLoaded(fileName, playlist);
            } else {
                broadcastPlaylistNotLoaded(fileName);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist original = getCurrentPlaylist();
            if (original == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String id = original.id;
            // Callers must supply all four array ids; a missing extra gives 0, which is not a
            // resource id that getStringArray can resolve.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // An empty file name turns saving off; a null one passes this test, and savePlaylist
            // then rejects it with ERROR_SAVING.
            final boolean save = !"".equals(fileName)
                    ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                    : false;
            Playlist extended = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, original.id);
                return;
            } else if (original != null) {
                final Resources resources = getResources();
                if (resources != null) {
                    // The expander keeps the original id and title, and the remaining metadata is
                    // copied before expanding.
                    expander = new Playlist.PlaylistExpander(original.id, original.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypesStrings = resources.getStringArray(trackTypesResId);
                        expander.description = original.description;
                        expander.author = original.author;
                        expander.category = original.category;
                        expander.imageUrl = original.imageUrl;
                        extended = expander.expand(files, titles, descriptions, trackTypesStrings).build();
                    }
                }
            }
            // Checked after expand returns, because onStartCommand can cancel the expander from
            // the main thread while it runs.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
                return;
            }
            if (extended != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is passed the original playlist, before currentPlaylist is replaced
                // by the expanded one.
                AudioService.onPlaylistExpanded(original);
                setCurrentPlaylist(extended);
                broadcastPlaylistExpanded(extended);
                // Saving follows the broadcast, so the status moves from EXPANDED to SAVING and
                // then to SAVED or ERROR_SAVING.
                if (save) savePlaylist(extended, fileName);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever is current; when no playlist has been loaded or set, savePlaylist
            // ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = getCurrentPlaylist();
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, fileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the store or
        // expander while the worker is busy; the intent still goes to super and later reaches
        // onHandleIntent, which does nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
