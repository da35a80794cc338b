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
import com.ixlerel.dev6716.app167948.Playlist.PlaylistStore.FileState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The purpose of this class is to handle all asynchronous loading and
 * saving of playlists.
 *
 * Classes that start this service can easily communicate with it
 * using an intent to start the service that should contain:
 * <ul>
 *  <li> the action of the task (e.g. LOAD)
 *  <li> an extra with a reference to the filename
 *  <li> optional extra for a maximum age of playlist to load
 * </ul>
 *
 * It currently implements 4 actions:
 * <ul>
 *  <li> LOAD (load a playlist from a file)
 *  <li> EXPAND (expand a loaded playlist)
 *  <li> SAVE (save a playlist to a file)
 *  <li> CANCEL (cancel a running load or expansion)
 * </ul>
 */
public class Audioplayer_1581484384_f3f92f48b9_PlaylistManager extends IntentService {
	/**
	 * PREFS_NAME names the preferences file that keeps the last status, so readStatus can read it
	 * from other components and across process restarts.
	 */
	private static final String TAG = "PlaylistManager";
	private static final String PREFS_NAME = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9." + TAG;

	private static final String STATUS = "STATUS";

	/**
	 * Every action constant starts with this prefix, which getActionPrefix returns; it ends with a
	 * dot.
	 */
	public static final String ACTION = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9." + TAG + ".";

	/**
	 * Extra keys use a shorter prefix than actions and broadcasts, so callers must use these
	 * constants rather than build keys from ACTION.
	 */
	private static final String EXTRA = "com.ixlerel.dev6716.app167948." + TAG + ".extra.";
	private static final String BROADCAST = "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9." + TAG + ".broadcast.";


	// Extras
	public static final String EXTRA_FILENAME = EXTRA + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA + "PLAYLIST_ID"; // for PlaylistId
	public static final String EXTRA_FILES_RES_ID = EXTRA + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = EXTRA + "STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + "SAVE_AFTER_EXPANDING";

	// Actions
	public static final String ACTION_LOAD = ACTION + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION + "action.CANCEL";

	// Broadcast Actions (to send)
	public static final String ACTION_PLAYLIST_LOADED = BROADCAST + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST + "PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST + "PLAYLIST_SAVED";
	public static final String ACTION_ERROR = BROADCAST + "ERROR";
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST + "PLAYLIST_NOT_LOADED";

	// static fields
	// *************

	// the newly loaded playlist that will be passed to anyone who requests it
	private static Playlist loadedPlaylist;

	// instance fields
	// ***************

	// manage the different steps in the loading and saving of playlists
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// the loader loads an unexpanded or expanded playlist from a file
	private volatile PlaylistStore loader;

	// The expander expands a loaded playlist
	private volatile PlaylistExpander expander;

	// a flag to cancel all jobs
	private volatile boolean cancelled;

	/**
	 * Set in onCreate; every broadcast helper relies on it being non-null.
	 */
	private LocalBroadcastManager broadcastManager;

	// methods
	// *******

	/**
	 * Default constructor
	 */
	public Audioplayer_1581484384_f3f92f48b9_PlaylistManager() {
		// The name given to super names the worker thread that runs onHandleIntent.
		super("Audioplayer_1581484384_f3f92f48b9_" + TAG);
	}


	/**
	 * Creates a LOAD intent to load a playlist from a file
	 * Maximum age of playlist to get loaded is set to 0
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Audioplayer_1581484384_f3f92f48b9_PlaylistManager.class);
		intent.setAction(ACTION_LOAD);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the age check in loadPlaylist, so a saved playlist of any
		// age is accepted. Without this extra the handler would use its one-day default.
		intent.putExtra(Audioplayer_1581484384_f3f92f48b9_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Loads a playlist from a file if not older than age
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new PlaylistStore();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent loading does not count
				// toward the playlist's age.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);

				// A cancelled load returns null and leaves the status as LOADING; a failed one sets
				// ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long ageMillisecs = currentTime - loader.timestamp;
					// A timestamp in the future gives a negative age and counts as stale. Example:
					// with a max age of 86,400,000 ms, a playlist saved 90,000,000 ms ago is STALE
					// and null is returned.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// let AudioService know about the loaded playlist
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file is reported as NOT_FOUND, apart from other I/O errors, and prints
				// no stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns whatever setStatus last committed, so the value outlives the service and the
	 * process; UNKNOWN if nothing was ever saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// set default resulting status
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// to preserve the status of previous loadings also after a system restart,
		// we saved the status of a previous run in the shared preferences
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// check if we have our status saved in the preferences
			if (prefs.contains(STATUS)) {
				String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				// A stored name that matches no PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}

	/**
	 * Returns the prefix of every action
	 */
	public static String getActionPrefix() {
		return ACTION;
	}

	/**
	 * Sets the loaded playlist. This will be set whenever it is first loaded or after it was
	 * expanded and the resulting playlist needs to be returned.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Saves a playlist to a file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;

		// No playlist, or a null or empty filename, skips saving and ends in ERROR_SAVING with an
		// error broadcast instead of an exception.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			loader = new PlaylistStore(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);

					saved = true;
					setStatus(PlaylistStatus.SAVED);
					// The broadcast is sent only after save returns without an exception.
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		// An IOException from save also ends up here, so the error broadcast carries ERROR_SAVING.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the status, and saves it in the preferences in the STATUS field as well
	 */
	private void setStatus(PlaylistStatus newstatus) {
		// Every status change is persisted at once, so readStatus in other components sees it
		// before the next step or broadcast.
		status = newstatus;
		// we save the status in case the loading took long and the user wants to check the status
		// even over a system restart
		saveStatus(STATUS, status);
	}

	/**
	 * Broadcasts that a playlist was saved to a file
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);

		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Saves a status in the shared preferences
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the value is on disk when
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast that an error occurred and tell the filename of the playlist that was to be loaded
	 * and the current status
	 */
	private void broadcastError(String filename, String playlistId) {
		// The status extra comes from the current field, so callers set the failure status before
		// calling this.
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);

		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);

		// add it to the intent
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
	 * Returns the loaded playlist.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Tells whether the playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Tells whether the playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Tells whether the playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Service methods
	// ***************

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not interrupted on destroy, so the file write can finish; loads
		// and expansions are cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = FileState.CANCELLED;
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
				handleActionLoad(intent);
			} else if (ACTION_EXPAND.equals(action)) {
				handleActionExpand(intent);
			} else if (ACTION_SAVE.equals(action)) {
				handleActionSave(intent);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
			// effect while the worker is still busy with an earlier job.
			if (ACTION_CANCEL.equals(action)) {
				// The flag stays set for the rest of this service instance, so later LOAD and
				// EXPAND intents it handles report cancellation.
				cancelled = true;

				// if the loading is already running we pass on the request
				// to the loader task
				if (loader != null) {
					loader.state = FileState.CANCELLED;
				}

				// if the expanding is already running we pass on the request
				// to the expander task
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// super queues the intent for onHandleIntent; skipping it would stop every action from
		// being handled.
		return super.onStartCommand(intent, flags, startId);
	}

	// Intent handlers
	// ***************

	/**
	 * Handle action LOAD.
	 *
	 * Load a playlist from a file
	 *
	 * @param intent - containing EXTRA_FILENAME and ACTION_LOAD
	 */
	private void handleActionLoad(Intent intent) {
		// LOADING is persisted before the extras are read, so isLoadingOrExpanding reports true
		// for the whole handler.
		setStatus(PlaylistStatus.LOADING);

		// get the filename
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// optional maximum age of playlist to get loaded
		final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

		// check that we have a filename
		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		} else {
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

			// if we were cancelled we do not want to return a playlist
			if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if (playlist != null) {
					// send broadcast with intent action PLAYLIST_LOADED
					if (playlist != null) {
						Intent broadcast = new Intent();

						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

						// set the playlist that should be returned
						loadedPlaylist = playlist;

						// add it to the intent
						broadcast.putExtra(EXTRA_FILENAME, filename);
						// loadedPlaylist is set before this broadcast, so receivers can fetch it
						// with getLoadedPlaylist.
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// here we were not successful in loading the playlist broadcast its failure
					Intent broadcast = new Intent();

					// The status tells why: STALE, NOT_FOUND or ERROR_LOADING.
					broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

					// add the status
					broadcast.putExtra(EXTRA_STATUS, status.name());

					if (filename != null) {
						// add the filename of the playlist that was to be loaded
						broadcast.putExtra(EXTRA_FILENAME, filename);
					}

					broadcastManager.sendBroadcast(broadcast);
				}
			}
		}
	}

	/**
	 * Handle action EXPAND.
	 *
	 * Expand a playlist according to its settings
	 *
	 * @param intent - containing EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID, EXTRA_TRACK_TYPES_RES_ID,
	 *               and optionally EXTRA_FILENAME and EXTRA_SAVE_AFTER_EXPANDING
	 */
	private void handleActionExpand(Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);

		// Expands the playlist left by the last LOAD or EXPAND; with none, ERROR_EXPANDING is
		// reported.
		final Playlist playlist = loadedPlaylist;
		if (playlist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}

		String playlistId = playlist.id;
		// A missing resource id extra yields 0, for which getStringArray throws
		// Resources.NotFoundException.
		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Only an empty filename turns saving off here; a null filename with the flag set reaches
		// savePlaylist, which reports ERROR_SAVING.
		final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

		Playlist expanded = null;

		// if we were cancelled we do not want to return a playlist
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return;
		} else {
			if (playlist != null) {
				Resources resources = getResources();

				if (resources != null) {
					// create the expander with the playlist's id and title
					expander = new PlaylistExpander(playlist.id, playlist.title);

					if (expander != null) {
						// Read all resources into arrays and leave it to the expander to return a playlist
						String[] filesArray = resources.getStringArray(filesResId);
						String[] titlesArray = resources.getStringArray(titlesResId);
						String[] descriptionsArray = resources.getStringArray(descriptionsResId);
						String[] trackTypesArray = resources.getStringArray(trackTypesResId);

						expanded = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
					}
				}
			}
		}

		// A cancellation during expansion wins even if expand returned a playlist.
		if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		} else {
			if (expanded != null) {
				// AudioService receives the playlist as loaded, while loadedPlaylist below becomes
				// the expanded one.
				setStatus(PlaylistStatus.EXPANDED);

				// let AudioService know that the given playlist was expanded
				AudioService.onPlaylistExpanded(playlist);

				// send broadcast with intent action PLAYLIST_EXPANDED
				if (expanded != null) {
					Intent broadcast = new Intent();

					broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

					// set the playlist that should be returned
					loadedPlaylist = expanded;

					// add it to the intent
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

					broadcastManager.sendBroadcast(broadcast);
				}

				// if we were supposed to save the playlist we start saving it now
				if (saveAfterExpanding) {
					// The status then moves from EXPANDED to SAVING and then to SAVED or
					// ERROR_SAVING; the expanded broadcast has already been sent.
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
	}

	/**
	 * Handle action SAVE.
	 *
	 * Save a playlist to a file
	 *
	 * @param intent - containing EXTRA_FILENAME and ACTION_SAVE
	 */
	private void handleActionSave(Intent intent) {
		setStatus(PlaylistStatus.SAVING);

		// Saves whatever loadedPlaylist holds at this moment; if it is null, savePlaylist reports
		// ERROR_SAVING.
		final Playlist playlist = loadedPlaylist;
		// get the filename
		final String filename = intent.getStringExtra(EXTRA_FILENAME);

		savePlaylist(playlist, filename);
	}
}
