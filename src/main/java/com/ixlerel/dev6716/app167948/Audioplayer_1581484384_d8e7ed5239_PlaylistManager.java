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

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists
 * in the background.
 * Clients can receive local broadcasts indicating the success or failure of
 * each operation.
 * In order to load a playlist, the activity can start this service with the
 * intent made by createLoadIntent.
 * The actions supported by this service are as follows:
 * <ul>
 * <li>
 * ACTION_LOAD uses extras FILENAME and MAX_AGE_MILLISECS to indicate
 * which playlist to load.
 * </li>
 * <li>
 * ACTION_SAVE uses extra FILENAME to indicate where to save the loaded playlist.
 * </li>
 * <li>
 * ACTION_EXPAND uses extras FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID and
 * TRACK_TYPES_RES_ID to expand the loaded playlist from string array resources.
 * An optional extra is a boolean SAVE_AFTER_EXPANDING which, together with
 * FILENAME, specifies whether the expanded playlist should get saved.
 * </li>
 * <li>
 * ACTION_CANCEL cancels the operation in progress and stops the service.
 * </li>
 * </ul>
 */
public class Audioplayer_1581484384_d8e7ed5239_PlaylistManager 
	extends IntentService 
{

    /**
     * Prefix of the actions used and raised by this service.
     */
    public static String getActionPrefix() {
    	return "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.";
    }

    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Broadcast action raised by this service when the playlist is expanded.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action raised by this service when the playlist is loaded.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";    

    /**
     * Broadcast action raised by this service when the playlist could not be loaded.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
        
    /**
     * Broadcast action raised by this service when the playlist is saved.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    
    /**
     * Broadcast action raised by this service when an operation fails or is cancelled.
     */
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    
    /**
     * Playlist name extra.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";

    /**
     * Playlist id extra.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Maximum age extra.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Playlist status extra.
     */
    public static final String EXTRA_STATUS = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS";
    
    /**
     * Resource id of the string array with the track files.
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID";
    
    /**
     * Resource id of the string array with the track titles.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Resource id of the string array with the track descriptions.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource id of the string array with the track types.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";    
    
    /**
     * 86,400,000 ms, which is one day; the product fits in an int. It is used as the load age
     * limit only when the intent lacks the extra.
     */
    private static final long MSECS_PER_DAY = 1000 * 60 * 60 * 24;    
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Volatile because onHandleIntent runs on the worker thread, while onStartCommand and
     * onDestroy run on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private volatile PlaylistStore store;

    private volatile PlaylistExpander expander;
    
    /**
     * Set on the main thread by a cancel intent and never reset, so every later load or expansion
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    
    /**
     * Static so the playlist outlives a service instance; an EXPAND or SAVE intent works on
     * whatever the last LOAD or EXPAND stored here.
     */
    private static Playlist loadedPlaylist;
    
    private static final String PLAYLIST_MANAGER_PREFS = 
    	"com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager";
    
    /**
     * Builds the intent that loads the given file with no age limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
		// This literal must equal ACTION_LOAD, which is getActionPrefix() plus "action.LOAD", or
		// onHandleIntent ignores the intent.
		Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.action.LOAD", null, context, 
				Audioplayer_1581484384_d8e7ed5239_PlaylistManager.class);
		intent.putExtra(Audioplayer_1581484384_d8e7ed5239_PlaylistManager.EXTRA_FILENAME, filename);

		// Zero turns off the age check in loadPlaylist, so a file of any age is loaded.
		long maxAgeMsecs = 0;

		intent.putExtra(Audioplayer_1581484384_d8e7ed5239_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAgeMsecs);
        return intent;        
    }
	
    /**
     * Reads the persisted status so callers outside the service can query it. The stored string
     * must be a PlaylistStatus name, since valueOf throws otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS"))
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	return status;
    }
    
	public Audioplayer_1581484384_d8e7ed5239_PlaylistManager() {
        super("Audioplayer_1581484384_d8e7ed5239_PlaylistManager");    	
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1581484384_d8e7ed5239_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Expansion counts as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The field feeds EXTRA_STATUS in broadcasts; the preference is what readStatus sees.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	/**
	 * Stores a status of the playlist manager in shared preferences
	 * under the given key
	 */
	private void putStatus(String key, PlaylistStatus rating) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
    	if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
				editor.putString(key, rating.name());
				// commit writes synchronously, so readStatus sees the new status as soon as this
				// returns.
				editor.commit();
	    	}
    	}
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action and is ignored.
		if (intent == null)
			return;
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			this.setStatus(PlaylistStatus.LOADING);
			// Retrieve the filename and maxAgeMsecs arg from the bundle
			String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	// Falls back to one day when the extra is absent; createLoadIntent always supplies 0.
	    	long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MSECS_PER_DAY);
			if (filename == null || "".equals(filename)) {
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.sendError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAgeMsecs);        
            // Checked after loading. A cancelled run leaves loadedPlaylist unchanged, although
            // loadPlaylist may already have set FRESH and notified AudioService.
            if (this.cancelled || 
            		(this.store != null && this.store.isCancelled()) ||
            		(this.expander != null && this.expander.isCancelled())) {
            	this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            	this.sendError(filename, null);
            	return;
            }
            
        	if (playlist != null) {
            	if (playlist != null) {
        			Intent broadcastIntent = new Intent();
        			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			// Stored before the broadcast so receivers that call getLoadedPlaylist see the
        			// new playlist.
        			loadedPlaylist = playlist;
        			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        			broadcastManager.sendBroadcast(broadcastIntent);
            	}
            		
            } else {
    			Intent broadcastIntent = new Intent();
    			broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    			// The status is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or FRESH
    			// if read returned null.
    			broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
    			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    			broadcastManager.sendBroadcast(broadcastIntent);
            }            
    		return;
		} else if (ACTION_EXPAND.equals(action)) {            			
			this.setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist;
			String playlistId;
			// This local shadows the static field; the expanded playlist is stored through the
			// class name further down.
			Playlist loadedPlaylist = getLoadedPlaylist();
			if (loadedPlaylist != null) {
				playlistId = loadedPlaylist.id;
				// Absent ids default to 0, which names no resource, so all four arrays must be
				// supplied.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it with
				// ERROR_SAVING.
				boolean save = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (cancelled) {
	            	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	this.sendError(null, loadedPlaylist.id);
	            	playlist = null;
	            	return;
				} else if (loadedPlaylist != null) {
					// Get a resources object referring to the application's resources
					Resources resources = getResources();
					if (resources != null) {
						// Kept in a field so onStartCommand and onDestroy can cancel the
						// expansion.
						this.expander = new PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                        if (this.expander != null) {
       						String[] files = resources.getStringArray(filesResId);
       						String[] titles = resources.getStringArray(titlesResId);
       						String[] descriptions = resources.getStringArray(descriptionsResId);
       						String[] trackTypes = resources.getStringArray(trackTypesResId);
   							// Make the playlist from the resources entries defining audiofiles and their titles
        					expander.imageUrl = loadedPlaylist.imageUrl;
        					
   							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        } else {
                        	playlist = null;
                        }
					} else {
						playlist = null;
					}					          	                        
               	} else
                   	playlist = null;
				
                // Cancellation takes precedence over a built playlist.
                if (expander != null && expander.isCancelled()) {
                	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	this.sendError(null, playlistId);
                } else if (playlist != null) {
                	this.setStatus(PlaylistStatus.EXPANDED);
                	// AudioService is told about the playlist as it was before expansion; the
                	// static field is replaced only afterwards.
                	AudioService.onPlaylistExpanded(loadedPlaylist);
                	if (playlist != null) {
        				Intent broadcastIntent = new Intent();
                		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			Audioplayer_1581484384_d8e7ed5239_PlaylistManager.loadedPlaylist = playlist;
                		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                		broadcastManager.sendBroadcast(broadcastIntent);
    				}
					// Save the expanded playlist if requested
                	if (save)
                		savePlaylist(playlist, filename);
   				} else {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.sendError(null, playlistId);
                }				
			} else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendError(null, null);
        	}
            return;
		} else if (ACTION_SAVE.equals(action)) {            			
			this.setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves the last loaded or expanded playlist; if there is none, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(getLoadedPlaylist(), filename);
            return;
		} else if (ACTION_CANCEL.equals(action)) {
			// Nothing to do here; cancellation is handled in onStartCommand
            return;
		} else {
            return;
        }
	}
		
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the operation
	 * onHandleIntent is busy with. The cancel intent is still queued and is ignored there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Was this an action to cancel the operation in progress?
            if (ACTION_CANCEL.equals(intent.getAction())) {
        		this.cancelled = true;
	            if (store != null) {
					// Mark the store as cancelled
					store.state = PlaylistStore.FileState.CANCELLED;
	            }
	            if (expander != null) {
					// Cancel the expander
	            	expander.cancel();
	            }
				// Stop the service
				stopSelf();				
            }			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// If the service is being destroyed while a store operation
		// is in progress and not saving, cancel the store;
		// cancel an expansion in progress as well
		if (this.status != PlaylistStatus.SAVING && store != null &&
				((store.isRunning() || store.isPending())))
			store.state = PlaylistStore.FileState.CANCELLED;
		if (expander != null &&
				((expander.isRunning() || expander.isPending())))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Tries to load a playlist from the specified filename, unless it is older
	 * than the expiry time (in milliseconds).
	 * 
	 * @param filename
	 *            name of the playlist file
	 * @param maxAgeMsecs
	 *            the maximum allowed age of the playlist, in milliseconds. If
	 *            the playlist is older than this age value, then it will not be
	 *            loaded. Use 0 to indicate that the playlist should always be
	 *            loaded.
	 * @return a Playlist, or null if no playlist could be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMsecs) {		
		Playlist playlist = null;
        this.store = new PlaylistStore();
        if (this.store != null) {
            try {
                // Taken before open, so the time spent opening does not count toward the age.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled open returns null without changing the status; a failed one sets
                // ERROR_LOADING.
                if (store.isCancelled() || store.isFailed()) {
                	playlist = null;
                	if (store.isFailed())
                		this.setStatus(PlaylistStatus.ERROR_LOADING);
                } else if (maxAgeMsecs > 0 &&
                		(now - store.timestamp < 0 || 
                		now - store.timestamp > maxAgeMsecs)) {
                	// A modification time in the future also counts as stale. With maxAgeMsecs at
                	// 86,400,000, a file modified 90,000,000 ms ago is STALE.
                	playlist = null;
                	this.setStatus(PlaylistStatus.STALE);
                } else {
					// Read only after the age check passes.
					playlist = store.getPlaylist(this);
                	this.setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
            	// FileNotFoundException is an IOException, so this catch must stay before the
            	// general one.
            	this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
	}	

	/**
	 * Saves a Playlist to the given file
	 * 
	 * @param playlist
	 *            playlist
	 * @param filename
	 *            filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {		
		// A null playlist or an empty name fails before any store is created.
		if (playlist == null || filename == null || 
				"".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
        	this.sendError(filename, null);
        	return;
		}
        this.setStatus(PlaylistStatus.SAVING);
		// Replaces the field so a cancel intent marks this write's store; onDestroy leaves it
		// running while the status is SAVING.
		store = new PlaylistStore(playlist);
    	if (store != null) {
    		try {
                store.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
            } catch (IOException e) {
            	e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
            	this.sendError(filename, null);
            }
    	}
	}
	
	/**
	 * Raises a broadcast to indicate that a playlist was saved successfully
	 */
	private void sendPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Raises a broadcast to indicate that an error occurred during an operation
	 * amongst loading, expanding or saving
	 */
	private void sendError(String filename, String playlistId) {		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must set the status before calling this, since the broadcast carries its current
		// name.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
}
