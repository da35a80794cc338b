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
 * Separate thread for loading, expanding or saving playlists.<br />
 * Playlists are read or written in the background, so the UI 
 * is free to respond to user actions quickly.<br />
 * <br />
 * To load a playlist, fire off a LOAD intent setting the FILENAME extra.<br />
 * 
 */
public class Audioplayer_1581484383_51305df1dd_PlaylistManager extends IntentService {

	// Playlist actions
	public static final String ACTION_LOAD = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.CANCEL";
	// Playlist intent extras
	public static final String EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Params for expanding predefined playlists
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// Package identifier for intent actions
	public static final String ACTION_BASE = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.";
	// Broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE+"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE+"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE+"broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_BASE+"broadcast.ERROR";
	// Current playlist
	private static Playlist currentPlaylist;
	// Task for loading or saving playlists from file
	private volatile Playlist.PlaylistStore fileTask;
	// Task for expanding predefined playlists to include all possible tracks
	private volatile Playlist.PlaylistExpander expander;
	// Async operation was cancelled but we still have a pending done task
	private volatile boolean cancelled;
	// Local broadcast manager for communicating state back to main activity
	private LocalBroadcastManager broadcastManager;
	// Preferences
	private static final String PREFS_NAME = ACTION_BASE.substring(0, ACTION_BASE.length() - 1);
	// Last operation's status, persisted by caching it in the shared preferences.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	public Audioplayer_1581484383_51305df1dd_PlaylistManager() {
		super("Audioplayer_1581484383_51305df1dd_PlaylistManager");
	}

	/**
	 * Create a LOAD intent and assign key values based on send parameters
	 * for use by an Activity.
	 * @param context 
	 * @param filename
	 * @return Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484383_51305df1dd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 switches off the expiry check in loadPlaylist, so a playlist saved long
		// ago still loads. Without this extra, onHandleIntent uses a one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Load a playlist from storage.
	 * @param filename
	 * @param expiryMilliseconds 
	 * @return Playlist or null if not found, out of date, or some other error occurred 
	 * (the task will be in a state that can be interrogated after the fact)
	 */
	private Playlist loadPlaylist(String filename, long expiryMilliseconds) {
		Playlist playlist = null;
		fileTask = new Playlist.PlaylistStore();
		if (fileTask != null) {
			try {
				long start = System.currentTimeMillis();
				fileTask.load(this, filename); // synchronous call
				// If open was cancelled, the status set by the caller is left in place and null is
				// returned. If it failed without throwing, the status is ERROR_LOADING.
				if (!fileTask.isCancelled() && !fileTask.isFailed()) {
					long modifiedTime = fileTask.timestamp; // last modified time
					// Age counts from when loading started, not when open returned. Example: with
					// a max age of 86400000 ms, a file modified 90000000 ms earlier is STALE. A
					// modification time in the future (negative age) is STALE too.
					long age = start - modifiedTime;
					if (expiryMilliseconds > 0L && (age < 0 || age > expiryMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileTask.getPlaylist(this); // read the playlist from file
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (fileTask.isFailed()) {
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
	 * Fetch the last known playlist status preference.  This will be set (as soon as possible) 
	 * during each operation undertaken by this IntentService.  If no status is known, assume unknown.
	 * @param context 
	 * @return PlaylistStatus (or unknown if not cached in preferences)
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Whoever reads this gets the value last written by setStatus. Readers only go through
		// these preferences, never through the instance field.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String val = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a name that is not a constant. Renaming
			// a PlaylistStatus constant breaks reading a status stored under the old name.
			status = PlaylistStatus.valueOf(val);
		}
		return status;
	}

	/**
	 * @return PlaylistManager action prefix
	 */
	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	/**
	 * Assign the current playlist, which can then be queried by 
	 * any interested activity directly.
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// The field is static, so the value is shared by every service instance and every caller
		// in the process.
		currentPlaylist = playlist;
	}

	/**
	 * Save a playlist to the specified filename.
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename, or a null playlist, goes straight to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING must be set before the task starts so that onDestroy leaves the file task
			// running.
			setStatus(PlaylistStatus.SAVING);
			fileTask = new Playlist.PlaylistStore(playlist);
			if (fileTask != null) {
				try {
					fileTask.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// This return skips the error path. The code below runs only after invalid
					// input or an IOException.
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field feeds broadcastError. The stored copy feeds readStatus. Call this before any
		// broadcast that reports the status.
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Save a status value to the shared preferences.
	 * @param key
	 * @param value
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus right after this already sees the
				// new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is whatever setStatus last stored, so callers set the error status
		// first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * @return the current playlist, or null
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks use the stored status, so they reflect the last operation even after this
	 * service has been destroyed.
	 */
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

	@Override
	public void onCreate() {
		super.onCreate();
		// Every result broadcast goes through this manager and stays inside this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Ensure running tasks do not attempt to complete; a file task is left alone while saving.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled, so the file write can finish.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null) {
				if (fileTask.isRunning() || fileTask.isPending()) {
					fileTask.state = Playlist.PlaylistStore.FileState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Load, expand or save a playlist as requested by the intent's action.
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String broadcast = "";
		Playlist playlist = null;

		if (intent != null) {

			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms (one day) applies only when the extra is absent.
				// createLoadIntent always sends 0.
				long expiryMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, expiryMilliseconds);
					// onStartCommand may set the cancel flags on the main thread while this load
					// runs. That is why they are checked only after loading returns.
					if (cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if (playlist != null) {
						if (playlist != null) {
							broadcast = BROADCAST_PLAYLIST_LOADED;
							// The current playlist is assigned before broadcasting, so receivers
							// can call getCurrentPlaylist right away.
							currentPlaylist = playlist;
							intent = new Intent();
							intent.setAction(broadcast);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra(EXTRA_FILENAME, filename);
							intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(intent);
						}
					} else {
						broadcast = BROADCAST_PLAYLIST_NOT_LOADED;
						intent = new Intent();
						intent.setAction(broadcast);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status sent here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
						// open was cancelled.
						intent.putExtra(EXTRA_STATUS, status.name());
						intent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(intent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				String playlistId = null;
				boolean saveAfterExpanding = false;
				Playlist expandedPlaylist = null;

				// Expansion works on the current playlist. With none loaded, it ends in
				// ERROR_EXPANDING with no playlist id.
				playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four resource ids must be sent. With the default 0, getStringArray
					// throws Resources.NotFoundException.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns the save off. A null filename with the flag set
					// still saves, and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander is built from only the id and name, so the
								// remaining metadata is copied over by hand.
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expander.description = playlist.description;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// addTracks may have been cancelled from onStartCommand while it ran.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(playlist);

						if (expandedPlaylist != null) {
							broadcast = BROADCAST_PLAYLIST_EXPANDED;
							intent = new Intent();
							intent.setAction(broadcast);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// so receivers read the new one.
							currentPlaylist = expandedPlaylist;
							intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(intent);
						}

						if (saveAfterExpanding) {
							// The save follows the EXPANDED broadcast. Status then goes SAVING,
							// then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Save the current playlist to the designated file
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If no playlist is current, this ends in ERROR_SAVING and an error broadcast.
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Flag our task as cancelled and shutdown this service.
	 * @param intent
	 * @param flags
	 * @param startId
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread, while onHandleIntent runs queued intents one
			// at a time on a worker thread. Handling CANCEL here lets it act at once instead of
			// waiting in the queue. The fields it touches are volatile so the worker thread sees
			// the change.
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				// Stop any running file or expand tasks
				if (fileTask != null) {
					fileTask.state = Playlist.PlaylistStore.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any task still running or pending.
				stopSelf();
			}
		}
		// This also queues CANCEL for onHandleIntent, where it has no effect.
		return super.onStartCommand(intent, flags, startId);
	}
}
