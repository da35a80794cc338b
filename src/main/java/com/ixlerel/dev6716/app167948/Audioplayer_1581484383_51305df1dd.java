/*
 * Runs an audio playlist screen: it shows the tracks of one playlist in a RecyclerView, sends
 * play, pause, stop, seek and skip requests to a bound AudioService, and tracks download state
 * through a bound AudioCacheService. The playlist is either built at once from resource arrays or,
 * when expandable, loaded, expanded and saved by the playlist manager service, whose results come
 * back as local broadcasts to PlaylistManagerReceiver. onStart binds both services and registers
 * the receivers, and onStop saves, cancels the cache check, unbinds and unregisters, so broadcasts
 * are only received between those calls. The playlist field is shared with the service: the
 * connection and broadcast handlers hand it over, or adopt the service's copy, when isSameAs
 * reports the same playlist. Shuffle and repeat modes persist in SharedPreferences, and setting a
 * track as a ringtone, notification or alarm sound passes through write-settings and storage
 * permission requests before SetRingtoneService is started.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the transport and mode buttons, and as the list adapter's
 * item-click and context-menu listener, so onClick, onItemClick and onCreateItemContextMenu all
 * work on the activity's fields.
 */
public class Audioplayer_1581484383_51305df1dd extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean sEnabled = true;

    /**
     * Managed dialog ids for showDialog and removeDialog: DIALOG_REQUEST is the track info dialog
     * and DIALOG_GETTING_TRACK_INFO is the progress dialog shown while metadata is fetched. They
     * form a separate id space from the menu groups below, so sharing the value 2 with
     * SET_NOTIFICATION causes no clash.
     */
    final static int DIALOG_REQUEST = 2;
    final static int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    final static int NO_ACTION = -1;
    /**
     * Each context menu item is added with one of these as its group id and the track position as
     * its item id, and onContextItemSelected switches on the group. SET_RINGTONE, SET_NOTIFICATION
     * and SET_ALARM are also the request codes passed to the permission requests, so
     * onRequestPermissionsResult can tell which sound to set.
     */
    final static int SET_RINGTONE = 1;
    final static int SET_NOTIFICATION = 2;
    final static int SET_ALARM = 3;
    final static int SHARE_TRACK = 4;
    final static int SHOW_TRACK_INFO = 6;
    final static int DOWNLOAD_AND_PLAY = 11;
    final static int DOWNLOAD = 12;
    final static int DELETE_FILE = 13;
    final static int PLAY_TRACK = 14;
    final static int SELECT_TRACK = 15;
    final static int PAUSE = 16;
    final static int STOP = 17;
    final static int RESET_PROGRESS = 18;
    final static int DELETE = 19;

    // AudioActivity
    private static final String PREFS = "com.ixlerel.dev6716.app167948.AudioActivity";
    /**
     * Keys in the PREFS file that hold the enum names of the shuffle mode (PLAYLIST_MODE) and the
     * repeat mode (REPEAT_MODE). setShuffleMode and setRepeatMode write them, and the getSaved
     * methods read them back.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * File name given to the playlist manager for every load, save and expand, and to
     * createLoadIntent on the download-and-play path, so all of them refer to the same stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1581484383_51305df1dd_playlist.json";
    /**
     * Value of autoPlayTrack meaning that no track should start automatically; any value of 0 or
     * more is a track index to play once the list and the service are ready.
     */
    private static final int NO_AUTO_PLAY = -1;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static ParentReachabilityChecker parentReachabilityChecker = new ParentReachabilityChecker();

    /**
     * Created and registered in onStart only while null, then unregistered and nulled in onStop,
     * so at most one registration exists at a time.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Receives SetRingtoneService's result broadcasts; onStart registers it for the RINGTONE_SET
     * and ERROR actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // Playlist manager
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Handles the playlist manager's broadcasts. LOADED and EXPANDED deliver a new playlist
     * through the manager's static current playlist, NOT_LOADED triggers an expand from resources,
     * and ERROR stops the refresh spinner when an expand failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out from the old playlist before the field is replaced: the service is
                // given the new playlist here only if it holds no playlist or is holding this
                // screen's previous one.
                boolean copyPlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // Read before the field changes, so the incoming playlist gets the user's current
                // modes, which come from preferences, rather than whatever modes it carried when
                // it was saved.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager publishes its result through getCurrentPlaylist; a null there leaves
                // the current list untouched.
                Playlist newPlaylist = Audioplayer_1581484383_51305df1dd_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Done before the adapter refresh, so the new playlist already carries the
                    // service's current index and state when the rows are drawn.
                    syncServicePlaylist(playlist);
                    refreshList();
                    refreshIndicators();
                    // Writes the playlist straight back through the manager, which also makes it
                    // the manager's current playlist again.
                    savePlaylist();
                    if (copyPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    isUiRefreshNeeded();
                    refreshPlaybackUi();
                    isProgressPending();
                    // When the service is paused on this playlist, the time display starts
                    // blinking again after the reload.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                    isCacheCheckEnabled();
                }
                return;
            }
            // The manager found no usable saved playlist, so the playlist is rebuilt from the
            // resource arrays; expandPlaylist asks for the result to be saved afterwards and shows
            // the refresh spinner.
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            // Same handover as PLAYLIST_LOADED, except that the playlist is not saved here,
            // because the expand request already set SAVE_AFTER_EXPANDING, and the spinner started
            // by expandPlaylist is stopped.
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean copyPlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1581484383_51305df1dd_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    refreshIndicators();
                    if (copyPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    isCacheCheckEnabled();
                }
                // Runs even when no playlist arrived, so the refresh spinner does not stay on
                // after an expand finishes.
                stopRefreshProgress();
                return;
            }
            // Only an ERROR broadcast passes this test; PLAYLIST_SAVED, which the filter also
            // delivers, leads to no action.
            if (!"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be the name of a PlaylistStatus constant, because
                    // valueOf throws IllegalArgumentException for any other string. Only
                    // ERROR_EXPANDING has an effect, clearing the spinner left on by
                    // expandPlaylist.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheCheckEnabled();
        }
    }

    /**
     * Turns AudioService's local broadcasts into UI updates. The playback state drives the
     * play/pause buttons, the blinking time and the title; position updates move the seek bar;
     * now-playing text and error messages go to the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The service may be playing another screen's playlist; its broadcasts are then
            // ignored, so this screen keeps showing its own state.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, since Enum.valueOf throws
                // for null or for an unknown name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A new track is starting: show its title and the pause button, stop any
                    // paused blink, and zero the seek bar and the time.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // The title is cleared unless it already reads no_track, so a stopped player
                    // shows a blank line rather than the last track's name.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing re-reads the duration, position and title from the service through
                    // refreshPlaybackUi, which also restarts the once-a-second progress updates.
                    case Playing:
                        isUiRefreshNeeded();
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and starts blinking the current time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, since the adapter shows playing and cache
                // state for each track.
                RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                return;
            }
            // Position updates are applied only when the seek bar has been found; the extra
            // defaults to 0 when missing.
            if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(formatTime(position));
                    return;
                }
                isProgressPending();
                return;
            }
            // An empty or missing text becomes the no_track string. A non-empty text is blanked
            // while the service is stopped and the title is not no_track, matching the Stopped
            // case above; for example, the text "Song" arriving after a stop leaves the title
            // empty.
            if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextEnabled();
                String text = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // Only ERROR passes this test and shows its message in the title line when one is
            // present; TRACK_CHANGED, though it is in the filter, leads to no action here.
            if (!"com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Player service binder
    private AudioService audioService;
    /**
     * True from onServiceConnected until either onServiceDisconnected or the unbind in onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared in onStop only if the service had bound; together
     * with serviceBound it keeps onStart from binding twice.
     */
    private boolean serviceBinding = false;

    // File cache service binder
    private AudioCacheService audioCacheService;
    /**
     * Set by cacheConnection when it connects, and cleared on disconnect or by the unbind in
     * onStop.
     */
    private boolean cacheBound;

    // Cache check task
    private CacheCheckTask cacheCheckTask;

    /**
     * Runs off the main thread to bring the cache service's records for this playlist in line with
     * the files on disk and with what the player is doing. It returns whether any record changed,
     * so onPostExecute can redraw the list. The activity field must be set before execute, as
     * cacheConnection does, because the task reads that activity's fields directly.
     */
    final class CacheCheckTask extends AsyncTask {
        Audioplayer_1581484383_51305df1dd activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            // With no playlist or no bound cache service there is nothing to reconcile, and the
            // task reports no change.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Read once per run. With caching off, every record flagged as downloaded is
                // unflagged, whether or not its file exists.
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    AudioItem selectedItem;
                    // When the service is playing this playlist, its current item is the selected
                    // one; otherwise selectedItem is AudioItem.empty(), and isSelected is computed
                    // against that.
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    if (samePlaylist) {
                        selectedItem = activity.audioService.getCurrentItem();
                    } else {
                        selectedItem = AudioItem.empty();
                    }
                    int size = activity.playlist.size();
                    // Stops early when cancelled, for example by onStop, so a long playlist does
                    // not keep being processed after the screen has gone.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String url = item.uri;
                        boolean isSelected = item.isSameAs(selectedItem);
                        // Reconciles the downloaded flag with the disk. A flagged record whose
                        // file is gone, or any flagged record while caching is off, is unflagged.
                        // An unflagged record in DOWNLOADED state is flagged if its file exists
                        // and reset to NONE if it does not. For example, a record with downloaded
                        // false, state DOWNLOADED and a missing file ends as NONE and sets
                        // changed.
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                            if (cacheItem.downloaded) {
                                if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setDownloaded(url, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(url, true);
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            // Taken from the record fetched above.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With auto-download on, queued items start downloading with the cache
                            // service's defaults, except live streams and items that are not
                            // downloadable.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.downloadWithDefaults(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isSelected)) {
                                activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item gets STREAMING or PLAYING while the player
                        // plays, and PAUSED while it is paused; in any other player state its
                        // record is left as it is.
                        if (samePlaylist && isSelected) {
                            CacheItem.CacheState newState;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    newState = CacheItem.CacheState.STREAMING;
                                } else {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setStatus(url, newState);
                            changed = true;
                        }
                    }
                } else {
                    // Without a bound player, only the downloaded-flag reconciliation runs, and
                    // playback states are not touched.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String url = item.uri;
                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                            if (cacheItem.downloaded) {
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(url, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(url, true);
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // Autoboxed to a Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only for a run that was not cancelled, changed something, and still has
         * a RecyclerView.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter listAdapter = activity.recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist shown in the list. After the service connects, this may be the very object the
     * service holds, so index changes made by the service show here too.
     */
    private Playlist playlist;
    /**
     * Inflated in onCreateDialog for DIALOG_REQUEST and kept so that onPrepareDialog and
     * onSaveInstanceState can find its child views.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog: saved in onSaveInstanceState, restored by
     * onPrepareDialog, and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;

    /**
     * Text for the track info dialog's sections, filled by setTrackInfo or by the asset error path
     * and saved across recreation; onPrepareDialog hides each section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched. It is set before
     * showDialog(DIALOG_GETTING_TRACK_INFO), read by onPrepareDialog, cleared when the result
     * arrives or on cancel, and saved as a Parcelable across recreation.
     */
    AudioItem gettingTrackInfo;

    /**
     * True while the track info dialog is meant to be open; its button and its cancel clear it,
     * and onCreate passes a maximum age of 0 to loadPlaylist while it is set.
     */
    boolean showingTrackInfo;

    /**
     * The metadata task currently running; it is cancelled when the progress dialog is cancelled
     * or the activity is destroyed.
     */
    BlinkTask trackInfoTask;
    /**
     * URL of the last stream whose metadata fetch failed with code -3 or -1. isNewHtml returns
     * false for it, so the fetch is not repeated. It is saved across recreation.
     */
    volatile String lastBad7Html;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True when the playlist comes through the playlist manager; onStop then saves it, and
     * onRestart reloads or re-expands it.
     */
    private boolean playlistIsExpandable;
    /**
     * One Toast reused by showToast, so a new message replaces the text rather than queuing
     * another toast.
     */
    private Toast toast = null;
    private CacheLoadTask simplePlaylist;
    /**
     * Tints for the controls and for the inactive mode indicators; applyToolbarTheme sets both
     * during onCreate and again when a toolbar swatch arrives.
     */
    private int accentColor = 0xDFFFffff;
    private int indicatorColor = 0xDFFFffff;

    /**
     * Resolved once in onCreate while still -1; it is used to name the app in share text when no
     * track text is available.
     */
    int themeId = -1;

    /**
     * Request code 50 is the system write-settings screen opened by
     * requestWriteSettingsPermission. The permission is checked again instead of reading
     * resultCode; if it is granted, a pending sound request continues to the storage permission
     * step, otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingRecordType != -1)) {
                    checkStoragePermission(pendingRequestCode, pendingRecordType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRecordType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the list scroll position and current track so they survive leaving the screen, and
     * clears the flag set by onRetainCustomNonConfigurationInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingForConfig = false;
    }

    /**
     * Before Android M there is no runtime check for writing system settings, so this returns
     * true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before any receiver is registered; onStart and onStop use it for all three
        // receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(com.ixlerel.dev6716.app167948.R.string.Audioplayer_1581484383_51305df1dd_activity_title);

        // Music controls
        ViewStub codecsStub = (ViewStub) findViewById(com.ixlerel.dev6716.app167948.R.id.music_controls);
        // Inflates the music controls layout in the stub's place; with NO_ID the inflated layout
        // keeps the id from its own layout file.
        if (codecsStub != null) {
            codecsStub.setLayoutResource(com.ixlerel.dev6716.app167948.R.layout.music_controls);
            codecsStub.setInflatedId(ViewStub.NO_ID);
            View stubLayout = codecsStub.inflate();
            if (stubLayout == null) {
                codecsStub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields and looked up only while null;
        // updatePlayPauseButtons uses the same lazy lookup.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // The previous, next, shuffle and repeat buttons are not cached; each one just gets this
        // activity as its click listener when it is present in the layout.
        ImageButton imageButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // Recyclerview list
        recyclerView = (RecyclerView) findViewById(com.ixlerel.dev6716.app167948.R.id.recycler);
        // The RecyclerView and its LinearLayoutManager are set up before any playlist arrives.
        // refreshList attaches the adapter later, and saveListPosition and restoreListPosition
        // work through the layout manager.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = AppColors.resolve(this);
        }

        boolean restoredTrackInfo;
        // Restores the track info and playlist flags saved by onSaveInstanceState. A pending
        // GettingTrackInfo item also counts as restored track info, so the playlist load below
        // uses a maximum age of 0 in that case as well.
        if (savedInstanceState != null) {
            restoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoredTrackInfo;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                restoredTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title line through setTrackTitle, so statusText and the view agree.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoredTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A caller may ask for a track index to start automatically; refreshList or
            // onServiceConnected consumes it once.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", NO_AUTO_PLAY);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFromStart = false;

        // If the manager is idle, an expandable playlist is requested from the saved file and
        // arrives later as a broadcast, while a fixed playlist is built at once from the resource
        // arrays. If the manager is busy, its broadcast will deliver the playlist: on a fresh
        // start only the flags are set, and the spinner is shown while it is expanding.
        if (!Audioplayer_1581484383_51305df1dd_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1581484383_51305df1dd_track_types, R.array.Audioplayer_1581484383_51305df1dd_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, the maximum age of the saved playlist in the usual
                // case; while track info is showing or being restored, the age passed is 0.
                loadPlaylist(!showingTrackInfo && !restoredTrackInfo ? 86400000L : 0L);
            } else {
                // This route and expandPlaylist give the playlist the same name, source and owner
                // class.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Audioplayer_1581484383_51305df1dd/playlist_3";
                playlistExpander = playlistExpander.fromResources(this, R.array.Audioplayer_1581484383_51305df1dd_track_files, R.array.Audioplayer_1581484383_51305df1dd_track_titles, R.array.Audioplayer_1581484383_51305df1dd_track_descriptions, R.array.Audioplayer_1581484383_51305df1dd_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.ownerClassName = getClass().getName();
                playlist = playlistExpander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // Both flags take the expandable result, so on a fresh start the refresh action
                // appears in the options menu exactly when the playlist comes from the manager.
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1581484383_51305df1dd_track_types, R.array.Audioplayer_1581484383_51305df1dd_track_files);
            }
            if (Audioplayer_1581484383_51305df1dd_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The ad goes into contentAdLayout; onDelayedAdLoad loads into the same layout again.
        AdManager.loadAd(this, (LinearLayout) findViewById(com.ixlerel.dev6716.app167948.R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarTheme to take the text color from the toolbar theme, since no
        // swatch has arrived yet.
        applyToolbarTheme(-1);
    }

    /**
     * Builds each managed dialog once; onPrepareDialog fills it on every showDialog. The track
     * info dialog keeps its inflated view in trackInfoView, and both of its exits clear
     * showingTrackInfo. The progress dialog's cancel cancels the running fetch and removes the
     * dialog, so the next request builds and prepares a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_REQUEST:
                trackInfoView = LayoutInflater.from(this).inflate(com.ixlerel.dev6716.app167948.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.ixlerel.dev6716.app167948.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Acts only while a fetch task exists; removeDialog makes the next
                        // showDialog call onCreateDialog and onPrepareDialog again.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the title followed by a parenthesised, comma-separated list of the non-empty album,
     * artist and year, adds the URI after a space for URL items, and then formats the result into
     * the listening_to string. For example, title "Song", artist "Band" and year "1999" give "Song
     * (Band, 1999)". An item without a title uses its URI alone, and a null item formats an empty
     * string.
     */
    private String getNowPlayingText(AudioItem item) {
        String playingText = "";
        if (item != null) {
            String itemName = item.title;
            if (itemName != null && itemName.length() > 0) {
                String albumName = item.album;
                String artistName = item.artist;
                String year = item.year;
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    itemName += " (";
                    if (hasAlbum) {
                        itemName += albumName;
                        if (hasArtist) {
                            itemName += ", " + artistName;
                        }
                        if (hasYear) {
                            itemName += ", " + year;
                        }
                    } else if (hasArtist) {
                        itemName += artistName;
                        if (hasYear) {
                            itemName += ", " + year;
                        }
                    } else if (hasYear) {
                        itemName += year;
                    }
                    itemName += ")";
                }
                playingText = itemName;
                if (item.isUrl()) {
                    if (playingText.length() > 0) {
                        playingText += " ";
                    }
                    playingText += item.uri;
                }
            } else {
                String streamName = item.uri;
                if (streamName != null && streamName.length() > 0) {
                    playingText = item.uri;
                }
            }
        }
        return getString(com.ixlerel.dev6716.app167948.R.string.listening_to, playingText);
    }

    /**
     * Records the request so it can continue after any dialog or system prompt. It then explains
     * and asks, asks directly, or, when WRITE_EXTERNAL_STORAGE is already granted, sets the sound
     * at once and clears the pending request. position is the track index, and pendingRecordType
     * is where it is stored.
     */
    private void checkStoragePermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingRecordType = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted yet.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Show an explanation to the user; after the user
                // sees the explanation, try again to request the permission.

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive asks the system using the stored request code, so the answer
                        // comes to onRequestPermissionsResult; negative or any other button drops
                        // the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRecordType = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Show the system permission request dialog.
                                ActivityCompat.requestPermissions(Audioplayer_1581484383_51305df1dd.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRecordType = -1;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRecordType = -1;
                    }
                };

                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        listener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Permission is already available.
            switch (requestCode) {
                // The request code picks the RingtoneManager type; any other code sets nothing,
                // and the pending request is cleared either way.
                case SET_RINGTONE:
                    setSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case SET_NOTIFICATION:
                    setSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case SET_ALARM:
                    setSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingRecordType = -1;
        }
    }

    /**
     * Both buttons share clickListener, which tells them apart by its which argument;
     * cancelListener handles back or a touch outside the dialog.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The track index comes from the pendingRecordType stored by checkStoragePermission. The
     * pending request is cleared for every request code, including codes handed to the superclass,
     * and a denied permission simply sets nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingRecordType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingRecordType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case SET_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingRecordType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingRecordType = -1;
    }

    /**
     * The item id is the track position and the group id is the action. A position of NO_ACTION,
     * or an unknown group, goes to the superclass; every handled group returns true, even when its
     * checks stop it from doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != NO_ACTION) {
            Intent intent = null;
            switch (item.getGroupId()) {
                case SET_RINGTONE:
                    // From Android M on, changing a system sound needs the write-settings
                    // permission first; requestWriteSettingsPermission stores the request, and
                    // onActivityResult resumes it at the storage step.
                    if (showRingtoneMenu) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (canWriteSettings()) {
                                checkStoragePermission(SET_RINGTONE, position);
                            } else {
                                requestWriteSettingsPermission(SET_RINGTONE, position);
                            }
                        } else {
                            checkStoragePermission(SET_RINGTONE, position);
                        }
                    }
                    break;
                case SET_NOTIFICATION:
                    if (showNotificationMenu) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (canWriteSettings()) {
                                checkStoragePermission(SET_NOTIFICATION, position);
                            } else {
                                requestWriteSettingsPermission(SET_NOTIFICATION, position);
                            }
                        } else {
                            checkStoragePermission(SET_NOTIFICATION, position);
                        }
                    }
                    break;
                case SET_ALARM:
                    if (showAlarmMenu) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (canWriteSettings()) {
                                checkStoragePermission(SET_ALARM, position);
                            } else {
                                requestWriteSettingsPermission(SET_ALARM, position);
                            }
                        } else {
                            checkStoragePermission(SET_ALARM, position);
                        }
                    }
                    break;
                // Shares the chosen track's now-playing text as plain text; when there is no
                // track, a toast explains why and no chooser opens.
                case SHARE_TRACK:
                    if (showShareMenu) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlayingText = getNowPlayingText(audioItem);
                                // The fallback text names the app, using the theme resolved in
                                // onCreate.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(com.ixlerel.dev6716.app167948.R.string.listening_to
                                            , AppColors.getName(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(Audioplayer_1581484383_51305df1dd.this, com.ixlerel.dev6716.app167948.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1581484383_51305df1dd.this, com.ixlerel.dev6716.app167948.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only records the item and shows the progress dialog; onPrepareDialog starts the
                // actual fetch.
                case SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            gettingTrackInfo = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Download-and-play gives the cache service a PendingIntent that starts
                // AudioService's PLAY action for this track index and playlist id once the
                // download completes. A second PendingIntent, for the playlist manager's load
                // action on PLAYLIST_FILENAME, travels inside the play intent under
                // PLAYLIST_LOAD_INTENT. Live streams and items that are not downloadable are
                // skipped.
                case DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent takes a fresh code from RequestCodes.next(); with
                            // a repeated code, an intent that differs only in its extras would
                            // resolve to the existing PendingIntent and keep that one's extras.
                            int requestCode = RequestCodes.next();
                            Playlist playlistCopy = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent(
                                    "com.ixlerel.dev6716.app167948.audio.action.PLAY",
                                    null, Audioplayer_1581484383_51305df1dd.this,
                                    AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                            if (playlistCopy != null) {
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", playlistCopy.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1581484383_51305df1dd_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", title);
                            }
                            Intent loadIntent =
                                    Audioplayer_1581484383_51305df1dd_PlaylistManager.createLoadIntent(Audioplayer_1581484383_51305df1dd.this, PLAYLIST_FILENAME);
                            PendingIntent loadPending =
                                    PendingIntent.getService(Audioplayer_1581484383_51305df1dd.this, RequestCodes.next(),
                                            loadIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                                    loadPending);
                            PendingIntent contentIntent =
                                    PendingIntent.getService(Audioplayer_1581484383_51305df1dd.this, requestCode,
                                            playIntent, 0);

                            if (contentIntent != null) {
                                // A bound cache service takes the request directly; otherwise
                                // AudioCacheService is started with a DOWNLOAD intent carrying the
                                // same URI, the autoplay flag and the play intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, contentIntent);
                                } else {
                                    Intent enqueueIntent = new Intent(
                                            "com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    enqueueIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                    enqueueIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                    enqueueIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", contentIntent);
                                    startService(enqueueIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(Audioplayer_1581484383_51305df1dd.this,
                                        R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // A plain download with no autoplay, again either through the bound service or
                // through a started DOWNLOAD intent.
                case DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.downloadWithDefaults(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Calls cancelDownload for the item's URI; nothing happens when the cache service
                // is not bound.
                case DELETE_FILE:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case PLAY_TRACK:
                case SELECT_TRACK:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the chosen row is the service's current track in
                // this same playlist, and auto-resume is switched off first.
                case PAUSE:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the service's current track, the player seeks to 0 as well as zeroing the
                // stored progress. For any other row only the cache service's stored progress is
                // zeroed, which needs the cache service to be bound. The list is redrawn when
                // anything changed.
                case RESET_PROGRESS:
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUri(position), 0);
                            }
                            updateList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            updateList = true;
                        }
                        if (updateList) {
                            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound service, or by starting
                // AudioCacheService with a DELETE intent when it is not bound.
                case DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent(
                                        "com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.deleteCached(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Play hands this playlist to the service and starts its current track, or index 0 without a
     * playlist. Previous and next go to the service while it is playing this playlist; otherwise
     * they only move the selection in the local playlist and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            Intent intent;
            if (id == com.ixlerel.dev6716.app167948.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    intent =
                            new Intent(audioService.getPlayAction(), null, this,
                                    audioService.getClass());
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == com.ixlerel.dev6716.app167948.R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.ixlerel.dev6716.app167948.R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.ixlerel.dev6716.app167948.R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1581484383_51305df1dd.this, com.ixlerel.dev6716.app167948.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.ixlerel.dev6716.app167948.R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1581484383_51305df1dd.this, com.ixlerel.dev6716.app167948.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.ixlerel.dev6716.app167948.R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE and confirms the change with a toast.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == com.ixlerel.dev6716.app167948.R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.ixlerel.dev6716.app167948.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.ixlerel.dev6716.app167948.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(com.ixlerel.dev6716.app167948.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the long-press menu for a valid row: a track info entry when the item exists, then
     * the sound and share entries allowed by the show flags. The ringtone entry also needs a
     * phone, and an invalid position leaves the menu empty.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(SHOW_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.ixlerel.dev6716.app167948.R.string.audio_context_menu_title);
            }
            if (showRingtoneMenu && hasPhoneService()) {
                menu.add(SET_RINGTONE, position, 0, com.ixlerel.dev6716.app167948.R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(SET_NOTIFICATION, position, 0, com.ixlerel.dev6716.app167948.R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(SET_ALARM, position, 0, com.ixlerel.dev6716.app167948.R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(SHARE_TRACK, position, 0, com.ixlerel.dev6716.app167948.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The share action is pinned to the toolbar when showShareAction is set and removed otherwise.
     * The refresh item is kept only for manager-backed playlists, and a spinner request made
     * before the menu existed is carried out here through startProgressWhenReady.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.ixlerel.dev6716.app167948.R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenu = menu.findItem(com.ixlerel.dev6716.app167948.R.id.share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.ixlerel.dev6716.app167948.R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Reloads the ad into the same layout used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(com.ixlerel.dev6716.app167948.R.id.contentAdLayout));
    }

    /**
     * Cancels any running metadata fetch and drops the pending item; the service reference is
     * cleared here rather than in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Returns true for handled items; the shuffle entries leave handled false, so after changing
     * the mode the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case com.ixlerel.dev6716.app167948.R.id.goto_current_track:
                Toast.makeText(Audioplayer_1581484383_51305df1dd.this, com.ixlerel.dev6716.app167948.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved first, because refreshList restores it once the
            // expanded playlist arrives.
            case com.ixlerel.dev6716.app167948.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case com.ixlerel.dev6716.app167948.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case com.ixlerel.dev6716.app167948.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case com.ixlerel.dev6716.app167948.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                // The share text prefers the service's now-playing text, skipping the no_track
                // string, followed by the URI for URL items. Without a loaded track it uses the
                // playlist's current item, and with neither it names the app.
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem selectedAudioItem = audioService.getCurrentItem();
                    if (selectedAudioItem != null && selectedAudioItem.isUrl()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += selectedAudioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to
                            , AppColors.getName(this, themeId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                handled = true;
                break;
            case com.ixlerel.dev6716.app167948.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case com.ixlerel.dev6716.app167948.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Stop is reported as handled even when no service is bound.
            case com.ixlerel.dev6716.app167948.R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Private preferences file holding the shuffle and repeat modes across sessions.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int lastRotation = -1;

    /**
     * The track info dialog is filled from the trackInfo fields each time it is shown. The
     * progress dialog is where the fetch starts, chosen by item type: a live stream's metadata is
     * fetched by MetadataFetchTask from its URL, an asset's tags are read by AssetMetadataTask
     * from the app's assets, and any other item goes to FileMetadataTask with its URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (DIALOG_REQUEST == id) {
            // Filled only while the dialog is meant to be showing; otherwise the views keep their
            // last contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText =
                        (TextView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title text instead of a blank.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(com.ixlerel.dev6716.app167948.R.string.track_has_no_title));
                    }
                }
                View artistHeading =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.artist_heading);
                View artistLine =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.artist_line);
                TextView artistText =
                        (TextView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.artist_text);
                // Each optional section is a heading, a divider line and a text view that are
                // shown or hidden together, so an empty value leaves no heading behind.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.album_heading);
                View albumLine =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.album_line);
                TextView albumText =
                        (TextView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.year_heading);
                View yearLine =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.year_line);
                TextView yearText =
                        (TextView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.shoutcast_heading);
                View shoutcastLine =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.description_line);
                TextView descriptionText =
                        (TextView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll is posted so that it runs after layout, when the scroll range
                        // reflects the new description text.
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the saved scroll position once laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (DIALOG_GETTING_TRACK_INFO == id) {
            final AudioItem item = gettingTrackInfo;
            if (item != null) {
                // A live stream whose URL last failed with code -3 or -1 skips the fetch, and the
                // dialog is shown with ItemResult.empty(), which setTrackInfo treats as no result.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        gettingTrackInfo = item;
                        MetadataFetchTask.ResultListener blinkListener = new MetadataFetchTask.ResultListener() {
                            @Override
                            public void onError(String message, int code) {
                                // Only these two codes record the URL; other errors leave
                                // lastBad7Html unchanged.
                                if (code == -3 || code == -1) {
                                    lastBad7Html = item.uri;
                                }
                            }

                            @Override
                            public void onResult(ItemResult result) {
                                showTrackInfo(item, result, null);
                            }
                        };
                        MetadataFetchTask fetchTask = new MetadataFetchTask(blinkListener);
                        trackInfoTask = fetchTask;
                        // The task is kept in trackInfoTask so that cancelling the progress
                        // dialog, or destroying the activity, can cancel it.
                        fetchTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ItemResult.empty(), null);
                    return;
                }
                gettingTrackInfo = item;
                InfoListener blinkListener = new InfoListener() {
                    @Override
                    public void onInfo(TrackInfo info) {
                        showTrackInfo(item, ItemResult.empty(), info);
                    }
                };
                // An asset is opened by name inside the playlist's folder when it has one; for
                // example, folder "music" and URI "a.mp3" give "music/a.mp3".
                if (item.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(blinkListener);
                    trackInfoTask = assetTask;
                    try {
                        String filename = item.uri;
                        String filenamePrefix = playlist != null ? playlist.folder : null;
                        if (filenamePrefix != null && !"".equals(filenamePrefix)) {
                            filename = filenamePrefix + "/" + filename;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackInfo = null;
                        if (handler != null) {
                            // Posted to the main-thread handler, so the dialog swap runs after
                            // onPrepareDialog returns.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = "";
                                    trackInfoAlbum = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = "";
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_REQUEST);
                                }
                            });
                        }
                        return;
                    }
                }
                FileMetadataTask fileTask = new FileMetadataTask(blinkListener);
                trackInfoTask = fileTask;
                fileTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, for example after a cancel, the progress dialog is
            // dismissed and the error toast shows.
            if (handler != null) {
                handler.post(new Audioplayer_1581484383_51305df1dd_ErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens; OFF, and
     * any repeat mode outside the two named cases, checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(com.ixlerel.dev6716.app167948.R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? com.ixlerel.dev6716.app167948.R.id.shuffle_mode_off
                        : com.ixlerel.dev6716.app167948.R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(com.ixlerel.dev6716.app167948.R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = com.ixlerel.dev6716.app167948.R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = com.ixlerel.dev6716.app167948.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = com.ixlerel.dev6716.app167948.R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called from the fetch tasks' callbacks. The task and the pending item are cleared at once,
     * and the dialog work is posted to the handler, which removes the progress dialog, stores the
     * new text, resets the scroll and shows the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final ItemResult result, final TrackInfo info) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, result, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_REQUEST);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Only the exact ItemResult.empty() instance counts as no result, because the comparison is by
     * reference. With a result, the title gains the song title after a blank line, for example
     * "Radio" and "Tune" give "Radio", an empty line, then "Tune". The status, listener counts and
     * bitrate become one line each. Artist, album and year come from a file's or asset's tags.
     */
    private void setTrackInfo(AudioItem item, ItemResult result, TrackInfo info) {
        if (result != null && result != ItemResult.empty()) {
            String terminator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + terminator + terminator + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // Any non-zero status counts as online.
            trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            trackInfoShoutcast = trackInfoShoutcast + terminator;
            trackInfoShoutcast += getString(R.string.metadata_current_listeners
                    , Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners));
            trackInfoShoutcast = trackInfoShoutcast + terminator;
            trackInfoShoutcast += getString(R.string.metadata_peak_listeners
                    , Integer.valueOf(result.peakListeners));
            trackInfoShoutcast = trackInfoShoutcast + terminator;
            trackInfoShoutcast += getString(R.string.metadata_max_listeners
                    , Integer.valueOf(result.maxListeners));
            trackInfoShoutcast = trackInfoShoutcast + terminator;
            trackInfoShoutcast += getString(R.string.metadata_bitrate
                    , Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Without tag info, the artist, album and year are empty; the description always comes
        // from the item.
        trackInfoArtist = info != null ? info.artist : "";
        trackInfoAlbum = info != null ? info.album : "";
        trackInfoYear = info != null ? info.year : "";
        trackInfoDescription = item.description;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the keys that onCreate reads back. The dialog's scroll offset is taken from its view
     * only while the dialog is showing; otherwise no offset is saved, and onCreate falls back to
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.ixlerel.dev6716.app167948.R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START action intent, and binds the cache service, each only when not
     * already bound, then registers the three local receivers that are absent. The service
     * connections fill audioService and audioCacheService later, so refreshPlaybackUi runs now for
     * the state before binding and again from onServiceConnected.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reread from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves a manager-backed playlist unless the manager is already saving or expanding, cancels
     * the cache check, unbinds both services and unregisters the receivers. The cached title view
     * and seek bar are dropped so they are looked up again, and the refresh spinner is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Audioplayer_1581484383_51305df1dd_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheCheckTask != null) {
            cacheCheckTask.cancel(true);
            cacheCheckTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * Negative positions are ignored; any other row starts playing.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * On return to the screen, a manager-backed playlist is refreshed according to the manager's
     * recorded status: EXPANDED expands again from resources, and SAVED loads the saved file with
     * a 24-hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1581484383_51305df1dd_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The playlist is handed to the manager through setCurrentPlaylist before the service starts,
     * since the SAVE intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.SAVE", null, this, Audioplayer_1581484383_51305df1dd_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1581484383_51305df1dd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Marks that the activity is being retained for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The results come back as the manager broadcasts that PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.LOAD", null, this, Audioplayer_1581484383_51305df1dd_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(com.ixlerel.dev6716.app167948.R.layout.audio_main);
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private MenuItem refreshMenuItem;

    /**
     * Maps the three RingtoneManager types to their display names for the error toasts; any other
     * type throws IllegalArgumentException.
     */
    private String getSoundName(int ringtoneType) {
        String soundName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(com.ixlerel.dev6716.app167948.R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(com.ixlerel.dev6716.app167948.R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(com.ixlerel.dev6716.app167948.R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundName;
    }

    /**
     * Checks, in order, that external storage is mounted, the playlist exists, the index is valid,
     * the item is not a live stream and, for ringtones only, that the device has a phone; the
     * first failing check shows its toast. Otherwise SetRingtoneService receives the item, the
     * playlist folder and the type.
     */
    private void setSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this
                                    , R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this
                                , getString(R.string.unable_to_set_live_stream, getSoundName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Audioplayer_1581484383_51305df1dd.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1581484383_51305df1dd.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String soundName = getSoundName(ringtoneType);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, soundName),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing telephony manager is treated as having a phone; only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True when the bound service holds this screen's playlist according to isSameAs; many UI
     * paths act on the service's state only in that case.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * MEDIA_MOUNTED means the storage is present and mounted with read and write access.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Stores the pending request, then explains it and, on OK, opens the system write-settings
     * screen for this package with request code 50, which onActivityResult handles. Cancel, back
     * or any other button drops the pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingRecordType = position;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6716.app167948"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingRecordType = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingRecordType = -1;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRecordType = -1;
            }
        };

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                listener, cancelListener);
    }

    /**
     * Selects the index in the playlist. Then, if the adapter has an item there and the service is
     * bound, it hands the playlist to the service with auto-resume off and starts the PLAY action
     * at that index. Without an item or a service, only the selection changes.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioListAdapter listAdapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (listAdapter != null) {
            audioItem = listAdapter.getItem(trackIndex);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

            Intent playIntent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Forces the title view to be looked up again on the next setTrackTitle.
            titleView = null;
            // If the player is not bound yet, the play intent is also used to bind, and the UI
            // refresh waits for onServiceConnected.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playerConnection,
                        Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * A null or empty message shows nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Replaces the refresh item's icon with a spinning ProgressBar. Before onCreateOptionsMenu has
     * found the item, the request is remembered in startProgressWhenReady and carried out there.
     */
    private void startRefreshProgress() {
        boolean startLater;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startLater = false;
        } else {
            // The refresh action is not ready yet; start it when the menu is created
            startLater = true;
        }
        startProgressWhenReady = startLater;
    }

    /**
     * Restores the refresh icon and clears any deferred spinner request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Hands the manager a playlist carrying this screen's name, source, modes and owner class,
     * plus the ids of the four resource arrays to fill it from, and asks for the result to be
     * saved to PLAYLIST_FILENAME. The result arrives as PLAYLIST_EXPANDED, and the spinner runs
     * until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_51305df1dd.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1581484383_51305df1dd_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Audioplayer_1581484383_51305df1dd/playlist_3";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();
        Audioplayer_1581484383_51305df1dd_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1581484383_51305df1dd_track_files);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1581484383_51305df1dd_track_titles);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581484383_51305df1dd_track_descriptions);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1581484383_51305df1dd_track_types);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Hands newPlaylist to the service while keeping its current track. If the service's old
     * playlist neither matches the field, which callers have already set to newPlaylist, nor is
     * the same playlist, the service keeps its own and nothing changes. Otherwise the old current
     * index is kept when its item is still the service's current item; if not, that item is
     * searched for in newPlaylist, first as an item and then by URI. For example, old index 4 with
     * a stale item, and the current item at index 2 in the new list, selects 2.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.sync();
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int oldSelectedPosition = oldPlaylist.getCurrentIndex();
                    if (oldSelectedPosition == -1
                            || !AudioItem.areSame(oldPlaylist.getItem(oldSelectedPosition), audioService.getCurrentItem())) {
                        AudioItem selectedItem = audioService.getCurrentItem();
                        if (selectedItem != null) {
                            oldSelectedPosition = newPlaylist.indexOf(selectedItem);
                            if (oldSelectedPosition == -1) {
                                oldSelectedPosition = newPlaylist.indexOfUri(selectedItem.uri);
                            }
                        } else {
                            oldSelectedPosition = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(oldSelectedPosition)) {
                        newPlaylist.setCurrentIndex(oldSelectedPosition);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Scrolls the list to the index saved by saveListPosition in the activity's own preferences,
     * or to the top when none is saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * state and current index, committing synchronously so the values are written before the
     * method returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The stored name must match a RepeatMode constant, since valueOf throws otherwise; the
     * default is OFF. The method returns null only when there is no preferences object.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPlayerPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Same rules as getSavedRepeatMode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPlayerPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * The saved mode wins; only when none can be read does the method fall back to the playlist's
     * mode, then the service's, then OFF. getShuffleMode below follows the same order.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * statusText keeps the last title even when the view is missing; onSaveInstanceState stores
     * it, and several paths compare it with the no_track string.
     */
    private void setTrackTitle(String serviceText) {
        statusText = serviceText;
        if (titleView == null) {
            titleView = (TextView) findViewById(com.ixlerel.dev6716.app167948.R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(serviceText);
        }
    }

    /**
     * The view is looked up on first use and then cached; setTotalTime works the same way.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.ixlerel.dev6716.app167948.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(com.ixlerel.dev6716.app167948.R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    private static boolean isUiRefreshNeeded() {
        return true;
    }

    private static boolean isProgressPending() {
        return false;
    }

    private static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * Returns false, so onServiceConnected passes false to setAutoResume.
     */
    private static boolean isCacheCheckEnabled() {
        return false;
    }

    /**
     * A file counts only when the cache service is bound, the name is non-empty, and a file exists
     * at the path the service gives for that name.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Updates the seek bar and the current time from the service, then runs again after 1000 ms
     * while the service is playing, so the loop stops by itself on pause or stop. It also stops
     * once onStop has cleared the seek bar. A position of -1 shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                    return;
                }
                isProgressPending();
            }
        }
    };

    /**
     * Finds the seek bar if needed, then zeroes it and the time text.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.ixlerel.dev6716.app167948.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void startBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Stopping also forces the time view visible, because a blink may have left it hidden; nothing
     * happens before the time view has been found.
     */
    private void stopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws both mode indicators from the modes that getShuffleMode and getRepeatMode report.
     */
    private void refreshIndicators() {
        setShuffleIndicator(getShuffleMode());
        setRepeatIndicator(getRepeatMode());
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the current playlist, then
     * restores the scroll position. A requested autoPlayTrack is played if the service is stopped,
     * or is paused on another playlist, and the request is consumed either way. With no request,
     * the method returns early unless autoPlayFromStart is set. Both cases need the service to be
     * bound.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1581484383_51305df1dd));
        } else {
            AudioListAdapter listAdapter = (AudioListAdapter) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = NO_AUTO_PLAY;
            } else {
                if (!autoPlayFromStart) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayFromStart = false;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * False for null and for the URL stored in lastBad7Html.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Looks up the seek bar anew and redraws the controls. With the service on this playlist and a
     * track loaded, it sets the seek range to the duration, sets the title if none is shown yet,
     * fills in the position and total time, starts the progress loop while playing, then installs
     * the seek listener and updates the buttons. Otherwise everything reads as no track and
     * stopped.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(com.ixlerel.dev6716.app167948.R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no view is cached, no text is set, or the
                    // text reads no_track, so text that came from broadcasts is not overwritten.
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // A duration of -1 shows 0:00 as the total time.
                    position = audioService.getDuration();
                    if (position != -1) {
                        setTotalTime(TimeFormatter.format(position));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only user drags seek the player, and only while it plays this playlist; the time
                // text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // The rows are redrawn to match the stopped display.
                RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A true argument is downgraded when the service is not on this playlist. Afterwards exactly
     * one of the play and pause buttons is visible, provided both are in the layout.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playing) {
            playing = isPlayingCurrentPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.ixlerel.dev6716.app167948.R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, reshuffling the
     * service's one only when its order differs from the local order. The mode name is saved, and
     * the indicator is updated.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist sPlaylist = null;
        if (audioService != null) {
            sPlaylist = audioService.getPlaylist();
        }
        if (sPlaylist != null) {
            sPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist == null)
                        || (!sPlaylist.hasSameOrder(playlist))) {
                    sPlaylist.shuffle();
                }
            }
        }
        setShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MODE, shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the indicator and saves the
     * mode name.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        setRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_MODE, repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * SEQUENTIAL shows the plain shuffle icon in the inactive color; SHUFFLE keeps the current
     * icon and tints it with the accent color.
     */
    private void setShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = indicatorColor;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon, while OFF and ALL_TRACKS use the plain icon. The
     * colorPrimary filter set for ALL_TRACKS is replaced by the accent filter set after the
     * switch.
     */
    private void setRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = indicatorColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * -1 means there is no swatch color; any other value becomes the background of the music
     * controls. The text color then retints the controls.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(com.ixlerel.dev6716.app167948.R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(swatchTextColor);
    }

    /**
     * -1 derives the accent from the toolbar theme's text color, and leaves it unchanged when no
     * toolbar theme is set. The inactive indicator color is derived from the accent under that
     * theme, or equals the accent when there is no theme. Play, pause, previous, next, and the
     * time and title texts take the accent; the two mode indicators take the inactive color.
     */
    private void applyToolbarTheme(int textColor) {
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getTextColor(
                        ThemeUtils.getThemedContext(this, toolbarTheme));
                accentColor = textColor;
            }
        } else {
            accentColor = textColor;
        }

        indicatorColor = accentColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            indicatorColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView txtView = (TextView) findViewById(R.id.track_title);
        if (txtView != null) {
            txtView.setTextColor(accentColor);
        }
        txtView = (TextView) findViewById(R.id.time_current);
        if (txtView != null) {
            txtView.setTextColor(accentColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        txtView = (TextView) findViewById(R.id.time_total);
        if (txtView != null) {
            txtView.setTextColor(accentColor);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.ixlerel.dev6716.app167948.R.string.Audioplayer_1581484383_51305df1dd_activity_title);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Class names for parent navigation, read from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.ixlerel.dev6716.app167948.R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachabilityChecker.isReachable(this, "material");
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cached track title view, looked up lazily and dropped in onStop and playTrack.
     */
    private TextView titleView;
    private String statusText;
    /**
     * Set by refreshPlaybackUi or resetProgress and cleared in onStop; progressRunnable stops when
     * it is null.
     */
    private SeekBar seekBar;
    private int toolbarColor;
    private boolean autoPlayFromStart;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved across recreation.
     */
    private boolean needRefreshAction;
    private LocalBroadcastManager localBroadcastManager;
    private int autoPlayTrack = NO_AUTO_PLAY;
    /**
     * Set when a spinner is requested before the refresh item exists, so onCreateOptionsMenu
     * starts it later; it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Set while the activity is being retained for a configuration change and cleared in onPause.
     */
    private boolean retainingForConfig;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * On connect, the UI is redrawn from the service. If both hold the same playlist, the activity
     * adopts the service's object; if the service has no playlist or an empty one, it receives
     * this playlist. Any pending autoplay request then starts, and the mode indicators are
     * refreshed.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service object, so calls go straight to that
            // object.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            isProgressPending();
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    if (playlist.isSameAs(newPlaylist)) {
                        playlist = newPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(isCacheCheckEnabled());
                        isCacheCheckEnabled();
                        AudioListAdapter listAdapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(isCacheCheckEnabled());
                }
                isCacheCheckEnabled();
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFromStart = false;
                } else if (autoPlayFromStart) {
                    playTrack(0);
                    autoPlayFromStart = false;
                }
            }
            refreshIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Points the cache service at the shared cache file and calls mergeAndDelete with this
            // screen's own cache file name before the consistency check starts.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Audioplayer_1581484383_51305df1dd_cache.dat");
            // A new CacheCheckTask starts on every connection, with its activity set before
            // execute.
            cacheCheckTask = new CacheCheckTask();
            cacheCheckTask.activity = Audioplayer_1581484383_51305df1dd.this;
            cacheCheckTask.execute();
            isCacheCheckEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            simplePlaylist = null;
            isCacheCheckEnabled();
        }
    };

    // Blinks the current time while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ?
                        View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, the main thread, so the runnables posted to
     * it can touch views and dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * -1 means no sound request is pending; it is set together with pendingRecordType while the
     * permission prompts are open.
     */
    private int pendingRequestCode = -1;
    /**
     * All true, so the ringtone, notification, alarm and share entries and the share action are
     * all offered.
     */
    private boolean showRingtoneMenu = true, showNotificationMenu = true, showAlarmMenu = true;
    private boolean showShareMenu = true, showShareAction = true;
    private int pendingRecordType = -1;

}
