/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a field
 * and in private shared preferences, so the static status helpers can query progress from any
 * context without a service reference. A successfully loaded or expanded playlist is kept in a
 * static field, and later expand and save requests act on it, so they depend on an earlier load or
 * a setCurrentPlaylist call. Cancel requests arrive through onStartCommand on the main thread and
 * flag the running store or expander, which the worker checks after each step.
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

public class Audioplayer_1581484384_8f2be1bc77_PlaylistManager extends IntentService {

	/**
	 * Broadcast actions nest under the request prefix as "broadcast." while requests use
	 * "action.", so no broadcast action string equals a request action string.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_8f2be1bc77.PlaylistManager.";
	private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
						ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
						ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
						ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED",
						BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED",
						BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED",
						BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED",
						BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
	/**
	 * The same extra keys serve both incoming requests and outgoing broadcasts; for example
	 * EXTRA_FILENAME is read from a load request and written back into the loaded, not-loaded,
	 * saved and error broadcasts.
	 */
	static final String EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
						EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
						EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
						EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS",
						EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID",
						EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";
	private static final String SHARED_PREFS_FILENAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_8f2be1bc77.PlaylistManager",
						STATUS_KEY = "STATUS";
	// default of 24 hours after which a cached playlist is stale
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Written by the worker through setStatus and read on the main thread in onDestroy, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and is what expand and save requests
	 * operate on.
	 */
	private static Playlist currentPlaylist;
	private volatile boolean cancelled;
	/**
	 * Assigned before each load or save starts so that onStartCommand and onDestroy can mark an
	 * in-flight operation cancelled.
	 */
	private volatile Playlist.PlaylistStore store;
	private volatile Playlist.PlaylistExpander expander;
	
	
	public Audioplayer_1581484384_8f2be1bc77_PlaylistManager() {
		super("Audioplayer_1581484384_8f2be1bc77_PlaylistManager");
	}

	/**
	 * A max age of 0 disables the staleness check in loadPlaylist, so this intent accepts a stored
	 * file of any age; leaving the extra out would apply the 24-hour default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484384_8f2be1bc77_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null for a failed, cancelled, stale or missing file and leaves the reason in status,
	 * which the caller forwards in the not-loaded broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new Playlist.PlaylistStore();
		if (store == null) return null;
		
		try {
			final long now = System.currentTimeMillis();
			store.load(this, filename);

			// A cancelled load returns null without setting a status of its own; onHandleIntent
			// checks for cancellation next. A failed one sets ERROR_LOADING.
			if (store.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (store.isCancelled() || store.isFailed()) return playlist;

			// compute age of playlist since last modified
			long age = now - store.timestamp;

			// if max age reached then return playlist to caller as null
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				// With the default max age of 86,400,000 ms, a file stamped 25 hours ago gives an
				// age of 90,000,000 and is stale; a timestamp in the future gives a negative age
				// and is treated as stale too.
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			
			playlist = store.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears about the playlist here, before onHandleIntent sends the loaded
			// broadcast, and only for a fresh playlist.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			// A missing file is recorded as NOT_FOUND rather than an error, and surfaces as a
			// not-loaded broadcast because the playlist stays null.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Routing every change through here keeps the field and the stored copy in step; the stored
	 * copy persists after the service is destroyed.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (settings == null) return;
		
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) return;
		
		editor.putString(key, status.name());
		// commit writes synchronously, which is acceptable because setStatus is only called from
		// the worker thread.
		editor.commit();		
	}
	
	/**
	 * Yields UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = contextWrapper.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (settings == null || !settings.contains(STATUS_KEY)) return status;
		
		status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * These helpers see only the last stored status, so they report the last recorded step even
	 * when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// During a save the store is not marked cancelled, so destroying the service does not cut
		// off a file write; pending or running loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isRunning() || store.isPending()) store.state  = Playlist.PlaylistStore.FileState.CANCELLED; 
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so the cancel flags
		// reach an operation already running on the worker instead of waiting behind it; the
		// intent still goes to super and later reaches onHandleIntent, which ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) store.state = Playlist.PlaylistStore.FileState.CANCELLED;
			if (expander != null) expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);  
    } 

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		Playlist playlist;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked before the null result because a cancelled load also returns null; in the
			// other order a cancellation would be reported as not loaded.
			if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist == null) {
				final Intent bcIntent = new Intent();
				bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
				bcIntent.putExtra(EXTRA_STATUS, status.name());
				bcIntent.putExtra(EXTRA_FILENAME, filename);
				// broadcast playlist not loaded event
				broadcastManager.sendBroadcast(bcIntent);
				return;
			}
			if (playlist != null) {
				// broadcast playlist loaded event
				final Intent bcIntent = new Intent();
				bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is replaced only on success, so a failed load leaves the
				// previous playlist in place for later expand and save requests.
				currentPlaylist = playlist;
				bcIntent.putExtra(EXTRA_FILENAME, filename);
				bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(bcIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Without an earlier load or setCurrentPlaylist this ends in ERROR_EXPANDING, with an
			// error broadcast carrying neither filename nor playlist id.
			final Playlist playlistToExpand = currentPlaylist;
			final String playlistId;
			final int filesResId;
			final int titlesResId;
			final int descriptionsResId;
			final int trackTypesResId;
			final String filename;
			final boolean saveAfterExpand;

			if (playlistToExpand != null) {
				playlistId = playlistToExpand.id;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// A resource id extra that is absent reads as 0.
			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x0);
			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x0);
			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0x0);
			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0x0);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off, while a null filename does not, in which case
			// savePlaylist later records ERROR_SAVING.
			saveAfterExpand = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpand.id);
				return;
			} else if (playlistToExpand != null) {
				final Resources resources = getResources();
				if (resources != null) {
					// Stored in the field before expanding so a cancel request can reach it
					// mid-expansion.
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
					if (expander != null) {
						final String[] expandFiles, expandTitles, expandDescriptions, expandTrackTypes;
						expandFiles = resources.getStringArray(filesResId);
						expandTitles = resources.getStringArray(titlesResId);
						expandDescriptions = resources.getStringArray(descriptionsResId);
						expandTrackTypes = resources.getStringArray(trackTypesResId);
						playlist = expander.expand(expandFiles, expandTitles, expandDescriptions, expandTrackTypes).build();
					}
				}
			} 
			// A cancellation during expansion takes precedence over any playlist that was built.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the playlist as it was before expansion, while
				// currentPlaylist and the broadcast id come from the newly built one.
				AudioService.onPlaylistExpanded(playlistToExpand);
				if (playlist != null) {
					// broadcast playlist expanded event
					final Intent bcIntent = new Intent();
					bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(bcIntent);
				}
				// The save runs within the same request, so SAVED or ERROR_SAVING follows
				// EXPANDED.
				if (saveAfterExpand) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever the static current playlist holds at the moment this request is
			// handled.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
		return;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename ends in ERROR_SAVING; the error broadcast
		// carries the filename only when it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing the field means onDestroy sees this store together with SAVING and leaves the
		// write running.
		store = new Playlist.PlaylistStore(playlist);
		if (store == null) return;

		try {
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		// broadcast playlist saved event
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The status name is always attached so receivers can tell which step failed, for example
	 * ERROR_LOADING versus CANCELLED_EXPANDING; filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Lets other code seed the playlist that subsequent expand and save requests act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

}
