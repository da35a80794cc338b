/*
 * Runs playlist load, save, expand and cancel requests on the IntentService worker thread, one
 * queued intent at a time, and reports each outcome through local broadcasts. A load or expand
 * stores its result in the static currentPlaylist, and later save and expand requests read it from
 * there, so a load or setCurrentPlaylist must come first. setStatus records each stage in a
 * volatile field and also in private shared preferences, which the static readStatus, isLoading,
 * isExpanding and isSaving helpers read from any context. A cancel intent is caught in
 * onStartCommand on the main thread, before it is queued, and flags the running store or expander.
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

/**
 * The volatile fields are shared between the main thread, which runs onStartCommand and onDestroy,
 * and the worker thread running onHandleIntent. cancelled is set once and never cleared in an
 * instance. fileHandler and expander hold only the latest store or expander, so a cancel reaches
 * the job in progress or the last one started. currentPlaylist is static, so it outlives each
 * service instance within the process.
 */
public class Audioplayer_1581484385_c68e8fe4e2_PlaylistManager extends IntentService {  private static final String ACTION_PREFIX =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.";  private static final String PREFS_NAME =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager";  private static final String STATUS_KEY = "STATUS";  private static final String ACTION_CANCEL =    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.CANCEL";  private static final String ACTION_LOAD =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.LOAD";  private static final String ACTION_SAVE =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.SAVE";  private static final String ACTION_EXPAND =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.EXPAND";  private volatile Playlist.PlaylistStore fileHandler;  private volatile Playlist.PlaylistExpander expander;  private volatile boolean cancelled = false;  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  private static final String BROADCAST_ERROR =    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.ERROR";  private static final String BROADCAST_PLAYLIST_LOADED =    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
    "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";  private static final String EXTRA_FILENAME =
    "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
    "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS";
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
    "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID";  private static final String EXTRA_SAVE_AFTER_EXPANDING =
    "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING";  private LocalBroadcastManager broadcastManager;  private static Playlist currentPlaylist;  public Audioplayer_1581484385_c68e8fe4e2_PlaylistManager() {
    // createLoadIntent builds an explicit ACTION_LOAD intent for this service with the filename,
    // and overrides the one-day default max age that onHandleIntent would otherwise apply.
    super("Audioplayer_1581484385_c68e8fe4e2_PlaylistManager");  }  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // a max age of 0 accepts a stored playlist of any age
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }  @Override
  protected void onHandleIntent(Intent intent) {
    // IntentService can deliver a null intent after a restart, and it is ignored.
    if (intent == null) {
      return;
    }
    final String action = intent.getAction();

    if (ACTION_LOAD.equals(action)) {
      // LOADING is persisted first, so isLoading reports true to other components for the whole
      // load.
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // defaults to one day
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
      // A missing or empty filename is rejected before any store is created, and the filename goes
      // into the error broadcast only if it is non-null.
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAge);

      // A cancel during the load makes loadPlaylist return null with the status still LOADING.
      // This check turns that into CANCELLED_LOADING instead of a not-loaded broadcast, and a
      // cancel arriving just after a successful load also discards the playlist.
      if (cancelled ||
        (fileHandler != null && fileHandler.isCancelled()) ||
        (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }

      if (playlist != null) {
        if (playlist != null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // currentPlaylist is set before the broadcast, so receivers that call getCurrentPlaylist
          // see the new playlist. The status stays FRESH, as loadPlaylist left it.
          currentPlaylist = playlist;
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
      } else {
        // Carries the status left by loadPlaylist, which is NOT_FOUND, STALE or ERROR_LOADING. It
        // is ERROR_LOADING also when the store reported failure, so receivers can tell why nothing
        // loaded.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
      }
    } else if (ACTION_SAVE.equals(action)) {
      // Saves whatever currentPlaylist holds when this intent is handled. A null playlist or an
      // empty filename ends in ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);
    } else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = null;
      // currentPlaylist is read once into a local, so a later setCurrentPlaylist cannot swap it
      // out during the expansion.
      final Playlist inputPlaylist = currentPlaylist;
      if (inputPlaylist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      String playlistId = inputPlaylist.id;
      // A missing extra reads as 0 and is passed unchanged to getStringArray, so callers supply
      // all four array ids.
      final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A null filename passes the empty-string test, so with the flag set, savePlaylist is called
      // and records ERROR_SAVING. An empty filename never saves.
      final boolean saveAfterExpanding = !"".equals(filename) &&
        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
      playlist = expandPlaylist(inputPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
      // A cancel seen before expansion starts makes expandPlaylist report it and return null. The
      // else branch below then stays silent because cancelled is true, which avoids a second error
      // broadcast.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      if (playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the playlist as it was before expansion. currentPlaylist is then
        // replaced by the expanded playlist, and the broadcast carries that playlist's id.
        AudioService.onPlaylistExpanded(inputPlaylist);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
        // The save runs after the expanded broadcast, so receivers see EXPANDED first and then
        // SAVED or an error.
        if (saveAfterExpanding) {
          savePlaylist(playlist, filename);
        }
      } else if (!cancelled) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, playlistId);
      }
    } else if (ACTION_CANCEL.equals(action)) {
      // handled in onStartCommand
    }
  }  @Override
  public void onCreate() {
    super.onCreate();
    // Every outcome path sends through this manager, so it must exist before any intent is
    // handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }  @Override
  public void onDestroy() {
    // While the status is SAVING the store is not marked cancelled. Otherwise a store that is
    // still running or pending is marked cancelled, and so is a running or pending expander.
    if (status != PlaylistStatus.SAVING &&
      fileHandler != null && (fileHandler.isRunning() || fileHandler.isPending())) {
      fileHandler.state = Playlist.PlaylistStore.FileState.CANCELLED;
    }
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }  private Playlist expandPlaylist(final Playlist playlist, final int filesResId,
                                    final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
    // Returns null without a broadcast for a null playlist or missing resources, and the caller
    // then reports ERROR_EXPANDING. Only the cancelled path reports from inside this method.
    if (playlist == null) {
      return null;
    }
    if (cancelled) {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      sendErrorBroadcast(null, playlist.id);
      return null;
    }
    Playlist expandedPlaylist = null;
    Resources resources = getResources();
    if (resources == null) {
      return null;
    }
    // The new expander is published in the field before the arrays are read, so a cancel from
    // onStartCommand can reach it while expand runs.
    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
    if (expander == null) {
      return null;
    }
    String[] files = resources.getStringArray(filesResId);
    String[] titles = resources.getStringArray(titlesResId);
    String[] descriptions = resources.getStringArray(descriptionsResId);
    String[] trackTypes = resources.getStringArray(trackTypesResId);
    expander.author = playlist.author;
    expander.imageUrl = playlist.imageUrl;
    expander.description = playlist.description;
    expander.category = playlist.category;
    // build produces a new playlist from the four arrays, and the author, image, description and
    // category copied above carry over from the source.
    expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
    return expandedPlaylist;
  }  private Playlist loadPlaylist(final String filename, final long maxAge) {
    Playlist playlist = null;
    // Each load gets a fresh store, published in fileHandler so that onStartCommand and onDestroy
    // can cancel it.
    fileHandler = new Playlist.PlaylistStore();
    if (fileHandler == null) {
      return playlist;
    }
    try {
      // The time is taken before the load starts. Example: ts1 1,000,000 and a stored timestamp of
      // 400,000 give an age of 600,000, which is fresh under a one-day max age of 86,400,000. A
      // timestamp later than ts1 gives a negative age and counts as stale.
      long ts1 = System.currentTimeMillis();
      fileHandler.load(this, filename);
      // A cancelled load returns null with the status still LOADING, and onHandleIntent then
      // reports the cancellation. Only a failure sets ERROR_LOADING here.
      if (fileHandler.isCancelled() || fileHandler.isFailed()) {
        // cancelled or error
        if (fileHandler.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      long age = ts1 - fileHandler.timestamp;
      // A maxAge of 0 or less turns the age check off.
      if (maxAge > 0L && (age < 0L || age > maxAge)) {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      }
      playlist = fileHandler.getPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.onPlaylistLoaded(playlist);
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }  private void sendSavedBroadcast(final String filename) {
    // Announces a finished save with only the filename. Receivers read the outcome from the
    // action, since no status extra is added.
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void savePlaylist(final Playlist playlist, final String filename) {
    // A missing playlist or filename is reported as ERROR_SAVING, with the filename included when
    // it is non-null.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // The store wraps the playlist and is kept in fileHandler. onDestroy does not cancel it while
    // the status is SAVING.
    fileHandler = new Playlist.PlaylistStore(playlist);
    if (fileHandler == null) {
      return;
    }
    try {
      fileHandler.save(this, filename);
      // SAVED is recorded only when save returns without an IOException.
      setStatus(PlaylistStatus.SAVED);
      sendSavedBroadcast(filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
    }
  }  private void sendErrorBroadcast(final String filename, final String playlistId) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status extra is whatever value was set just before this call, so every caller sets the
    // status first. This lets receivers tell load, save, expand and cancel failures apart.
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }  private void setStatus(final PlaylistStatus status) {
    // The field feeds this instance's broadcasts, and the preference copy lets other components
    // read the status after this service stops.
    this.status = status;
    saveStatus(STATUS_KEY, status);
  }  static PlaylistStatus readStatus(ContextWrapper context) {
    // Returns UNKNOWN when nothing has been stored yet. Otherwise the stored name is mapped back
    // to the enum with valueOf.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS_KEY)) {
      status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus  status = readStatus(context);
    // EXPANDING counts as loading here and also as saving in isSaving, so during an expansion both
    // helpers return true.
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus  status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }  private void saveStatus(final String key, final PlaylistStatus status) {
    final SharedPreferences statusPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (statusPrefs != null) {
      SharedPreferences.Editor editor = statusPrefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so the new status is stored before the broadcast that
        // usually follows it is sent.
        editor.commit();
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // The flag is set on the main thread before the cancel intent is queued, so the worker
        // sees it while still busy with an earlier load or expansion.
        cancelled = true;
        if (fileHandler != null) {
          fileHandler.state = Playlist.PlaylistStore.FileState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // stopSelf asks the service to stop, which leads to onDestroy.
        stopSelf();
      }
    }
    // The cancel intent still goes to super, so it is queued, and onHandleIntent then ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Every action and broadcast name begins with this prefix. The extra keys use a shorter prefix
   * and do not.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }
}
