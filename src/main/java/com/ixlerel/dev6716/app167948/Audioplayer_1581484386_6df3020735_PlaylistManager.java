/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, then
 * reports each outcome as a local broadcast. Callers build a request with createLoadIntent or
 * their own intent carrying an ACTION_LOAD, ACTION_EXPAND or ACTION_SAVE action and EXTRA_*
 * values; onHandleIntent routes it to loadPlaylist, the expander or savePlaylist. Every step
 * records a PlaylistStatus through setStatus, which writes both a field and shared preferences, so
 * the static readStatus, isLoading and related checks can query progress without holding the
 * service. The static currentPlaylist holds the last loaded or expanded playlist and is the input
 * to expand and save. ACTION_CANCEL is handled on the main thread in onStartCommand so that work
 * already running can see the cancel flag and store or expander state.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1581484386_6df3020735_PlaylistManager extends IntentService {

    /**
     * Set by a cancel request on the main thread and read by the worker thread, hence volatile;
     * nothing shown resets it, so it stays true for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written by setStatus; broadcastError and broadcastPlaylistNotLoaded
     * copy its name into their intents.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds whichever store is in use, for a load or a save, so onDestroy and a cancel request can
     * mark it CANCELLED while it runs.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance; it is set by broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    private static final String PREF_STATUS = "STATUS";

	public Audioplayer_1581484386_6df3020735_PlaylistManager() {
		super("Audioplayer_1581484386_6df3020735_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, because that check only runs
	 * when maxAgeMillis is above 0.
	 */
	static Intent createLoadIntent(Context parentContext, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, parentContext, Audioplayer_1581484386_6df3020735_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		long maxAge = 0L;
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		return loadIntent;
	}

	/**
	 * Returns the playlist only when the load succeeds and is fresh enough; every other path
	 * returns null after recording NOT_FOUND, STALE or ERROR_LOADING. A cancelled load that did
	 * not fail leaves the status at LOADING for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				final long startTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return result;
				}
				// Example: start at 10000, stored timestamp 4000 gives an age of 6000; with a max
				// age of 5000 the playlist is STALE. A timestamp later than the start time gives a
				// negative age, which also counts as STALE.
				final long ageMillis = startTimeMillis - loader.timestamp;
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					// AudioService is told only on the FRESH path, before onHandleIntent sends the
					// loaded broadcast.
					AudioService.onPlaylistLoaded(result);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

    /**
     * A stored name that matches no PlaylistStatus constant makes valueOf throw; with no stored
     * value the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving-or-expanding below.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * The ACTION_* constants begin with this prefix; the EXTRA_* keys use a shorter one and do
     * not.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.";
    }

	@Override
	public void onCreate() {
		super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A store in use for a save is left alone, so a save can finish even when the service is
		// being destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            final String action = intent.getAction();
			// This runs on the main thread while the worker may still be inside onHandleIntent, so
			// setting the flags here is what lets a running load or expand stop early.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The intent is still passed on and queued; onHandleIntent ignores it for ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the max age defaults to 86400000 ms, which is 24 hours.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation wins over the load result, so a playlist loaded just before the
				// cancel is dropped and an error broadcast is sent instead.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
				} else {
                    broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist already in currentPlaylist as its template; it takes
                // the template's id, title, description, image URL and author.
                final Playlist templatePlaylist = Audioplayer_1581484386_6df3020735_PlaylistManager.currentPlaylist;
                if (templatePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = templatePlaylist.id;
				// Each of these four IDs must name a string array resource, since each is passed
				// straight to getStringArray.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename is null, which passes this check; savePlaylist then rejects
				// it and reports ERROR_SAVING after the expansion itself succeeded.
				final boolean save = (!"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, templatePlaylist.id);
					return;
				} else if (templatePlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(templatePlaylist.id, templatePlaylist.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							// copy parameters
							expander.description = templatePlaylist.description;
							expander.imageUrl = templatePlaylist.imageUrl;
							expander.author = templatePlaylist.author;
							playlist = expander
								.expand(files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}
                // The expander may have been cancelled from the main thread while expand ran; that
                // outcome takes priority over any playlist it returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(templatePlaylist);
                    // The broadcast also replaces currentPlaylist with the expanded playlist
                    // before any save, so a later ACTION_SAVE saves the expanded version.
                    broadcastPlaylistExpanded(playlist);
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
			} else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at that moment; a null playlist leads to
				// ERROR_SAVING.
				Playlist playlist = Audioplayer_1581484386_6df3020735_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * Every path that does not reach SAVED, whether a null playlist, an empty or null filename or
     * an IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Assigning the new store to loader lets onDestroy see it, and the SAVING status set
            // just before keeps onDestroy from cancelling it.
            loader = new Playlist.PlaylistStore(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(ACTION_SAVED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    /**
     * The intent carries the current status name, so callers must call setStatus before this to
     * report the right reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist
            // gets this playlist.
            Audioplayer_1581484386_6df3020735_PlaylistManager.currentPlaylist = playlist;
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1581484386_6df3020735_PlaylistManager.currentPlaylist = playlist;
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    /**
     * Receivers can tell NOT_FOUND, STALE and ERROR_LOADING apart through the status extra.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    /**
     * The field and the stored preference are both updated, so code in this service and static
     * readers in other components see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(PREF_STATUS, status);
    }

    private void writeStatusPref(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes synchronously, so readStatus called right after this sees the new
                // value; this runs on the worker thread.
                edit.commit();
            }
        }
    }

	/**
	 * Request actions handled by this service, as opposed to the broadcast actions below, which it
	 * sends.
	 */
	public static final String ACTION_LOAD = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.action.CANCEL";

    public static final String ACTION_SAVED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_ERROR = "com.ixlerel.dev6716.app167948.Audioplayer_1581484386_6df3020735.PlaylistManager.broadcast.ERROR";

    /**
     * Keys shared by request intents and broadcast intents; FILENAME and PLAYLIST_ID appear in
     * both directions.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";

}
