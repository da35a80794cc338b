/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and reports each
 * outcome as a local broadcast. onHandleIntent dispatches on the action: LOAD reads a file through
 * PlaylistStore and checks its age; EXPAND builds a new playlist from string-array resources,
 * starting from the static currentPlaylist; SAVE writes currentPlaylist to a file. Each status
 * change goes through setStatus, which also persists the status to SharedPreferences, so the
 * static helpers such as readStatus can query progress from other components. CANCEL is handled on
 * the main thread in onStartCommand, which flags the running loader or builder.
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

public class Audioplayer_1581484384_69f8febbe8_PlaylistManager extends IntentService {
	/**
	 * Namespaces every action and broadcast; getActionPrefix exposes it so receivers can build
	 * matching filters.
	 */
	private static final String 
			ACTION_PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_69f8febbe8.PlaylistManager.";
	public static final String 
			ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
			ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
			ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
			ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
			BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
			BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR",
			EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS",
			EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
			EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID",
			EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
			EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Used only when a LOAD intent carries no max-age extra; createLoadIntent always supplies 0,
	 * which turns expiry off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24 h
	private static final String PREFS_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_69f8febbe8.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Static, so it outlives a single service instance. LOAD and EXPAND replace it, and SAVE
	 * writes whatever it holds.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread, and both sides read and write these fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistExpander builder;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Set by a CANCEL in onStartCommand. It is checked after a load and before an expand.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1581484384_69f8febbe8_PlaylistManager() {
		super("Audioplayer_1581484384_69f8febbe8_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent with max age 0, so the file is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484384_69f8febbe8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null and leaves a status behind for a stale file (STALE), a missing file (NOT_FOUND)
	 * or a failed read (ERROR_LOADING). For example, with maxAge 86400000 and a file stamped 25 h
	 * earlier, age is 90000000 > maxAge, so the result is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				// Taken before the load, so time spent reading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load returns null and leaves the status as it was before this call; a
				// failed one sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// expire old file
					long age = now - loader.timestamp;
					// A negative age means the stored timestamp lies after now; this counts as
					// stale as well.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist only on a fresh, successful load.
					AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}

	/**
	 * Reads the persisted status and falls back to UNKNOWN when no status has been stored yet.
	 * valueOf throws if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename up front. Otherwise it writes the file,
	 * and on an IOException it falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	
		// save the new playlist on the device
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistStore(playlist);
		if (loader != null) {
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

	/**
	 * Keeps the in-memory field and the persisted copy in step; the static helpers read only the
	 * persisted one.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs;
		prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name so receivers can tell which failure occurred; filename and
	 * id are added only when present.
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
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted value, so these helpers work from any ContextWrapper without a service
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast in this class goes through it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so the write is not cut off. A running expander
		// is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
			}
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		final String action = intent.getAction();

		// Status goes to LOADING first, so it is persisted even when the filename check below
		// fails.
		if (ACTION_LOAD.equals(action)) {
			// load playlist file
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// max age in ms: 86400000 is 24 h, 0 or less than 0 means unlimited file validity
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);
			
			// Cancellation overrides whatever status loadPlaylist left behind and is reported as
			// an error broadcast.
			if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {
				// broadcast that the playlist has been loaded
				if (playlist != null) {
					Intent extra = new Intent();
					extra.setAction(BROADCAST_PLAYLIST_LOADED);
					extra.addCategory(Intent.CATEGORY_DEFAULT);
					// set the static reference to the current playlist
					currentPlaylist = playlist;
					extra.putExtra(EXTRA_FILENAME, filename);
					extra.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(extra);
				}
			} else {
				// The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
				Intent extra = new Intent();
				extra.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				extra.addCategory(Intent.CATEGORY_DEFAULT);
				extra.putExtra(EXTRA_STATUS, status.name());
				extra.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(extra);
			}
			return;
		}
		
		// Needs a current playlist from an earlier LOAD or from setCurrentPlaylist; without one,
		// expansion fails at once.
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Callers must supply all four array resource ids; each missing id reads as 0.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs the flag and a filename that is not empty. A null filename passes this
			// test but is then refused by savePlaylist with ERROR_SAVING.
			final boolean saveAfterExpanding = (!"".equals(filename) 
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			Playlist newPlaylist = null;

			// expand the playlist
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (builder != null) {
						String[] ptRawFiles = res.getStringArray(filesResId);
						String[] ptTitles = res.getStringArray(titlesResId);
						String[] ptDescriptions = res.getStringArray(descriptionsResId);
						String[] ptRawTypes = res.getStringArray(typesResId);
						newPlaylist = builder
								.expand(ptRawFiles, ptTitles, ptDescriptions, ptRawTypes)
								.build();
					}
				}
			}
			// The builder can be cancelled from the main thread while expand runs; that
			// cancellation is checked before the result is trusted.
			if (builder != null && builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}

			if (newPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			
			// EXPANDED is stored before the broadcast. An optional save that follows moves the
			// status on to SAVING and then SAVED or ERROR_SAVING.
			setStatus(PlaylistStatus.EXPANDED);
			
			AudioService.onPlaylistExpanded(playlist);
			
			if (newPlaylist != null) {
				// broadcast that the playlist has been expanded
				Intent extra = new Intent();
				extra.setAction(BROADCAST_PLAYLIST_EXPANDED);
				extra.addCategory(Intent.CATEGORY_DEFAULT);
				// set the static reference to the current playlist
				currentPlaylist = newPlaylist;
				extra.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				broadcastManager.sendBroadcast(extra);
			}
			
			// Saves newPlaylist, which is by now also currentPlaylist.
			if (saveAfterExpanding) {
				savePlaylist(newPlaylist, filename);
			}
			return;
		}

		if (ACTION_SAVE.equals(action)) {
			// save playlist file
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
			return;
		}

		if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once rather
	 * than waiting behind the job in progress. super still queues the intent, and onHandleIntent
	 * ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) return super.onStartCommand(intent, flags, startId);
		
		final String action = intent.getAction();
		
		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
