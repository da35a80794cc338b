/*
 * Runs playlist loading, expansion from string-array resources, and saving on an IntentService
 * worker thread, one queued intent at a time, while a CANCEL intent is acted on at once in
 * onStartCommand on the main thread. Each step records a PlaylistStatus both in a volatile field
 * and in private SharedPreferences, so other components can poll it through the static readStatus
 * helpers. Results go out as local broadcasts whose actions start with getActionPrefix(). The
 * static currentPlaylist carries the last loaded or expanded playlist between callers, the expand
 * step and the save step, so an expand or save works on whatever a previous load, expand or
 * setCurrentPlaylist left there.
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

public class Audioplayer_1581484383_1be20d5c06_PlaylistManager extends IntentService {
    // IntentService can perform, e.g. downloads, in the background.

    private static final String PLAYLIST_MANAGER_PATH =
            "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager";

    // Define the actions
    private static final String ACTION_LOAD =
            PLAYLIST_MANAGER_PATH + ".action.LOAD";
    /**
     * Expands currentPlaylist from four string arrays whose resource ids come in the *_RES_ID
     * extras, optionally saving the result under EXTRA_FILENAME.
     */
    private static final String ACTION_EXPAND =
            PLAYLIST_MANAGER_PATH + ".action.EXPAND";
    /**
     * Writes currentPlaylist to the file named by EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE =
            PLAYLIST_MANAGER_PATH + ".action.SAVE";
    /**
     * Acted on in onStartCommand rather than onHandleIntent, so it can reach work that is already
     * running on the worker thread.
     */
    private static final String ACTION_CANCEL =
            PLAYLIST_MANAGER_PATH + ".action.CANCEL";

    // Declare the extra data
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
    // Max age in milliseconds
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Paired with EXTRA_FILENAME in an EXPAND intent; the save then goes through savePlaylist,
     * which checks that filename again.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Carries status.name() on NOT_LOADED and ERROR broadcasts so receivers can tell the causes
     * apart.
     */
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";

    // Playlist status stored in the SharedPreferences
    private static final String PREFS_NAME = PLAYLIST_MANAGER_PATH;
    /**
     * setStatus stores status.name() under this key and readStatus parses it back with valueOf, so
     * only enum constant names may be written here.
     */
    private static final String PREF_STATUS = "STATUS";

    // Playlist shared between this service and its callers
    private static Playlist currentPlaylist;

    /**
     * These fields are written on the worker thread and read from onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistStore fileLoader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; nothing in this class clears it, so it holds for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; onDestroy checks it to leave a save in progress
     * alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Obtained in onCreate, so every broadcast helper depends on the service having been created.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns UNKNOWN when no status was ever stored; otherwise valueOf turns the stored name back
     * into the enum and throws IllegalArgumentException for text that is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            String statusText = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, since an EXPAND intent can
     * end with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The max-age extra is set to 0, which loadPlaylist treats as no limit; the one-day default in
     * onHandleIntent applies only to LOAD intents sent without this extra.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484383_1be20d5c06_PlaylistManager.class);
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_FILENAME,
                filename);
        // Use 0 to disable the max age check
        long maxAgeMilliSecs = 0;
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                maxAgeMilliSecs);
        return intent;
    }

    /**
     * Every service action and broadcast action in this class begins with this string, so
     * receivers can match them by prefix.
     */
    public static String getActionPrefix() {
        return PLAYLIST_MANAGER_PATH + ".";
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public Audioplayer_1581484383_1be20d5c06_PlaylistManager() {
        super("Audioplayer_1581484383_1be20d5c06_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cache a reference
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it for
     * onHandleIntent, so CANCEL reaches a load or expand that is still running instead of waiting
     * behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The loader is stopped by setting its state field directly, while the expander
                // has its own cancel().
                if (fileLoader != null) {
                    // Request cancellation of the loader
                    fileLoader.state = Playlist.PlaylistStore.FileState.CANCELLED;
                }
                // Request cancellation of the expander
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service
                stopSelf();
            }
        }
        // CANCEL is still passed on and queued; the CANCEL branch of onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * File work is marked cancelled only while status is not SAVING, so stopping the service does
     * not interrupt a write under way; an unfinished expansion is cancelled either way.
     */
    @Override
    public void onDestroy() {
        // Cancel pending file work unless saving
        if (status != PlaylistStatus.SAVING) {
            if (fileLoader != null && (fileLoader.isRunning() || fileLoader.isPending())) {
                fileLoader.state = Playlist.PlaylistStore.FileState.CANCELLED;
            }
        }
        // Cancel a pending expansion
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_FILENAME);
                // 86400000 ms is one day, used only when the extra is absent.
                long maxAgeMilliSecs = intent.getLongExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets its own status; the cancellation test below runs before
                    // the result test, so a playlist read just before a CANCEL is dropped and the
                    // status becomes CANCELLED_LOADING.
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancelled while loading
                    if (cancelled ||
                            (fileLoader != null && fileLoader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else
                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // Reached for a stale, absent or unreadable file; the status in the
                        // broadcast says which.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the shared playlist, so a LOAD or setCurrentPlaylist must
                // come first; otherwise the intent ends with ERROR_EXPANDING.
                Playlist origin = currentPlaylist;
                if (origin == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String originId = origin.id;
                // Read the expander data from the intent extras
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int tittlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty name is excluded here; a null name with the flag set still yields
                // true, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding =
                        !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originId);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // Stored in the field before the long expand call so a CANCEL arriving
                        // meanwhile can reach it through onStartCommand.
                        expander = new Playlist.PlaylistExpander(origin.id, origin.title);
                        if (expander != null) {
                            String[] tfiles = res.getStringArray(filesResId);
                            String[] tittles = res.getStringArray(tittlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] fileTrackTypes = res.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander currentExpander = expander;
                            currentExpander.title = origin.title;
                            currentExpander.author = origin.author;
                            currentExpander.description = origin.description;
                            currentExpander.category = origin.category;
                            // Expand the data provided in resources
                            playlist = currentExpander.expand(tfiles, tittles, descriptions, fileTrackTypes).build();
                        }
                    }
                }
                // Cancelled
                if (expander != null && expander.isCancelled()) {
                    // Tested before the result, so an expansion cancelled part-way is reported as
                    // cancelled even if build returned a playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originId);
                } else
                    if (playlist != null) {
                        // The audio service is told about the origin playlist; the expanded one
                        // replaces currentPlaylist inside broadcastPlaylistExpanded, before any
                        // save.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notify the audio service
                        AudioService.onPlaylistExpanded(origin);
                        if (playlist != null) {
                            broadcastPlaylistExpanded(playlist);
                        }
                        // Saving writes the expanded playlist and moves the status from EXPANDED
                        // to SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originId);
                    }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds now; a null playlist or filename ends in
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // See onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when the file loads, is neither cancelled nor failed, and passes the
     * age test; other outcomes return null after setting STALE, ERROR_LOADING or NOT_FOUND, while
     * a cancelled load leaves LOADING in place.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can mark it cancelled while load runs.
        fileLoader = new Playlist.PlaylistStore();
        if (fileLoader != null) {
            // FileNotFoundException is caught ahead of IOException because it is a subclass; the
            // reverse order would not compile, and this order reports an absent file as NOT_FOUND
            // instead of an error.
            try {
                // Taken before load, so age is measured from the start of this call.
                long now = System.currentTimeMillis();
                fileLoader.load(this, filename);
                // Only when neither cancelled nor failed
                if (!fileLoader.isCancelled() && !fileLoader.isFailed()) {
                    // Example with a one-day limit of 86400000: a timestamp 90000000 ms before now
                    // gives age 90000000, above the limit, so the result is STALE and null; a
                    // limit of 0 skips the test, and a negative age counts as stale whenever a
                    // limit is set.
                    long age = now - fileLoader.timestamp;
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        // Old file
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Hand the loaded playlist to the audio service
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (fileLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Not yet saved
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * One valid flag covers both bad input and a failed write, so both end in ERROR_SAVING with an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean valid = playlist != null && filename != null && !"".equals(filename);
        if (valid) {
            // Set again here because the EXPAND path arrives with EXPANDED; while SAVING holds,
            // onDestroy leaves fileLoader alone.
            setStatus(PlaylistStatus.SAVING);
            // Writer for the playlist
            fileLoader = new Playlist.PlaylistStore(playlist);
            if (fileLoader != null) {
                try {
                    // Write the playlist to the file
                    fileLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    valid = false;
                }
            }
        }
        if (!valid) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field serves this instance, the preference serves the static readers in other
     * components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    // The state is saved in the preferences
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows it is sent.
                editor.commit();
            }
        }
    }

    /**
     * currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist finds the
     * playlist named by the id in the broadcast.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        // Keep the loaded playlist for later requests
        currentPlaylist = playlist;
        // Prepare the filename and the playlist ID
        // for identification in receivers
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_PATH + ".broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_PLAYLIST_ID,
                playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        // Dispatch a custom Intent action
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_PATH + ".broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_STATUS, status.name());
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_PATH + ".broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Keep the expanded playlist for later requests
        currentPlaylist = playlist;
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_PLAYLIST_ID,
                playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_PATH + ".broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra carries whatever setStatus last stored, such as CANCELLED_LOADING or
     * ERROR_SAVING; filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Dispatch a custom Intent action
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_PATH + ".broadcast" + "" +
                ".ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1581484383_1be20d5c06_PlaylistManager.EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
