/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome to the app through local broadcasts. A playlist status is kept both in a
 * field and in shared preferences, so the static helpers such as isLoading can answer from any
 * component. The current playlist sits in a static field: a load or an expand replaces it, and a
 * save writes it to a file. A cancel request is handled on the main thread in onStartCommand,
 * which cancels the running store or expander, while the worker thread checks the volatile flags
 * once each step returns.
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

public class Audioplayer_1581484383_4de65a9835_PlaylistManager extends IntentService {
	private static final String PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_4de65a9835.PlaylistManager.";
	private static final String ACTION_LOAD = PREFIX
			+ "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX
			+ "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX
			+ "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX
			+ "action.CANCEL";
	private static final String ACTION_PLAYLIST_LOADED = PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = PREFIX
			+ "broadcast.ERROR";
	/**
	 * The extra keys are written out in full rather than built from PREFIX, so they do not include
	 * its class-name segment.
	 */
	private static final String EXTRA_FILENAME =
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS =
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = 
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = 
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS
		= "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Drops the trailing dot of PREFIX to form the shared preferences file name.
	 */
	private static final String SHARED_PREFS_NAME =
			PREFIX.substring(0, PREFIX.length() - 1);
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives a single service instance and the static getters can read it while
	 * the service is stopped; a successful load or expand replaces it.
	 */
	private static Playlist sCurrentPlaylist;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread; loader and expander are stored here so a cancel
	 * request can reach the job in progress.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Creates a Playlist manager that runs in the background.
	 */
	public Audioplayer_1581484383_4de65a9835_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1581484383_4de65a9835_PlaylistManager");
	}

	/**
	 * Returns an Intent to be used for sending to the 
	 * PlaylistManager Service for loading a playlist from 
	 * the given file.
	 * 
	 * @param context Context object.
	 * @param filename Input file.
	 * @return Intent to be sent to PlaylistManager.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484383_4de65a9835_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A value of 0 matters here, because onHandleIntent falls back to 86400000 ms when the
		// extra is missing, and loadPlaylist skips the age test only for values of 0 or less.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // disabled
		return intent;
	}

	/**
	 * Loads a playlist from a file and returns the loaded playlist.
	 *
	 * @param filename Input file.
	 * @param maxAgeMillisecs Max age in millisecs for still considering 
	 * the playlist as fresh or 0 to ignore the age of a playlist.
	 * @return loaded playlist.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// A new store is created for each load and published in the field, so onStartCommand can
		// mark it CANCELLED while load() is still running.
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				long t0 = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled open leaves the status unchanged and returns null; a failed one sets
				// ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// dt is the age of the stored playlist. For example, with maxAge 86400000 and
					// a timestamp 90000000 ms before t0, dt is 90000000, which exceeds maxAge, so
					// the status becomes STALE and null is returned. A negative dt, meaning a
					// timestamp in the future, is also treated as stale.
					long dt = t0 - loader.timestamp;
					if (maxAgeMillisecs > 0L && (dt < 0L || dt > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends the
						// LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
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
		// The result is null for stale, cancelled, failed and missing files and for I/O errors;
		// the caller tells these apart by the status.
		return playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// store the reference for sending the broadcast messages
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Reads the status stored in the shared preferences and 
	 * returns it as Enum object.
	 * 
	 * @param contextWrapper Context wrapper.
	 * @return playlist status (PlaylistStatus.UNKNOWN if not found 
	 * in the preferences).
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus defaultValue = PlaylistStatus.UNKNOWN;
		// Mode 0 is Context.MODE_PRIVATE. Enum.valueOf throws if the stored string is not a
		// PlaylistStatus constant.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				SHARED_PREFS_NAME, 0);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String status = prefs.getString(KEY_STATUS, defaultValue.name());
			return PlaylistStatus.valueOf(status);
		}
		return defaultValue;
	}

	/**
	 * Returns the constant prefix for all action names.
	 */
	public static String getActionPrefix() {
		return PREFIX;
	}

	/**
	 * Sets the given playlist as current playlist statically.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Lets other code supply the playlist that a later EXPAND or SAVE request will use.
		sCurrentPlaylist = playlist;
	}

	/**
	 * Saves the given playlist into the given file name.
	 * 
	 * @param playlist Playlist to be saved.
	 * @param filename Output file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistStore(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSavedBroadcast(filename);
				// Returns early so the error path below runs only on bad input or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * Assigns the given status as current status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status  = status;
		// Every status change is also persisted, so readStatus in other components sees it.
		saveStatusPref(KEY_STATUS, status);
	}

	/**
	 * Sends a broadcast message with the name of the file in which the current
	 * playlist has been saved.
	 *
	 * @param filename File name.
	 */
	private void sendPlaylistSavedBroadcast(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Stores the playlist's status in a preferences file.
	 */
	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously on the worker thread, so a readStatus call made
				// after setStatus returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Sends an error message corresponding to the playlist's status.
	 *
	 * @param filename File name.
	 * @param playlistId Playlist Id.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status field, so callers set the status before sending this
		// broadcast.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * @return current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/**
	 * Checks wether the playlist is currently expanding.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks wether the playlist is currently loading.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		// EXPANDING counts as loading here and as saving in isSaving, since an expand request can
		// end by saving the result.
		return playlistStatus == PlaylistStatus.LOADING 
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks wether the playlist is currently saving.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING 
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onDestroy() {
		// While saving, the store is not marked cancelled, so a write in progress is allowed to
		// finish; the expander is cancelled in every status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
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
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max-age extra means 24 hours; createLoadIntent always passes 0
				// instead.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// The cancel test follows the load, so CANCELLED_LOADING replaces whatever status
				// loadPlaylist set. A cancelled expander left by an earlier expand request on this
				// instance also counts.
				if (cancelled 
						|| (loader != null && loader.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				// NOT_LOADED carries the status (STALE, NOT_FOUND or ERROR_LOADING) so receivers
				// can tell why no playlist came back.
				if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				} else {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is set before the broadcast goes out, so receivers
						// can read it through getCurrentPlaylist.
						sCurrentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs a current playlist, either from an earlier load or from
				// setCurrentPlaylist.
				Playlist inPlaylist = sCurrentPlaylist;
				String errorPlaylistId = null;					
				if (inPlaylist != null) {
					errorPlaylistId = inPlaylist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, errorPlaylistId);
					return;
				}
				// Callers must pass all four array resource ids; the default 0 is not a valid id
				// for getStringArray, which throws Resources.NotFoundException.
				int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(
						EXTRA_FILENAME);
				// Saving needs both the flag and a non-empty filename. A null filename passes this
				// test, but savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);
				final Playlist playlist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, errorPlaylistId);
					return;
				} else if (inPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Published in the field so onStartCommand and onDestroy can cancel it
						// while expand() runs.
						expander = new Playlist.PlaylistExpander(
								inPlaylist.id, inPlaylist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							Playlist.PlaylistExpander expander = this.expander;
							// The input playlist's metadata is copied so the expanded playlist
							// keeps it.
							expander.description = inPlaylist.description;
							expander.author = inPlaylist.author;
							expander.imageUrl = inPlaylist.imageUrl;
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
				// Cancellation is checked before the null test, so a cancelled expand reports
				// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
				if ((expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, errorPlaylistId);
				} else {
					if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, errorPlaylistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the input playlist, while sCurrentPlaylist is
						// replaced with the expanded one below.
						AudioService.onPlaylistExpanded(inPlaylist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sCurrentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current at the moment; null leads to ERROR_SAVING.
				final Playlist playlist = sCurrentPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread when a request arrives, before it is queued, so a
		// cancel takes effect while an earlier request is still running in onHandleIntent.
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
				// stopSelf() with no start id stops the service, and onDestroy cancels the loader
				// and expander again.
				stopSelf();
			}
		}

		// Every intent, cancel included, is still passed on to IntentService to be queued;
		// onHandleIntent takes no action for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
