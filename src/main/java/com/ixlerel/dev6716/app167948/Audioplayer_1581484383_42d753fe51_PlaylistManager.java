/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome through local broadcasts. Every step records a status both in a field and in private
 * shared preferences, so other components can query progress through the static readStatus helpers
 * without a service instance. The current playlist is held in a static field shared with the rest
 * of the app: a successful load or expand replaces it, and expand and save read from it, so a load
 * (or setCurrentPlaylist) has to come before either. Cancellation arrives through onStartCommand
 * on the main thread, which marks the active store and expander so the worker thread can detect it
 * and report a cancelled status.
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

public class Audioplayer_1581484383_42d753fe51_PlaylistManager extends IntentService {
	/**
	 * Shared with the rest of the app through the static getter and setter; it is replaced only
	 * when a loaded or expanded broadcast is sent, and is read by the EXPAND and SAVE actions.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Name of the private preferences file that persists the status between service instances.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager";
	private static final String action = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.action.";
	public static final String ACTION_LOAD = action + "LOAD";
	public static final String ACTION_EXPAND = action + "EXPAND";
	public static final String ACTION_SAVE = action + "SAVE";
	public static final String ACTION_CANCEL = action + "CANCEL";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Read by the LOAD action; a missing extra means one day, and createLoadIntent writes 0, which
	 * turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Broadcast messages to app
	private static final String broadcastAction = "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.";
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = broadcastAction + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = broadcastAction + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = broadcastAction + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = broadcastAction + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = broadcastAction + "ERROR";
	private static final String statusId = "STATUS";
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The store and expander of the latest operation are kept in fields so onStartCommand and
	 * onDestroy can mark them cancelled from the main thread.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never reset here, so later intents handled by the same instance
	 * also see it.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1581484383_42d753fe51_PlaylistManager() {
		super("Audioplayer_1581484383_42d753fe51_PlaylistManager");
		// Only the in-memory status starts as UNKNOWN; the preferences keep whatever an earlier
		// instance wrote until setStatus runs.
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left alone so the file write can finish; a load is marked cancelled,
		// and any running or pending expansion is cancelled.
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
			// CANCEL is acted on here because onHandleIntent would queue it behind the load or
			// expansion it is meant to stop.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// super.onStartCommand still enqueues the cancel intent afterwards, and
				// onHandleIntent ignores it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked first, so even a playlist that finished loading is
					// dropped and reported as an error with CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// Here the status is the one loadPlaylist left, such as STALE, NOT_FOUND
						// or ERROR_LOADING, and it travels in the status extra.
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so a concurrent setCurrentPlaylist cannot change it midway.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					final String playlistId = playlist.id;
					expandedPlaylist = expandPlaylist(playlist, intent);
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the playlist as it was before expansion; the expanded
						// one becomes currentPlaylist in the next call.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(expandedPlaylist);
						final String filename = intent.getStringExtra(EXTRA_FILENAME);
						// A null filename passes this test, but savePlaylist then reports
						// ERROR_SAVING.
						if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Setting SAVING before savePlaylist runs also stops onDestroy from marking the
				// store cancelled.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * These checks read the persisted status, so they reflect the last value written, even by an
	 * instance that has since stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the last stored PlaylistManager status from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences joinPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (joinPrefs != null) {
			if (joinPrefs.contains(statusId)) {
				// Enum valueOf throws IllegalArgumentException if the stored text is not a
				// constant name.
				status = PlaylistStatus.valueOf(joinPrefs.getString(statusId, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Puts a PlaylistManager status in the shared preferences under the given key
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences.Editor editor = null;
		SharedPreferences joinPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (joinPrefs != null) {
			editor = joinPrefs.edit();
		}
		if (editor != null) {
			editor.putString(key, status.name());
			// commit writes synchronously, so readStatus in another component sees the new value
			// once setStatus returns.
			editor.commit();
		}
	}

	private void setStatus(PlaylistStatus status) {
		// The field supplies the status extra of later broadcasts.
		this.status = status;
		putStatus(statusId, status);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets a CANCEL intent reach this save too; onDestroy skips
			// it while the status is SAVING.
			loader = new Playlist.PlaylistStore(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			// Reached when no playlist is loaded yet or the filename is null or empty; the error
			// broadcast carries ERROR_SAVING.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistStore();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent reading the file does not
				// add to its age.
				long currentTimeMs = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// a positive maximum age rejects files older than it or dated in the future
					long fileAgeMs = currentTimeMs - loader.timestamp;
					if (maxAgeMillis > 0L && (fileAgeMs < 0L || fileAgeMs > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				// Caught before IOException, its superclass, so a missing file gets its own
				// NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private Playlist expandPlaylist(Playlist playlist, Intent intent) {
		Playlist expandedPlaylist = null;
		// Checked before any expander is built, so nothing is read from resources after a cancel.
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return null;
		}
		if (playlist != null) {
			// Load the packaged resource arrays named by the intent
			Resources r = getResources();
			if (r != null) {
				// Each of the four ids must name a string-array resource; an absent extra yields
				// 0.
				int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String[] filePaths = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] trackTypes = null;
				// Stored in the field before expanding so a cancel on the main thread can stop
				// this expansion.
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
				if (expander != null) {
					filePaths = r.getStringArray(filesArrayId);
					titles = r.getStringArray(titlesArrayId);
					descriptions = r.getStringArray(descriptionsArrayId);
					trackTypes = r.getStringArray(trackTypesArrayId);
					// Copies the metadata of the source playlist onto the expanded one.
					expander.imageUrl = playlist.imageUrl;
					expander.description = playlist.description;
					expander.author = playlist.author;
					expandedPlaylist = expander.expand(filePaths, titles, descriptions, trackTypes).build();
				}
			}
		}
		return expandedPlaylist;
	}

	/**
	 * Broadcast message to the UI or other receiver that a playlist has been loaded
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			// Includes the action string to uniquely identify the message
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The static playlist changes only here and in the expanded broadcast, so a stale or
			// failed load leaves the previous one in place.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		// Includes the action string to uniquely identify the message
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status that explains the failure, taken at send time.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			// Includes the action string to uniquely identify the message
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		// Includes the action string to uniquely identify the message
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		// Includes the action string to uniquely identify the message
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell which step failed and whether it was cancelled.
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
	 * Common prefix of the action and broadcast strings above.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.";
	}

	/**
	 * Builds an intent to call the service's LOAD action without a maximum age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484383_42d753fe51_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the staleness check, so the file loads whatever its
		// timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Static, so the value outlives a stopped service for as long as the process lives.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

}
