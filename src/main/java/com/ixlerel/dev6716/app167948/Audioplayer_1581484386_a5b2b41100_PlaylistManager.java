/*
 * Runs playlist work on the IntentService worker thread. A load intent reads a playlist file
 * through Playlist.PlaylistStore, an expand intent builds a larger playlist from four string-array
 * resources through Playlist.PlaylistExpander, and a save intent writes the loaded playlist back
 * to a file. Each step records a PlaylistStatus both in a field and in private SharedPreferences,
 * so the static readStatus helpers can report progress from any component. Results go out as local
 * broadcasts carrying a filename, playlist id or status name. The loaded playlist is kept in a
 * static field shared between intents, so expanding or saving needs an earlier load or
 * setLoadedPlaylist. Cancel intents are acted on in onStartCommand, on the main thread, so they
 * can flag the running store or expander while the worker is busy.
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

public class Audioplayer_1581484386_a5b2b41100_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_a5b2b41100" + ".PlaylistManager" + ".";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.extra" + ".";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "SAVE_AFTER_EXPANDING";

    public static final String SHARED_PREFERENCES_KEY = "com.ixlerel.dev6716.app167948" + ".Audioplayer_1581484386_a5b2b41100" + ".PlaylistManager";
    public static final String SHARED_PREFERENCES_STATUS = "STATUS";

    private static final String BROADCAST_PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_a5b2b41100" + ".PlaylistManager" + ".broadcast" + ".";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Static, so it outlives any one service instance and carries the result of a load into later
     * expand and save intents.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Volatile because the worker thread writes it, while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by a cancel intent and read by the worker. Nothing resets it, so it
     * stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Holds the store of the latest load or save, so that onStartCommand and onDestroy can mark it
     * cancelled from another thread.
     */
    private volatile Playlist.PlaylistStore store;

    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1581484386_a5b2b41100_PlaylistManager() {
        super("Audioplayer_1581484386_a5b2b41100_PlaylistManager");
    }


    /**
     * A max age of 0 turns the age check in loadPlaylist off. Intents that omit this extra fall
     * back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484386_a5b2b41100_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null whenever the playlist is stale, missing, failed or cancelled, and records why
     * in status. A cancelled store changes no status here, so status stays LOADING and the caller
     * decides.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        store = new Playlist.PlaylistStore();
        if (store != null) {
            try {
                final long before = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Age is measured from the moment before the load started, so load time is not
                    // counted. Example: with a one-day limit of 86,400,000 ms, a timestamp
                    // 90,000,000 ms before that moment gives STALE, and a timestamp later than it
                    // gives a negative elapsed, also STALE.
                    final long elapsed = before - store.timestamp;
                    // a positive max age rejects playlists that are too old or dated in the future
                    if (maxAgeMillisecs <= 0L || !(elapsed < 0L || elapsed > maxAgeMillisecs)) {
                        playlist = store.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the playlist before onHandleIntent stores it in
                        // loadedPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                    }  else
                        updateStatus(PlaylistStatus.STALE);
                } else if (store.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than an instance field, so it works without a running
     * service. It returns UNKNOWN when nothing has been stored yet. Values come only from
     * persistStatus writing name(), so valueOf round-trips them.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            if (sharedPreferences.contains(SHARED_PREFERENCES_STATUS))
                result = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1581484386_a5b2b41100_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast carrying no playlist id.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistStore(playlist);
            if (store != null)
                try {
                    store.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
        }
    }

    /**
     * Every state change goes through here, so the field and the persisted copy stay equal.
     */
    private void updateStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(SHARED_PREFERENCES_STATUS, newStatus);
    }

    private void broadcastSaved(final String filename) {
        final Intent notify = new Intent();
        notify.setAction(BROADCAST_PLAYLIST_SAVED);
        notify.addCategory(Intent.CATEGORY_DEFAULT);
        notify.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notify);
    }

    private void persistStatus(final String key, final PlaylistStatus newStatus) {
        final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString(key, newStatus.name());
                // commit() writes synchronously, so a readStatus call made after updateStatus
                // returns sees the new value.
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * The current status name is attached so receivers can tell, for example, ERROR_SAVING from
     * CANCELLED_LOADING. Because of that, callers set the status before they broadcast.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent notify = new Intent();
        notify.setAction(BROADCAST_ERROR);
        notify.addCategory(Intent.CATEGORY_DEFAULT);
        notify.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            notify.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            notify.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(notify);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * The three helpers test the persisted status, so they show the last recorded state even after
     * the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so it has to exist before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the store is left to finish. Otherwise a running or pending
        // store is marked cancelled, and a running or pending expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending()))
                store.state = Playlist.PlaylistStore.FileState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, applies only when
                // the extra is absent.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over the result: a playlist that did load is dropped and
                    // reported as CANCELLED_LOADING.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        final Intent notify = new Intent();
                        notify.setAction(BROADCAST_PLAYLIST_LOADED);
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is set before the broadcast, so a receiver calling
                        // getLoadedPlaylist gets the new playlist.
                        loadedPlaylist = playlist;
                        notify.putExtra(EXTRA_FILENAME, filename);
                        notify.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(notify);
                    } else {
                        final Intent notify = new Intent();
                        notify.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status is STALE, NOT_FOUND or ERROR_LOADING, as set by
                        // loadPlaylist.
                        notify.putExtra(EXTRA_STATUS, status.name());
                        notify.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notify);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Taken once into a local, so the id, title and metadata used below all come from
                // the same playlist.
                final Playlist sourcePlaylist = loadedPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    Playlist playlist = null;
                    // Every id is passed to getStringArray, so callers must supply all four. An id
                    // of 0 names no resource.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test when the flag is set, and
                    // savePlaylist then turns it into ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        if (sourcePlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // The expander starts from the source playlist's id and title, and
                                // the lines below copy its author, image URL and category.
                                expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.author = sourcePlaylist.author;
                                    expander.imageUrl = sourcePlaylist.imageUrl;
                                    expander.category = sourcePlaylist.category;
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();

                                }
                            }
                        }
                    }
                    // As with loading, a cancelled expander discards any playlist it built.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        if (playlist != null) {
                            final Intent notify = new Intent();
                            notify.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            notify.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source, so a later ACTION_SAVE
                            // writes the expanded version.
                            loadedPlaylist = playlist;
                            notify.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(notify);
                        }
                        // Saving runs after the EXPANDED broadcast, so status moves on to SAVING,
                        // then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is recorded before the work starts, so onDestroy leaves the store
                // running. If no playlist is loaded, savePlaylist reports ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread while onHandleIntent may still be working. It raises
            // the flag, cancels the active store and expander, and stops the service.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = Playlist.PlaylistStore.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass queues every intent for onHandleIntent, including the cancel intent,
        // which then does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
