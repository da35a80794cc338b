/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts and a status name stored in private
 * SharedPreferences. A LOAD reads a stored playlist, rejects it when it is older than the
 * requested age, and publishes it as the process-wide current playlist. An EXPAND builds a fuller
 * playlist from four string-array resources on top of that current playlist, and may save it. A
 * SAVE writes the current playlist to a named file. Other components read progress through the
 * static status helpers, and share the playlist through the static getter and setter. A CANCEL
 * intent acts in onStartCommand on the main thread: it flags the running loader or expander, and
 * the worker checks those flags after its step returns.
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

public class Audioplayer_1581484383_734acd9eec_PlaylistManager extends IntentService {

    /**
     * Set in onCreate, and every broadcast method sends through it, so no broadcast can happen
     * before the service is created.
     */
    private LocalBroadcastManager broadcaster = null;

    /**
     * Mirrors the last value written by setStatus. It is volatile because onDestroy reads it on
     * the main thread while the worker thread writes it. The broadcast methods copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds whichever store was created last, whether for loading or for saving, so that
     * main-thread cancel and destroy can reach the running operation.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and not cleared in this class, so every later request that the same
     * service instance handles sees it.
     */
    private volatile boolean cancelled = false;

    /**
     * Shared across service instances and callers. It is set by a successful load, a successful
     * expansion or setCurrentPlaylist, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Common prefix of every ACTION_ and BROADCAST_ name below; the EXTRA_ names use a shorter
     * prefix.
     */
    public static final String INTENT_ACTION_PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.";
    public static final String UNIQUE_PREFS_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager";
    public static final String ACTION_LOAD = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.CANCEL";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.ERROR";

    /**
     * Key under which setStatus stores the enum name in the UNIQUE_PREFS_NAME preferences.
     */
    public static final String STATUS_KEY = "STATUS";

    public Audioplayer_1581484383_734acd9eec_PlaylistManager() {
        // The name passed here names the worker thread that runs onHandleIntent.
        super("Audioplayer_1581484383_734acd9eec_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A store in SAVING status is left running, so a write already under way is not marked
        // cancelled. A pending or running load is flagged so that the worker can stop.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, before it is queued, so cancellation
        // reaches work the worker thread is still handling. The CANCEL intent itself is still
        // queued afterwards and does nothing in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancellation for any
            // expander still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates an intent for action Load with the given file name and no
     * maximum age for the stored playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484383_734acd9eec_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 makes the staleness test in loadPlaylist always false, so any stored
        // playlist that loads counts as FRESH.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a playlist older than 86400000 ms (24 hours) is treated as
                // stale.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // Neither null nor empty names reach the store. The error broadcast then carries
                // ERROR_LOADING, plus the name when it is non-null.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation wins over the result. A playlist that was already loaded and passed
                // to AudioService is still not published if any cancel flag is set by now.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, fileName);
                } else {
                    // Reached for stale, missing, failed or unreadable files; the status that
                    // loadPlaylist set tells receivers which case it was.
                    broadcastPlaylistNotLoaded(fileName);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on whatever playlist is current, so a LOAD or a setCurrentPlaylist
                // call must come before it.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
                String playlistId = basePlaylist.id;
                Playlist playlist = null;
                // Missing id extras default to 0, which names no resource, so callers supply all
                // four array ids.
                int arrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean save = false;
                // Only the boolean extra requests saving. A null filename passes this test, but
                // savePlaylist then reports ERROR_SAVING instead of writing.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    save = true;
                }
                // A cancel that arrived before this point ends the request without building an
                // expander.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, basePlaylist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null && basePlaylist != null) {
                        // The expander starts from the base playlist's id and title, takes its
                        // description and image URL, and then receives the four resource arrays in
                        // expand.
                        expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                        if (expander != null) {
                            String[] urls = resources.getStringArray(arrayResId);
                            String[] titles = resources.getStringArray(titlesId);
                            String[] descriptions = resources.getStringArray(descriptionsId);
                            String[] trackTypes = resources.getStringArray(trackTypesId);
                            expander.description = basePlaylist.description;
                            expander.imageUrl = basePlaylist.imageUrl;
                            playlist = expander
                                    .expand(urls, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // The expander can be cancelled from the main thread while expand runs. Its flag
                // is checked here, after the build, and overrides a playlist that was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is passed the base playlist, while the broadcast below makes
                    // the expanded one current.
                    AudioService.onPlaylistExpanded(basePlaylist);
                    broadcastPlaylistExpanded(playlist);
                    // Saving happens after the EXPANDED broadcast, so listeners first see EXPANDED
                    // and then SAVED or an error.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; when there is none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns the stored playlist only when the load finished without cancellation or failure and
     * is fresh. Every other outcome returns null with a status that records why, except a plain
     * cancellation: that leaves LOADING in place for onHandleIntent to replace with
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistStore();
        if (loader != null) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // request.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageMillis = currentTimeMillis - loader.timestamp;
                    // Example: a max age of 86400000 and a timestamp two hours old give an age of
                    // 7200000, which is fresh. A timestamp in the future gives a negative age and
                    // counts as stale. A max age of 0 skips the test.
                    boolean isStale = maxAgeMillis > 0L && (ageMillis < 0 || ageMillis > maxAgeMillis);
                    if (isStale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        Playlist playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Updates the field and the stored copy together, so in-process broadcasts and components
     * reading getStatus see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    /**
     * The current playlist is replaced before the broadcast is sent, so receivers that call
     * getCurrentPlaylist get the new one. A null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (playlist != null) {
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Used for every failure and cancellation; receivers tell them apart by EXTRA_STATUS. The
     * filename and id extras are added only when they are known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with loading, the expanded playlist becomes current before listeners are told its id.
        if (expandedPlaylist != null) {
            currentPlaylist = expandedPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A store wrapping the playlist replaces the loader field, which lets onDestroy see the SAVING
     * status and leave it running. A null playlist, a null or empty filename, or an IOException
     * all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistStore(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(UNIQUE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows it.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status stored by any instance, and returns UNKNOWN when none was ever stored. A
     * stored name that matches no PlaylistStatus constant makes valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(UNIQUE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each of these helpers reads the stored status once, so the answer can change as soon as the
     * worker moves on.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers supply the input for EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Lets receivers match every action and broadcast name of this service by this one prefix.
     */
    public static String getActionPrefix() {
        return INTENT_ACTION_PREFIX;
    }
}
