/*
 * Loads, expands and saves playlists on a background worker thread, handling one queued intent at
 * a time. Each outcome is reported through local broadcasts, and progress is written to shared
 * preferences so other components can poll it. onHandleIntent dispatches the LOAD, EXPAND and SAVE
 * actions, while onStartCommand handles CANCEL at once by setting a flag and cancelling the active
 * store or expander. The static current playlist is shared: successful loads and expansions
 * replace it, and EXPAND and SAVE read it.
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

public class Audioplayer_1581484385_25c89409ac_PlaylistManager extends IntentService {
	
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast put its name into the intent, so setStatus must run before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives the service instance, which IntentService stops once its queue drains;
	 * assigned only through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * assigns and uses this on the worker thread.
	 */
	private volatile Playlist.PlaylistStore loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by CANCEL in onStartCommand; nothing here clears it, so it stays set for the rest
	 * of this instance's life.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1581484385_25c89409ac_PlaylistManager() {
		super("Audioplayer_1581484385_25c89409ac_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the store is left alone, so destroying the service does not mark an
		// in-progress save as cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistStore.FileState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist tests the age only when
	 * the limit is greater than 0.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1581484385_25c89409ac_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", filename);
		i.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);
		return i;
	}
	
	/**
	 * Returns null when the load is cancelled, failed, stale, missing or unreadable. In the
	 * cancelled case the status is left as LOADING; a failed load sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistStore();
		if (loader == null) {
			return null;
		}
		Playlist playlist = null;
		PlaylistStatus status;
		try {
			// The time is taken before loading, so the age is measured from the start of the
			// request rather than from the end of the read.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			long plDate = loader.timestamp; 
			long age = now - plDate;
			// For example, with a limit of 86400000 and a stored timestamp 90000000 ms before now,
			// the age exceeds the limit and the result is STALE. A timestamp in the future gives a
			// negative age and is also STALE.
			if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		} catch (FileNotFoundException e) {
			// This local shadows the field; setStatus below copies it into the field and into
			// preferences, keeping a missing file distinct from a read error.
			status = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			status = PlaylistStatus.ERROR_LOADING;
		}
		setStatus(status);
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper cw) {
		// Uses the action prefix without its trailing dot as the preferences file name, the same
		// name saveStatus writes to. valueOf throws IllegalArgumentException if the stored text is
		// not a constant name.
		SharedPreferences sp = cw.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if (sp != null) {
			if (sp.contains("STATUS")) {
				String s = sp.getString("STATUS", status.name());
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1581484385_25c89409ac_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// An empty filename is rejected like a null one, with ERROR_SAVING and an error broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Assigned after the status becomes SAVING, so onDestroy sees SAVING and does not cancel
		// this store.
		loader = new Playlist.PlaylistStore(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				// LOAD action
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME");
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always supplies 0.
				long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is tested before the null result, because loadPlaylist also returns
				// null when cancelled. This way a cancelled load is reported as CANCELLED_LOADING
				// through the error broadcast, not as PLAYLIST_NOT_LOADED.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else if (playlist == null) {
					// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
					// ERROR_LOADING, so receivers can tell why nothing was loaded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", filename);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					broadcastPlaylistLoaded(playlist, filename);
				}
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				// EXPAND action
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the static current playlist, so a LOAD or an earlier expansion
				// must have set it; otherwise the result is ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// All four resource ids fall back to 0 when absent; the caller must supply real
				// array ids for the getStringArray calls below.
				int filesResId = intent.getIntExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME");
				// An empty filename disables saving. A null filename passes this test, but
				// savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res == null) {
					} else {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							// The four parallel arrays go to the expander, which also takes
							// description, image, author and category copied from the current
							// playlist.
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.imageUrl = playlist.imageUrl;
							expander.author = playlist.author;
							expander.category = playlist.category;
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();							
						}
					}
				}	
				// The expander's cancellation is tested first, so a cancel that arrives during
				// expansion is not reported as EXPANDED.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					// broadcastPlaylistExpanded makes the expanded playlist current before the
					// optional save, so a later SAVE action writes the expanded version.
					broadcastPlaylistExpanded(expandedPlaylist);
					if (saveAfter) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				// If there is no current playlist, savePlaylist immediately replaces SAVING with
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME"));
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// CANCEL is handled here on the main thread, because queued intents run one after
			// another and would reach onHandleIntent only after the running job. The intent is
			// still queued by super, where onHandleIntent ignores it.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) { 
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
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Writes the field and the preferences together, so in-process broadcasts and cross-component
	 * polls report the same status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String statusKey, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(statusKey, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				ed.commit();				
			}
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {		
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is replaced only here and in broadcastPlaylistLoaded, and only
			// for a non-null playlist.
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {		
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", filename);
			broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Filename and playlist id extras are added only when non-null; the status extra is the
	 * current field value.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so callers can use them
	 * without a service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
}
