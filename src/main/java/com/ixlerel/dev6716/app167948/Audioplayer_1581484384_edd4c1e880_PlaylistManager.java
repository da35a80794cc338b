/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * as a local broadcast. onHandleIntent dispatches on the intent action: loads go through
 * loadPlaylist, expansion builds a new playlist from string-array resources and can then call
 * savePlaylist, and saves go straight to savePlaylist. Every status change is written both to a
 * field and to shared preferences, so other components can poll it through readStatus and the is*
 * helpers. The static currentPlaylist is shared across service instances; it is set by the loaded
 * and expanded broadcasts and read by the expand and save branches. Cancel intents are caught in
 * onStartCommand on the main thread, and onHandleIntent checks the resulting flags after the work
 * returns.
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

public class Audioplayer_1581484384_edd4c1e880_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880" + ".PlaylistManager.";

	private static final String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/**
	 * Equals 86,400,000 ms, one day, and fits in int arithmetic before widening. It applies only
	 * when a load intent lacks the max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;

	private static final String STATUS = "STATUS";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Static, so it survives the service being destroyed between intents and is visible to the
	 * static accessors; reads and writes are not synchronized.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onHandleIntent assigns it on the worker thread while onStartCommand and
	 * onDestroy read it on the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;

	private volatile Playlist.PlaylistStore storage;

	private volatile boolean cancelled;

	/**
	 * In-memory mirror of the persisted status; broadcastError and broadcastPlaylistNotLoaded send
	 * its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1581484384_edd4c1e880_PlaylistManager() {
		super("Audioplayer_1581484384_edd4c1e880_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484384_edd4c1e880_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so intents from here
		// accept a saved playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale or the file is missing. On cancel
	 * the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist load = null;

		// A fresh store per load replaces the field, so a cancel from onStartCommand targets the
		// load in flight.
		storage = new Playlist.PlaylistStore();

		if (storage != null) try {
			long now = System.currentTimeMillis();
			storage.load(this, filename);
			// On cancellation the status stays LOADING here; onHandleIntent then sees the
			// cancelled store and records CANCELLED_LOADING.
			if (storage.isCancelled() || storage.isFailed()) {
				if (!storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return load;
			}
			long creationTime = storage.timestamp;
			// Example: now 90,000,000 and timestamp 1,000,000 give age 89,000,000, which exceeds
			// the one-day default, so the load is STALE. A timestamp later than now gives a
			// negative age and is also treated as stale.
			long age = now - creationTime;
			// a non-positive max age accepts a playlist of any age
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return load;
			}
			load = storage.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before onHandleIntent broadcasts PLAYLIST_LOADED.
			AudioService.onPlaylistLoaded(load);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return load;
	}

	static PlaylistStatus readStatus(ContextWrapper activity) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		// This preferences name must match the one in storeStatus, or readers would always see
		// UNKNOWN.
		String TAG = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager";
		SharedPreferences prefs = activity.getSharedPreferences(TAG, MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS)){
			// valueOf throws IllegalArgumentException if the stored string is not a constant name
			// of PlaylistStatus.
			stat = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return stat;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist current, String filename) {

		// A null or empty filename, or a null playlist, skips saving and falls through to
		// ERROR_SAVING.
		if(current != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);

			storage = new Playlist.PlaylistStore(current);

			if(storage == null){
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached both on rejected input and after an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field first and then persists synchronously, so a status read from preferences
	 * never runs ahead of the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		String KEY_STATUS = STATUS; 
		storeStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// These locals repeat the field values, so receivers read the same extra keys as in the
		// other broadcasts.
		String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";
		String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
		intent.putExtra(EXTRA_FILENAME, filename);
		final android.support.v4.content.LocalBroadcastManager broadcastManager = this.broadcastManager; 
		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		String TAG = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager";
		SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
		if(settings != null){
			SharedPreferences.Editor prefsEditor = settings.edit();
			if(prefsEditor != null){
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set an error or cancel status just before calling, so this carries the reason
		// for the failure.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null){
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null){
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		final android.support.v4.content.LocalBroadcastManager broadcastManager = this.broadcastManager; 
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper activity) {
		return readStatus(activity) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper activity) {
		PlaylistStatus stat = readStatus(activity);
		return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper activity) {
		PlaylistStatus stat = readStatus(activity);
		return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A store being used for a save is not cancelled during teardown; only a pending or
		// running load store is marked cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = Playlist.PlaylistStore.FileState.CANCELLED;
		}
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
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				Playlist p = null;
				if(filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}else{
					p = loadPlaylist(filename, maxAge);
					// The flag set by onStartCommand is checked first, because a cancel can arrive
					// while loadPlaylist is running.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if ((storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (p != null) {
							broadcastPlaylistLoaded(filename, p);
						} else {
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy so that setCurrentPlaylist on another thread cannot swap the
				// playlist partway through expansion.
				Playlist oldPlaylist = currentPlaylist; 
				if (oldPlaylist != null) {
					Playlist newPlaylist = null;
					String playlistId = oldPlaylist.id;
					// An absent extra yields 0, which is passed unchanged to getStringArray below.
					int fileColumnResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleColumnResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionColumnResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeColumnResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename forces false, but a null filename still reads the extra;
					// savePlaylist then rejects the null and records ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null){
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(fileColumnResId);
								String[] titles = resources.getStringArray(titleColumnResId);
								String[] descriptions = resources.getStringArray(descriptionColumnResId);
								String[] trackTypes = resources.getStringArray(trackTypeColumnResId);
								expander.description = oldPlaylist.description;
								expander.imageUrl = oldPlaylist.imageUrl;
								expander.category = oldPlaylist.category;
								newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// If resources were null, expander is still null and newPlaylist stays null,
					// which leads to ERROR_EXPANDING.
					if (expander == null || !expander.isCancelled()) {
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the old playlist; currentPlaylist is replaced
							// by the new one only in broadcastPlaylistExpanded, which runs next.
							AudioService.onPlaylistExpanded(oldPlaylist);

							if (newPlaylist != null) {
								broadcastPlaylistExpanded(newPlaylist);
							}

							if (saveAfterExpanding) {
								// The save overwrites EXPANDED with SAVING and then with SAVED or
								// ERROR_SAVING.
								savePlaylist(newPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist has been loaded or expanded, this is null and savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME); 
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		final android.support.v4.content.LocalBroadcastManager broadcastManager = this.broadcastManager; 
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is set before sending, so receivers that call getCurrentPlaylist get the
		// playlist just loaded.
		currentPlaylist = playlist;
		String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";
		String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
		intent.putExtra(EXTRA_FILENAME, filename);
		String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		final android.support.v4.content.LocalBroadcastManager broadcastManager = this.broadcastManager; 
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist newPlaylist) {
		Intent intent = new Intent();
		String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaces the shared playlist with the expanded one before receivers are notified.
		currentPlaylist = newPlaylist;
		String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.";
		String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
		intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
		final android.support.v4.content.LocalBroadcastManager broadcastManager = this.broadcastManager; 
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is busy instead of waiting behind the current job. The cancel intent still
		// reaches onHandleIntent, where it is a no-op.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = Playlist.PlaylistStore.FileState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
