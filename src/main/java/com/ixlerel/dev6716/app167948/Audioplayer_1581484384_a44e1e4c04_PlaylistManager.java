/*
 * An IntentService that loads, expands and saves a single shared playlist on its worker thread,
 * and reports each outcome as a local broadcast. Load, expand and save intents run one at a time
 * through onHandleIntent. A cancel intent is caught earlier in onStartCommand on the main thread,
 * which flags the running loader or expander. The static currentPlaylist carries the playlist
 * between intents: a load sets it, an expand reads it and replaces it, and a save writes it out.
 * Every status change goes both to a volatile field and to shared preferences, so other components
 * can poll it through the static readers.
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

public class Audioplayer_1581484384_a44e1e4c04_PlaylistManager extends IntentService {
    /**
     * Used both as the shared-preferences file name and as the base of the action and broadcast
     * names; extras use the separate EXTRA_PREFIX.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_a44e1e4c04.PlaylistManager";
    private static final String PREFIX = PREFS_NAME + ".";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.";
    /**
     * Preference key under which setStatus stores the PlaylistStatus constant name.
     */
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX
            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX
            + "broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
            + "extra.MAX_AGE_MILLISECS";

    /**
     * Sets the max age to 0. Because loadPlaylist tests staleness only when maxAgeMillis > 0, a
     * load started from this intent never reports STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1581484384_a44e1e4c04_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
                0L);
        return intent;
    }

    /**
     * Static, so it outlives each service instance and is shared across intents and with callers
     * of getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced for each load or save, so a cancel only reaches the store that is currently in use.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Nothing in this class resets the flag once it is set, so later intents handled by the same
     * instance also see it.
     */
    private volatile boolean cancelled;

    public Audioplayer_1581484384_a44e1e4c04_PlaylistManager() {
        super("Audioplayer_1581484384_a44e1e4c04_PlaylistManager");
    }

    /**
     * Works out the document's age as the time before the read minus loader.timestamp. Example:
     * the read starts at 10,000, the timestamp is 4,000 and maxAgeMillis is 5,000, so the age is
     * 6,000 and the result is STALE with a null return. A negative age, meaning a timestamp in the
     * future, is also STALE. A non-null playlist comes back only on the FRESH path.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        long docAgeMillis;
        PlaylistStatus newStatus;
        Playlist playlist = null;

        loader = new Playlist.PlaylistStore();

        if (loader != null) {
            try {
                docAgeMillis = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled read leaves status at what the caller set (LOADING) and returns
                // null; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    docAgeMillis = docAgeMillis - loader.timestamp;

                    if (maxAgeMillis > 0
                            && (docAgeMillis < 0 || docAgeMillis > maxAgeMillis)) {
                        newStatus = PlaylistStatus.STALE;
                        setStatus(newStatus);
                    } else {
                        playlist = loader.getPlaylist(this);
                        newStatus = PlaylistStatus.FRESH;
                        setStatus(newStatus);
                        // AudioService is told about the fresh playlist here, before
                        // onHandleIntent sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {
                    newStatus = PlaylistStatus.ERROR_LOADING;
                    setStatus(newStatus);
                }
            } catch (FileNotFoundException e) {
                newStatus = PlaylistStatus.NOT_FOUND;
                setStatus(newStatus);
            } catch (IOException e) {
                newStatus = PlaylistStatus.ERROR_LOADING;
                e.printStackTrace();
                setStatus(newStatus);
            }
        }

        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast.
     * When the filename is null, the broadcast carries no filename extra.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String)null);
            return;
        }

        // While the status is SAVING, onDestroy leaves the store running so a write is not
        // abandoned partway.
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistStore(pl);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            e.printStackTrace();
            broadcastError(filename, (String)null);
        }
    }

    /**
     * The field feeds the EXTRA_STATUS of the broadcasts, and the preference feeds readStatus in
     * other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    /**
     * Sends the current status name, so each caller calls setStatus with the outcome just before
     * calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Otherwise it turns the stored name back
     * into the enum, and saveStatus only ever writes constant names.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expand may end with a save when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * commit writes synchronously, so readStatus sees the new status as soon as setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every outcome is reported through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread. It marks an unfinished load as cancelled but leaves a save
        // alone, as checked through the status.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = null;
                // The default applies only when the extra is absent; createLoadIntent always
                // supplies 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String)null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMillis);

                // A cancel may arrive while loadPlaylist is running. Any of the flag, the
                // cancelled store, or an expander left cancelled by an earlier expand turns the
                // result into CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, (String)null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistIntent = new Intent();
                        playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before sendBroadcast, so receivers that call
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        playlistIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(playlistIntent);
                    }
                } else {
                    // The status names the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    Intent playlistIntent = new Intent();
                    playlistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(playlistIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist;
                // Expansion builds a new playlist from string-array resources, keeping the
                // metadata of currentPlaylist. It needs a completed load or setCurrentPlaylist
                // beforehand.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                    return;
                }

                String playlistId = current.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                        0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: when the filename extra is absent, !"".equals(null) is true, so a true
                // flag still leads to savePlaylist, which then ends as ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Resources r;
                // The flag is read once here; a cancel that arrives later reaches this run through
                // the check on expander.isCancelled below.
                boolean cancelled = this.cancelled;
                playlist = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String)null, current.id);
                    return;
                } else {
                    if (current != null) {
                        r = getResources();
                        if (r != null) {
                            expander = new Playlist.PlaylistExpander(current.id,
                                    current.title);
                            if (expander != null) {
                                String[] files = r
                                        .getStringArray(filesResId);
                                String[] titles = r.getStringArray(
                                        titlesResId);
                                String[] descriptions = r.getStringArray(
                                        descriptionsResId);
                                String[] trackTypes = r.getStringArray(
                                        trackTypesResId);

                                // Author, description and image URL carry over from current. The
                                // four arrays go to expand in the order files, titles,
                                // descriptions, track types.
                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.author = current.author;
                                playlistExpander.description = current.description;
                                playlistExpander.imageUrl = current.imageUrl;
                                playlist = playlistExpander.expand(files, titles,
                                        descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                }

                // Catches a cancel that onStartCommand or onDestroy delivered while expand was
                // running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String)null, playlistId);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the playlist as it was before expansion, while
                    // currentPlaylist is replaced with the expanded one just below.
                    AudioService.onPlaylistExpanded(current);

                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(expandedIntent);
                    }

                    // The save runs after the EXPANDED broadcast, so the status then moves on to
                    // SAVING and ends at SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current. If none has been loaded or set, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service after flagging the loader and expander, so onDestroy follows.
                // Its own cancel checks skip whatever has already been marked.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
