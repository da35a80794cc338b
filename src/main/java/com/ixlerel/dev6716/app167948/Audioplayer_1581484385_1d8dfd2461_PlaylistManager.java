/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action and reporting each outcome through local broadcasts that
 * carry the filename, playlist id or status name. Every status change goes through setStatus,
 * which keeps it in a field and also commits it to private shared preferences, so the static
 * helpers can query progress without a service instance. A loaded or expanded playlist is kept in
 * the static currentPlaylist, which expand reads as its source and save writes out, so both need
 * an earlier load or setCurrentPlaylist call. Cancel requests are handled in onStartCommand as
 * they arrive, by flagging the store and expander and stopping the service.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev6716.app167948.Playlist.PlaylistExpander;
import com.ixlerel.dev6716.app167948.Playlist.PlaylistStore;

import java.io.FileNotFoundException;
import java.io.IOException;

// ================= IntentService class responsible for playlist tasks

public class Audioplayer_1581484385_1d8dfd2461_PlaylistManager extends IntentService {

	private static final String PREFS_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_1d8dfd2461.PlaylistManager";
	private static final String PREFIX = "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_1d8dfd2461.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev6716.app167948.PlaylistManager.";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Written by the worker thread and read by onDestroy and broadcastError; volatile so the main
	 * thread sees the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by a cancel request and read by the worker; nothing resets it, so it
	 * stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Store and expander of the most recent task, replaced by each load, save or expand, and kept
	 * here so a cancel or onDestroy can reach the running one.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Static, so it outlives service instances; expand and save read it and successful loads and
	 * expands replace it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when a load intent has no max age extra;
	 * createLoadIntent always sets 0, so its loads skip the age check.
	 */
	private static final int DEFAULT_FRESHNESS_MILLISECS = 24 * 60 * 60 * 1000;
	private static final String PREF_STATUS = "STATUS";

	public Audioplayer_1581484385_1d8dfd2461_PlaylistManager() {
		super("Audioplayer_1581484385_1d8dfd2461_PlaylistManager");
	}

	/**
	 * Builds an explicit load intent for this service; starting it queues the work for
	 * onHandleIntent.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1581484385_1d8dfd2461_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE, 0L);	// 0: no age check
		return i;
	}

	/**
	 * Returns null unless the file loaded and passed the age check. A cancelled store leaves the
	 * status at LOADING; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillis) {

		Playlist result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// The time is read before loading, so the age is measured from when the request
				// started, not from when the file finished reading.
				long currentTime = System.currentTimeMillis();
				// load from file
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled()) {
					// cancelled
				} else if (playlistFile.isFailed()) {
					// failed with error
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// check freshness
					long freshness = currentTime - playlistFile.timestamp;
					// A max age of 0 or less skips the check. With 86,400,000 and a file stamped
					// 25 hours ago, freshness is 90,000,000, which is too old, so the status is
					// STALE and null is returned; a timestamp in the future gives a negative
					// freshness and is also stale.
					if (maxAgeMillis > 0
							&& (freshness < 0 || freshness > maxAgeMillis)) {
						// stale
						setStatus(PlaylistStatus.STALE);
					} else {
						// fresh
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// save as current playlist in the service
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Reads the last committed status, or UNKNOWN when nothing was stored; a stored name that
	 * isn't a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null && pref.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * commit writes synchronously, so the stored status is in place before the worker continues
	 * and readStatus callers see it.
	 */
	private void saveStatus(final String preference, final PlaylistStatus status) {

		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefEditor = pref.edit();
			if (prefEditor != null) {
				prefEditor.putString(preference, status.name());
				prefEditor.commit();
			}
		}
	}

	/**
	 * Keeps the field and the stored preference in step; broadcastError reads the field, so the
	 * status must be set before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, this.status);
	}

	/**
	 * A null playlist or a null or empty filename skips saving and falls through to ERROR_SAVING
	 * and an error broadcast, as does an IOException; success returns early after the saved
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist != null && filename != null && false == "".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistStore(playlist);

			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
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
	 * The status extra comes from the current field; filename and playlist id are added only when
	 * non-null, so receivers must allow for either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status, so they answer from any component and reflect the last
	 * committed state even when the service is not running.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * The broadcast manager is created here, before any work runs, because every broadcast method
	 * uses it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A running save is left to finish so the file is not cut off, while an expander is cancelled
	 * whatever the status.
	 */
	@Override
	public void onDestroy() {

		// don't cancel the file task if saving
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if ((playlistFile.isRunning() || playlistFile.isPending())) {
					playlistFile.state = PlaylistStore.FileState.CANCELLED; // cancel
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel(); // cancel
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent i) {

		if (i == null) {
			return;
		}

		final String action = i.getAction();

		if (ACTION_LOAD.equals(action)) {

			// load playlist from file to data structure
			setStatus(PlaylistStatus.LOADING);
			String filename = i.getStringExtra(EXTRA_FILENAME);
			// The default of 86,400,000 ms applies only when the extra is absent.
			long maxAgeMillis = i.getLongExtra(EXTRA_MAX_AGE,
					DEFAULT_FRESHNESS_MILLISECS);

			// A null or empty filename never reaches loadPlaylist and ends as ERROR_LOADING with
			// an error broadcast.
			if (filename != null && false == "".equals(filename)) {
				Playlist result = loadPlaylist(filename, maxAgeMillis);

				// Any cancellation (the service flag, the store or the expander) skips the result
				// broadcasts and ends as CANCELLED_LOADING; a cancelled store left the status at
				// LOADING until this point.
				if (!cancelled) {
					// was loading or expanding cancelled?
					if (playlistFile == null || false == playlistFile.isCancelled()) {
						if (playlistExpander == null || false == playlistExpander.isCancelled()) {
							// we can broadcast now
							if (result != null) {
								// OK! Data structure created - broadcast result
								if (result != null) {
									Intent b = new Intent();
									b.setAction(BROADCAST_PLAYLIST_LOADED);
									b.addCategory(Intent.CATEGORY_DEFAULT);
									// currentPlaylist is set before broadcasting so receivers can
									// fetch the new playlist through getCurrentPlaylist.
									currentPlaylist = result;
									b.putExtra(EXTRA_FILENAME, filename);
									b.putExtra(EXTRA_PLAYLIST_ID, result.id);
									broadcastManager.sendBroadcast(b);
								}
								return;
							} else {
								// ERROR! Data structure not created - broadcast error
								Intent b = new Intent();
								// Sent for STALE, NOT_FOUND or ERROR_LOADING, with that status in
								// the extras so receivers can tell them apart.
								b.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
								b.addCategory(Intent.CATEGORY_DEFAULT);
								b.putExtra(EXTRA_STATUS, status.name());
								b.putExtra(EXTRA_FILENAME, filename);
								broadcastManager.sendBroadcast(b);
								return;
							}
						}
					}
				}
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;

		} else if (ACTION_EXPAND.equals(action)) {

			Playlist result = null;
			// expand playlist with the entries of the resource arrays
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion starts from the current playlist; with none, it ends as ERROR_EXPANDING
			// with neither filename nor id in the broadcast.
			Playlist source = Audioplayer_1581484385_1d8dfd2461_PlaylistManager.getCurrentPlaylist();
			if (source != null) {
				String playlistId = source.id;
				// Each id defaults to 0, for which getStringArray throws
				// Resources.NotFoundException, so callers must supply all four array ids.
				int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = i.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off; a null filename still passes here and later
				// fails in savePlaylist as ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(filename)
						? false
						: i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				} else if (source != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander copies id, title, author, image URL and description from
						// the source, so the built playlist keeps them.
						playlistExpander = new PlaylistExpander(
								source.id, source.title);
						if (playlistExpander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistExpander.author = source.author;
							playlistExpander.imageUrl = source.imageUrl;
							playlistExpander.description = source.description;
							result = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation is checked after expanding, so a cancel that arrives during expand
				// discards the result.
				if (playlistExpander != null && playlistExpander.isCancelled()){
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (result != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// broadcast result
					AudioService.onPlaylistExpanded(source);
					if (result != null) {
						Intent b = new Intent();
						b.setAction(BROADCAST_PLAYLIST_EXPANDED);
						b.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = result;
						b.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(b);
					}
					// Saving runs after the expanded broadcast, so the final stored status becomes
					// SAVED or ERROR_SAVING, not EXPANDED.
					if (saveAfterExpanding) {
						savePlaylist(result, filename);	// save playlist if requested
					}
					return;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

		} else if (ACTION_SAVE.equals(action)) {

			// save current playlist to file
			setStatus(PlaylistStatus.SAVING);
			String filename = i.getStringExtra(EXTRA_FILENAME);

			// Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
			savePlaylist(getCurrentPlaylist(), filename);

		} else if (ACTION_CANCEL.equals(action)) {

			// handled in onStartCommand
		}
	}

	/**
	 * This runs on the main thread as each intent arrives, while queued work runs later on the
	 * worker, so a cancel takes effect at once. Flags are set before stopSelf, whose onDestroy
	 * also cancels running tasks; the intent still goes to super and reaches onHandleIntent, which
	 * does nothing with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		final String action = intent.getAction();

		if (ACTION_CANCEL.equals(action)) {

			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = PlaylistStore.FileState.CANCELLED; // cancel
			}
			if (playlistExpander != null) {
				playlistExpander.cancel(); // cancel
			}
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
