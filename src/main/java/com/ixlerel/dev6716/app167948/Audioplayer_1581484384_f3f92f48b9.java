/*
 * Shows a list of audio tracks and runs a compact player bar above it (seek bar, elapsed and total
 * time, title, play/pause, previous/next, shuffle and repeat). It binds AudioService for playback
 * and AudioCacheService for download records, and follows them through local broadcasts picked up
 * by AudioServiceReceiver. The playlist is either built straight from four resource arrays or
 * loaded, expanded and saved by the PlaylistManager service. The manager hands the playlist back
 * through its static loaded-playlist slot and a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast.
 * onStart binds both services and registers the receivers, and onStop saves, cancels the cache
 * sync, unbinds and unregisters, in that order. Long-press menus open a track-info dialog, set a
 * track as ringtone, notification or alarm sound after permission checks, share a track, or change
 * its cache.
 */
package com.ixlerel.dev6716.app167948;

import android.Manifest;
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

import com.ixlerel.dev6716.app167948.Playlist.AdvanceReason;
import com.ixlerel.dev6716.app167948.Playlist.PlaylistSource;
import com.ixlerel.dev6716.app167948.Playlist.RepeatMode;
import com.ixlerel.dev6716.app167948.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the player bar buttons, and the adapter's item-click
 * and context-menu listener. A tap on a row therefore ends in playTrack, and a long press builds
 * its menu in onCreateItemContextMenu.
 */
public class Audioplayer_1581484384_f3f92f48b9 extends AndromoActivity
        implements View.OnClickListener
        , AudioListAdapter.ItemClickListener
        , AudioListAdapter.ContextMenuListener {

    private static boolean sEnabled = true;
    /**
     * One checker is shared by every instance of this activity; isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();
    /**
     * -1 means not yet resolved; onCreate fills it from AppColors.resolve. The share fallback text
     * later passes it to AppColors.getName.
     */
    int themeColor = -1;
    private int toolbarColor;
    /**
     * Holds the sound type that is waiting on a permission step, as one of the
     * STORAGE_PERMISSION_FOR_* codes, across the write-settings screen or the runtime prompt; -1
     * means nothing is pending. It is paired with permissionTrackIndex, and both return to -1
     * after every outcome: grant, refusal, cancel or finish.
     */
    private int permissionRequestCode = -1;
    /**
     * Playlist position of the track the pending sound request is for; -1 when none.
     * onActivityResult only resumes the flow when both this and permissionRequestCode are set.
     */
    private int permissionTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * baseColor paints active controls and tintColor paints inactive ones such as shuffle or
     * repeat when switched off; applyThemeColor recomputes both.
     */
    private int baseColor = -536870913, tintColor = -536870913;
    /**
     * audioServiceBound turns true only in onServiceConnected. audioServiceBinding turns true when
     * the bind is requested and stays true until onStop. Together they keep onStart from binding a
     * second time while a connection is still pending.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean cacheServiceBound;
    /**
     * These four flags gate the context menu entries and the handlers in onContextItemSelected;
     * they start out true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of pinning it to the
     * toolbar.
     */
    private boolean shareMenuShown = true;
    /**
     * Flipped on each run of the blink runnable, so the current-time label alternates between
     * visible and invisible while playback is paused.
     */
    private boolean blinkOn = false;
    /**
     * Set true when the activity hands over a non-configuration instance and reset in onPause.
     */
    private boolean retainingInstance;
    private LocalBroadcastManager localBroadcastManager;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Created afresh on each cache service connection and cancelled with interruption in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheLoadTask cacheLoadTask;
    /**
     * Built when the activity is constructed and bound to the thread that constructs it. The
     * metadata listeners post through it so that dialog changes run there.
     */
    private final Handler handler = new Handler();
    /**
     * The trackInfo* fields hold the text shown in DIALOG_TRACK_INFO. They go through the
     * saved-instance bundle so onPrepareDialog can refill a dialog recreated after rotation.
     * trackInfoScrollY restores the description's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private int displayRotation = -1;
    /**
     * The track whose info is being fetched. It is non-null while the "getting track info" dialog
     * is active and is saved under "GettingTrackInfo" so the fetch can be restarted after
     * recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata fetch. The progress dialog's cancel listener and onDestroy cancel it.
     */
    BlinkTask metadataTask;
    /**
     * Last stream uri whose metadata fetch ended with error code -1 or -3. isNewHtml compares
     * against it, so that uri is not fetched again and gets the plain info dialog instead. It is
     * volatile so a write made on one thread is seen by a read on another.
     */
    volatile String lastBadHtml;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It is
     * consumed once, by onServiceConnected or refreshList, whichever runs with both a playlist and
     * a service, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * True when Playlist.isExpandable reports the resource arrays need expanding. It routes the
     * playlist through PlaylistManager, makes onStop save it, and lets onRestart reload it. It
     * survives rotation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is started once a playlist and the service are both present;
     * refreshList and onServiceConnected reset it after acting.
     */
    private boolean playFirstTrack;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner that came before the options menu existed;
     * onCreateOptionsMenu honours it once refreshMenuItem is set.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; the dialog's OK and cancel
     * listeners clear it.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. After onServiceConnected finds the service on the same
     * playlist, this points to the service's own instance, so index and state changes are shared.
     */
    private Playlist currentPlaylist;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. Several places
     * compare it with the no_track string to decide whether the title may be overwritten.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private View trackInfoView;

    /**
     * Returns true for a non-null uri other than the last one that failed. Example: after a fetch
     * for stream X fails with code -3, lastBadHtml is X, so isNewHtml(X) is false and the dialog
     * opens without another fetch; a different stream Y still returns true.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Requires a bound cache service and a non-empty file name, and then checks that the file at
     * the service's path for that name exists.
     */
    private boolean isCachedFilePresent(String filename) {
        return cacheService != null && filename != null && filename.length() > 0
                && new File(cacheService.getFilePath(filename)).exists();
    }

    /**
     * Reconciles the cache service's per-track records with the files on disk and with what the
     * audio service is playing, off the UI thread. doInBackground reports whether any record
     * changed, and onPostExecute then redraws the list so row badges match. The owning activity is
     * passed in through the activity field rather than the constructor.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Must be assigned before execute(). doInBackground dereferences it without a check, and
         * it is the only route to the activity's services and playlist.
         */
        Audioplayer_1581484384_f3f92f48b9 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The task reads the activity's playlist and services directly, so it sees them as
            // they are at the moment each item is visited.
            Playlist playlist = activity.currentPlaylist;
            boolean changed = false;
            if (playlist != null && activity.cacheService != null) {
                // The cache-enabled preference is what keeps a downloaded record valid: with
                // caching off, even a present file is treated as not downloaded.
                boolean autoClean = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service is on another playlist, AudioItem.empty() stands in for the
                    // current item, so isCurrentTrack is false for every row unless an item
                    // matches that empty item.
                    boolean isSamePlaylist = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem current = isSamePlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    for (int i = 0, n = activity.currentPlaylist.size(); i < n; i++) {
                        // Checked before each item, so the cancel(true) in onStop stops the loop
                        // at the next track rather than at the end of the playlist.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrentTrack = item.isSameAs(current);
                            // Only tracks that already have a cache record are reconciled; tracks
                            // without one are left alone.
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem ci = activity.cacheService.getCacheItem(url);
                                // Clean up any orphaned downloads
                                if (ci.downloaded) {
                                    // A record flagged as downloaded keeps the flag only while
                                    // caching is enabled and its file exists. Example: caching on
                                    // but the file gone, so the flag is cleared and the row is
                                    // marked changed.
                                    if (!(autoClean && activity.isCachedFilePresent(ci.fileName))) {
                                        activity.cacheService.setDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    // The opposite mismatch: the state says DOWNLOADED but the
                                    // flag is off. The flag is restored if the file is there;
                                    // otherwise the state falls back to NONE.
                                    if (autoClean && activity.isCachedFilePresent(ci.fileName)) {
                                        activity.cacheService.setDownloaded(url, true);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = ci.state;
                                // With auto-download on, a QUEUED track starts downloading with
                                // default options, unless the item is not downloadable or is a
                                // live stream.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadWithDefaults(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrentTrack)) {
                                    // A PLAYING or STREAMING badge left on a track the service is
                                    // not playing in this playlist is reset to STOPPED.
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // Modify status of any cached current track
                            if (isSamePlaylist && isCurrentTrack) {
                                // The current track's badge follows the live player state:
                                // STREAMING or PLAYING while playing, PAUSED while paused. In any
                                // other state the badge is left as it is and nothing is marked
                                // changed.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the disk reconciliation runs; no playback
                    // badges are touched because there is no current track to compare against.
                    for (int i = 0, n = activity.currentPlaylist.size(); i < n; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem ci = activity.cacheService.getCacheItem(url);
                                // Clean up any orphaned downloads
                                if (ci.downloaded) {
                                    // A valid download needs no change. The continue skips the
                                    // changed flag, so an all-valid playlist yields false and no
                                    // redraw.
                                    if (autoClean && activity.isCachedFilePresent(ci.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(url, false);
                                } else {
                                    // Records that are neither flagged downloaded nor in state
                                    // DOWNLOADED have nothing to reconcile here.
                                    if (ci.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autoClean && activity.isCachedFilePresent(ci.fileName)) {
                                        activity.cacheService.setDownloaded(url, true);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread. The adapter is refreshed only when the task was not cancelled and
         * at least one record changed.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled()) {
                if (changed && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Handles the asynchronous bind made in onStart or playTrack. It adopts or seeds the service's
     * playlist, consumes any pending auto-play request, and repaints the controls and mode icons.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service object comes out of the ServiceBinder's serviceRef. The result may be
            // null, and the checks below tolerate that.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioServiceBound = true;

            // Repaints the controls before the playlist hand-over; if the service is still on
            // another playlist, isPlayerRunning is false and the bar shows the idle, no-track
            // state.
            updatePlayerControls();

            if (audioService != null) {
                // A service that was already paused on this playlist restarts the blinking time
                // label, just as a Paused broadcast would.
                if (isPlayerRunning()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }
            if (currentPlaylist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no playlist, or an empty one, takes this screen's playlist
                    // from its start, without auto-resume.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                    } else {
                        // When the service already holds the same playlist, the activity adopts
                        // the service's instance and gives it to the adapter, so current index and
                        // state are shared. A different playlist in the service is left playing
                        // untouched.
                        boolean isSamePlaylist = currentPlaylist.isSameAs(servicePlaylist);
                        if (isSamePlaylist) {
                            currentPlaylist = servicePlaylist;
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    // A track index from the launching intent wins over playFirstTrack. Both
                    // requests are cleared after one use, so a later reconnect does not start
                    // playback again.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        playFirstTrack = false;
                    } else if (playFirstTrack) {
                        playTrack(0);
                        playFirstTrack = false;
                    }
                }
            }

            // The shuffle and repeat icons are refreshed from the saved modes now that the service
            // can also supply them.
            setShuffleIcon(getPlaybackModeShuffle());
            updateRepeatIcon(getRepeatModeOrDefault());
        }

        // Only the bound flag is cleared; the audioService reference stays until onDestroy.
        public void onServiceDisconnected(ComponentName className) {
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Like the audio connection, it unwraps the service from the ServiceBinder. Then it
            // selects the shared cache file, folds this activity's own cache file into it with
            // mergeAndDelete, and only after that starts the sync task.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1581484384_f3f92f48b9_cache.dat");
            // Each connection starts a new sync task with this activity attached; the previous
            // task reference is replaced.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1581484384_f3f92f48b9.this;
            cacheSyncTask.execute();
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheLoadTask = null;
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this screen's playlist, so
            // playback started from another playlist does not move this bar.
            if (!isPlayerRunning()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                String str = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
                // throws on a null or unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(str);
                switch (state) {
                    case Stopped: {
                        // The seek bar reference is dropped in onStop, so it is looked up again
                        // before being reset to zero.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // On stop the title is blanked, unless it already shows the no_track text,
                        // which is left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Preparing shows the service's now-playing text and the pause button, and
                    // resets the position to 0:00 before playback reports any progress.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Pause makes the elapsed-time label blink through blinkController; Stopped,
                    // Preparing and Playing each end the blink with stopTimeBlink.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    }
                    // Playing repaints the whole bar, which also restarts the once-a-second
                    // progressUpdater.
                    case Playing: {
                        updatePlayerControls();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the list so the row for the current track shows the
                // new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the seek bar and time label directly; they are skipped
                // while the seek bar reference is null, for example after onStop.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes the no_track string. When the service is
                // stopped and the title shows something other than no_track, the new text is
                // blanked instead. Example: stopped with the title "Song A" and a new text "Song
                // B", so the title becomes "".
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                // Service errors replace the track title, so the message stays visible in the bar
                // until the next title change.
                String message = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Saves through PlaylistManager under the JSON file name. The playlist travels in the
     * manager's static loaded-playlist slot, not in the intent, so the slot is filled before the
     * service is started; the reply is PLAYLIST_SAVED.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.action.SAVE"
                , null, this, Audioplayer_1581484384_f3f92f48b9_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484384_f3f92f48b9_playlist.json");
        Audioplayer_1581484384_f3f92f48b9_PlaylistManager.setLoadedPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Asks PlaylistManager to build the playlist again from the track file, title, description and
     * type arrays and to save it afterwards. The reply arrives as PLAYLIST_EXPANDED or ERROR, and
     * both paths stop the refresh spinner that is started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.action.EXPAND"
                , null, getApplicationContext(), Audioplayer_1581484384_f3f92f48b9_PlaylistManager.class);
        // The expander made here carries only the playlist name, source, current shuffle and
        // repeat modes and the owner class; the track data reaches the manager as resource ids in
        // the intent extras.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1581484384_f3f92f48b9/playlist_7";
        expander.source = PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaybackModeShuffle();
        expander.repeatMode = getRepeatModeOrDefault();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1581484384_f3f92f48b9_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1581484384_f3f92f48b9_track_files);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1581484384_f3f92f48b9_track_titles);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581484384_f3f92f48b9_track_descriptions);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1581484384_f3f92f48b9_track_types);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484384_f3f92f48b9_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Asks PlaylistManager to load the saved JSON playlist with the given maximum age in
     * milliseconds. The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.action.LOAD"
                , null, this, Audioplayer_1581484384_f3f92f48b9_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484384_f3f92f48b9_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping the service's place in it. When
     * the service's playlist is the same list (isSameAs) but no longer matches the shown one, the
     * current track is looked up in the new playlist. A service on a different playlist is left
     * alone; a service with no playlist simply receives the new one.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                if (!servicePlaylist.matches(currentPlaylist)) {
                    // A service playing some other playlist is not disturbed: the method returns
                    // before setPlaylist.
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only if it still points at the item being
                    // played. Otherwise the item is searched by identity, then by uri. Example:
                    // the service plays "b.mp3" and the new playlist holds it at position 5, so
                    // the new playlist's current index becomes 5.
                    boolean sameTrack = index != -1 && AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem());
                    if (!sameTrack) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 (item not found, or no current item) leaves the new
                    // playlist's current index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist inherits the service's playback state so the list badges stay
                // right after the swap.
                playlist.state = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Computed before currentPlaylist is replaced: true when the service has no playlist
            // or is on the one this screen showed before the reload.
            boolean playerRunning = audioService != null
                    && (audioService.getPlaylist() == null
                    || audioService.getPlaylist().isSameAs(currentPlaylist));
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The saved shuffle and repeat modes are read first and override whatever modes
                // the loaded file carried.
                RepeatMode newRepeat = getRepeatModeOrDefault();
                ShuffleMode newShuffle = getPlaybackModeShuffle();
                // The manager passes its result through the same static slot that
                // savePlaylistState and expandPlaylist fill; a null slot leaves the current
                // playlist as it is.
                Playlist playlist = Audioplayer_1581484384_f3f92f48b9_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = newRepeat;
                    currentPlaylist.shuffleMode = newShuffle;
                    syncServicePlaylist(currentPlaylist);

                    // refreshList also consumes any pending auto-play request, so a freshly loaded
                    // list can start playback here.
                    refreshList();

                    setShuffleIcon(getPlaybackModeShuffle());
                    updateRepeatIcon(getRepeatModeOrDefault());

                    // A loaded playlist is written back at once. The expanded path below skips
                    // this because that expansion was asked to save after expanding.
                    savePlaylistState();

                    if (playerRunning) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }

                    // Repaints the bar and, if the service is paused on this playlist, restarts
                    // the time blink as onServiceConnected does.
                    updatePlayerControls();

                    if (audioService != null) {
                        if (isPlayerRunning()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so one is built again from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                RepeatMode newRepeat = getRepeatModeOrDefault();
                ShuffleMode newShuffle = getPlaybackModeShuffle();
                Playlist playlist = Audioplayer_1581484384_f3f92f48b9_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = newRepeat;
                    currentPlaylist.shuffleMode = newShuffle;
                    syncServicePlaylist(currentPlaylist);

                    refreshList();

                    setShuffleIcon(getPlaybackModeShuffle());
                    updateRepeatIcon(getRepeatModeOrDefault());

                    if (playerRunning) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager's slot was empty.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.ERROR".equals(action)) {
                String str = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (str != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect, which is stopping the spinner that expandPlaylist started.
                    PlaylistStatus status = PlaylistStatus.valueOf(str);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Replaces the refresh action with an indeterminate ProgressBar. Before the menu exists the
     * request is only recorded, and onCreateOptionsMenu replays it.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Restores the plain refresh action and drops any request that is still waiting, so a later
     * menu build does not start the spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Each run flips the current-time label between visible and invisible; the BlinkController
     * schedules the runs between start() and stop().
     */
    private BlinkController blinkController = new BlinkController(
            new Runnable() {
                @Override
                public void run() {
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                        blinkOn = !blinkOn;
                    }
                }
            }
    );

    /**
     * The label is forced back to visible because the blink may have stopped on an invisible
     * frame. Nothing is done until the time view has been found.
     */
    private void stopTimeBlink() {
        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Android 6.0 (API 23) and later need the user to grant system-settings write access
     * explicitly, which Settings.System.canWrite reports; earlier releases report true here.
     */
    private boolean canWriteSettings() {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Polls the service once a second while it plays: it moves the seek bar and time label, then
     * posts itself again through the seek bar. It stops re-posting as soon as the service is not
     * playing, or when the service or seek bar reference is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // A position of -1 means the service could not tell; the label then shows
                    // 0:00, and the ProgressBar clamps the -1 progress to 0.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        // -1 means the pos couldn't be determined
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        int msDelay = 1000;
                        seekBar.postDelayed(progressUpdater, msDelay);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1581484384_f3f92f48b9_activity_title);

        // The controls layout replaces the ViewStub. With the inflated id set to View.NO_ID the
        // inflated root keeps its own id, which onToolbarSwatchReady uses to colour the bar.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            boolean inflated = stub.inflate() != null;
            if (!inflated) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The recycler view is expected in audio_main; later code such as playTrack and the state
        // receiver uses it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppColors.resolve(this);
        }

        // requeryTrackInfo is true when the info dialog was open or a fetch was pending before
        // recreation, and it forces a fresh load of the playlist below.
        boolean requeryTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            requeryTrackInfo = showingTrackInfo;
            // Each key read here must match the one written in onSaveInstanceState, including the
            // spelling "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                requeryTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, so nothing auto-plays.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // If PlaylistManager is already loading or expanding, for instance after a rotation, no
        // new request is sent; the broadcast from the running one is picked up once onStart
        // registers the receiver.
        boolean established = Audioplayer_1581484384_f3f92f48b9_PlaylistManager.isLoadingOrExpanding(this);

        playFirstTrack = false;
        if (!established) {
            playlistExpandable = Playlist.isExpandable(this
                    , R.array.Audioplayer_1581484384_f3f92f48b9_track_types
                    , R.array.Audioplayer_1581484384_f3f92f48b9_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 0 while the info dialog is open or pending, and otherwise 86400000 ms,
                // which is 24 hours; how the age is applied to the saved file is up to
                // PlaylistManager.
                long maxAge = 0;
                if (!showingTrackInfo && !requeryTrackInfo) {
                    maxAge = 86400000L;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that needs no expansion is built directly from the resource arrays on
                // the UI thread and shown at once, with no manager round trip.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1581484384_f3f92f48b9/playlist_7";
                Playlist.PlaylistExpander resources = expander.fromResources(this
                        , R.array.Audioplayer_1581484384_f3f92f48b9_track_files
                        , R.array.Audioplayer_1581484384_f3f92f48b9_track_titles
                        , R.array.Audioplayer_1581484384_f3f92f48b9_track_descriptions
                        , R.array.Audioplayer_1581484384_f3f92f48b9_track_types);
                resources.source = PlaylistSource.AUTOMATIC;
                resources.shuffleMode = getPlaybackModeShuffle();
                resources.repeatMode = getRepeatModeOrDefault();
                resources.ownerClassName = getClass().getName();
                currentPlaylist = resources.build();
                refreshList();
            }
        } else {
            // On a fresh start the flags are recomputed; after recreation the values restored from
            // the bundle stand.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this
                        , R.array.Audioplayer_1581484384_f3f92f48b9_track_types
                        , R.array.Audioplayer_1581484384_f3f92f48b9_track_files);
            }
            // A running expansion gets its spinner back; the menu may not exist yet, in which case
            // startRefreshAnimation only records the request.
            if (Audioplayer_1581484384_f3f92f48b9_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation is stored when the activity is created.
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            displayRotation = disp.getRotation();
        }

        // -1 tells applyThemeColor to take the base colour from the toolbar theme.
        applyThemeColor(-1);
    }

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int window, int base) {
        // A window colour of -1 leaves the controls bar background alone; the control colours are
        // still recomputed from the given base.
        if (window != -1) {
            toolbarColor = window;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(base);
    }

    /**
     * Picks baseColor, from the argument or, for -1, from the toolbar theme's text colour, and
     * derives tintColor as the theme's inactive shade of it. The theme lookup is skipped when the
     * toolbar_theme attribute resolves to 0, leaving the earlier colours. Play, pause, previous,
     * next, title and times get baseColor; shuffle and repeat get tintColor until their icon
     * methods repaint them.
     */
    private void applyThemeColor(int baseColor) {
        if (baseColor == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                Context wrapper = ThemeUtils.getThemedContext(this, themeId);
                this.baseColor = ThemeUtils.getTextColor(wrapper);
            }
        } else {
            this.baseColor = baseColor;
        }
        this.tintColor = this.baseColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            Context wrapper = ThemeUtils.getThemedContext(this, themeId);
            this.tintColor = ThemeUtils.getInactiveColor(wrapper, this.baseColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(this.baseColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.baseColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(this.baseColor);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Checks mounted external storage, a playlist, a valid index, a non-live track, and telephony
     * for the ringtone type. Each failed check shows its own toast and stops. Otherwise
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type, and
     * its RINGTONE_SET or ERROR broadcast arrives at SetRingtoneReceiver.
     */
    private void setSound(int itemIndex, int type) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem item = null;
                if (currentPlaylist.isValidIndex(itemIndex)) {
                    item = currentPlaylist.getItem(itemIndex);
                }
                if (item != null) {
                    // Live streams have no fixed file to install, so they are refused with a
                    // message naming the sound type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this
                                , getString(R.string.unable_to_set_live_stream, getSoundTypeName(type))
                                , Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this
                                , R.string.unable_to_set_ringtone_on_wifi
                                , Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as telephony being present; only an explicit
     * PHONE_TYPE_NONE, such as a Wi-Fi-only tablet, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(resId);
    }

    /**
     * Stores the pending request, then asks for write-settings access with a dialog. OK opens the
     * system screen for this package with request code WRITE_SETTINGS_PERMISSION_REQUEST, and the
     * flow resumes in onActivityResult. Cancel or back-out clears the pending request.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {
        permissionRequestCode = type;
        permissionTrackIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message
                , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6716.app167948"));
                        startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        });
    }

    /**
     * Second permission step. The STORAGE_PERMISSION_FOR_* code doubles as the runtime permission
     * request code, so onRequestPermissionsResult can map the answer back to a sound type. When
     * storage write access is already granted, the sound is set at once and the pending values are
     * cleared.
     */
    private void applyWithStoragePermission(int type, int index) {
        permissionRequestCode = type;
        permissionTrackIndex = index;
        int check = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            // If Android says an explanation is due, usually after an earlier refusal, the
            // rationale dialog comes first and its OK sends the actual request.
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (rationale) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message
                        , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1581484384_f3f92f48b9.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
            } else {
                // Without a rationale the request goes straight to the system prompt; pending
                // values stay set until the result arrives.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            switch (type) {
                case STORAGE_PERMISSION_FOR_RINGTONE:
                    setSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case STORAGE_PERMISSION_FOR_NOTIFICATION_SOUND:
                    setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case STORAGE_PERMISSION_FOR_ALARM_SOUND:
                    setSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument;
     * backing out of the dialog goes to the cancel listener.
     */
    private void showPermissionDialog(String message
            , DialogInterface.OnClickListener listener
            , DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Back from the system write-settings screen. Access is checked again, because the result code
     * does not say whether it was granted. On success the storage step runs with the stored type
     * and track; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                    applyWithStoragePermission(permissionRequestCode, permissionTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The request code is the sound type, and the track comes from permissionTrackIndex stored
     * before the prompt. Only a grant of the first requested permission sets the sound. The
     * pending values are cleared after any result, including codes passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_FOR_RINGTONE: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case STORAGE_PERMISSION_FOR_NOTIFICATION_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case STORAGE_PERMISSION_FOR_ALARM_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    setSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * The row position becomes each menu item's id and the action becomes its group, which
     * onContextItemSelected decodes. Example: a long press on row 4 adds "share" with group
     * GROUP_AUDIO_SHARE and id 4. An out-of-range position gets no menu entries at all.
     */
    @Override public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            final AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_AUDIO_TRACK_INFO
                        , position, Menu.NONE
                        , R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with telephony, the same check
            // setSound repeats.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(GROUP_AUDIO_RINGTONE
                        , position, Menu.NONE
                        , R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(GROUP_AUDIO_NOTIFICATION_SOUND
                        , position, Menu.NONE
                        , R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(GROUP_AUDIO_ALARM_SOUND
                        , position, Menu.NONE
                        , R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_AUDIO_SHARE
                        , position, Menu.NONE
                        , R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the audio service with its START action and the cache service, unless a bind is
     * already done or pending. The three local receivers are registered only when their fields are
     * null, and onStop nulls them, so repeated start and stop cycles do not register twice. The
     * bar is repainted last.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent audioIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START"
                    , null, this, AudioService.class);
            audioIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Unlike the audio service, there is no pending flag here, so a second onStart before this
        // connection arrives would bind again.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_f3f92f48b9.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlayerControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop, unless the manager is already saving or
        // expanding, in which case that run ends with a save.
        if (playlistExpandable) {
            if (!Audioplayer_1581484384_f3f92f48b9_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistState();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true); // Interrupt if running
            cacheSyncTask = null;
        }
        // Both flags are cleared so the next onStart binds again; the audioService reference
        // itself is kept until onDestroy.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping these cached views makes the setters look them up again. A null title view also
        // lets updatePlayerControls overwrite the title with the now-playing text.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any metadata fetch still running is cancelled and its pending track forgotten before the
     * service reference is dropped.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Coming back to a stopped activity re-reads the manager's last status for expandable
     * playlists. EXPANDED triggers a new expansion, SAVED reloads the file with a 24-hour
     * (86400000 ms) maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            // The ad is refreshed only for expandable playlists, inside the same check.
            PlaylistStatus status = Audioplayer_1581484384_f3f92f48b9_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The description's scroll offset is captured only while the info dialog is showing;
        // otherwise the last stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, in the activity's
     * private preferences. Next to it go the playlist's state name and current index. These are a
     * different store from the named file used by getPrefs for shuffle and repeat.
     */
    private void saveScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", index);
                    if (currentPlaylist != null) {
                        prefsEditor.putString("playerState", currentPlaylist.state.name());
                        prefsEditor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before onPause
                    // returns or the refresh action expands.
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Scrolls the list back to the saved row, 0 if none was saved; refreshList calls it after each
     * adapter update.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScroll();

        retainingInstance = false;
    }

    /**
     * The view is found lazily on first use, and again after onStop clears related references, so
     * calls before the controls are inflated do nothing.
     */
    private void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    private void setTotalTime(String value) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved with
     * the instance state and compared against later.
     */
    private void setTrackTitle(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing is reported and the service is on this screen's
        // playlist. Exactly one of the two buttons is visible when both are present.
        boolean showPause = playing && isPlayerRunning();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the adapter on first use and otherwise gives it the new playlist, then restores the
     * scroll position. With a playlist and a service present, it then consumes at most one
     * auto-play request: the intent's track first, else playFirstTrack.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, currentPlaylist
                    , R.layout.audio_list_row_audioplayer_1581484384_f3f92f48b9));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreScroll();
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the service is stopped, or
                // when it is paused on another playlist. Example: paused on this same playlist, so
                // the pause is kept and the request is dropped.
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a play-first request the method returns here and leaves the flags as
                // they are.
                if (!playFirstTrack) {
                    return;
                }
                boolean isSamePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrack(0);
                }
            }
            playFirstTrack = false;
        }
    }

    /**
     * Sets the current index, takes the item through the adapter, which must already exist, and
     * gives the playlist to the service before sending a play intent with the index. A null
     * service, or an index the adapter cannot resolve, does nothing beyond moving the current
     * index.
     */
    private void playTrack(int trackIndex) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? adapter.getItem(trackIndex)
                : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startPosition = 0;
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction()
                        , null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the title view lets the next updatePlayerControls replace the title
                // with the new track's text.
                trackTitleView = null;
                // If the service is not bound yet, binding with the same play intent leads to
                // onServiceConnected, which repaints the bar; otherwise it is repainted now.
                if (!audioServiceBound) {
                    audioServiceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayerControls();
                }
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and the service's playlist is the same
     * list as the one shown; much of the bar's behaviour keys on this.
     */
    private boolean isPlayerRunning() {
        if (audioService != null && currentPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            return currentPlaylist.isSameAs(servicePlaylist);
        }
        return false;
    }

    private void updatePlayerControls() {
        // The seek bar is looked up on each call because onStop drops the reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean enabled = false;
            if (audioService != null && isPlayerRunning()) {
                enabled = true;
            }
            if (enabled) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is only replaced when there is no view yet, no status, or the
                    // no_track placeholder, so an error message from the service is not
                    // overwritten.
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String time = "0:00";
                    // -1 means the position is unknown; the bar then stays at 0 and the label at
                    // 0:00. A duration of -1 likewise leaves the total at 0:00.
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        time = TimeFormatter.format(pos);
                    } else {
                        // -1 means the pos couldn't be determined
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(time);

                    int duration = audioService.getDuration();
                    time = "0:00";
                    if (duration != -1) {
                        time = TimeFormatter.format(duration);
                    }
                    setTotalTime(time);

                    // While playing, the once-a-second progressUpdater is started here; it stops
                    // itself when playback ends.
                    if (audioService.isPlaying()) {
                        int msDelay = 1000;
                        seekBar.postDelayed(progressUpdater, msDelay);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on each repaint. Dragging the bar seeks only when
                // the service plays this playlist, while the time label follows the drag either
                // way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayerRunning()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // When the service is on another playlist or absent, the bar is reset to its idle
                // look with the no_track title and the list is redrawn to drop row badges.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopTimeBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * ALL_TRACKS and ONE_TRACK are drawn in the active baseColor (ONE_TRACK with the repeat-one
     * icon). OFF and any other value use the plain icon in the inactive tintColor.
     */
    private void updateRepeatIcon(RepeatMode repeat) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeat) {
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setShuffleIcon(ShuffleMode shuffle) {
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (shuffle) {
                // SHUFFLE only recolours the current drawable; the other modes also reset it to
                // the shuffle icon.
                case SHUFFLE: {
                    shuffleView.setColorFilter(this.baseColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and the shown playlist, repaints the icon and persists the
     * name under REPEAT_MODE, which getSavedRepeatMode reads back. A non-empty message is shown as
     * a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on the shown playlist, shuffling it when turned on. The service's playlist is
     * updated as well and shuffled on its own only if its order differs from the shown one.
     * Example: after onServiceConnected both fields hold the same instance, so hasSameOrder is
     * true and the list is shuffled once, not twice. The name is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null
                ? audioService.getPlaylist()
                : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                boolean isSamePlaylist = currentPlaylist != null
                        ? servicePlaylist.hasSameOrder(currentPlaylist)
                        : false;
                if (!isSamePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        setShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins. Since getSavedShuffleMode falls back to SEQUENTIAL when the key
     * is missing, the playlist and service fallbacks apply only when getPrefs returns null.
     */
    private ShuffleMode getPlaybackModeShuffle() {
        ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Same precedence as for shuffle: the saved REPEAT_MODE, defaulting to OFF when the key is
     * missing; the playlist and service values apply only when there are no preferences.
     */
    private RepeatMode getRepeatModeOrDefault() {
        RepeatMode repeat = getSavedRepeatMode();
        if (repeat == null) {
            if (currentPlaylist != null) {
                repeat = currentPlaylist.repeatMode;
            } else {
                if (audioService != null) {
                    repeat = audioService.getRepeatMode();
                } else {
                    repeat = RepeatMode.OFF;
                }
            }
        }
        return repeat;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Enum.valueOf throws if the stored string is not a RepeatMode constant name, so only
     * mode.name() values should be written under this key.
     */
    private RepeatMode getSavedRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Same as for repeat: the stored string must be a ShuffleMode name.
     */
    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        // Play gives the shown playlist to the service and asks it to start at the playlist's
        // current index, or 0 without a playlist.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction()
                        , null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", currentPlaylist != null
                        ? currentPlaylist.getCurrentIndex()
                        : 0);
                intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction()
                        , null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction()
                        , null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // When the service plays this playlist, previous is forwarded to it. Otherwise only
            // the shown playlist's current index moves back and the list is redrawn, without
            // starting playback; next works the same way.
            if (isPlayerRunning()) {
                Intent intent = new Intent(audioService.getPreviousAction()
                        , null, this, audioService.getClass());
                startService(intent);
            } else {
                if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlayerRunning()) {
                Intent intent = new Intent(audioService.getNextAction()
                        , null, this, audioService.getClass());
                startService(intent);
            } else {
                if (currentPlaylist != null) {
                    currentPlaylist.next(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new state in a
            // toast.
            ShuffleMode shuffle = getPlaybackModeShuffle();
            if (shuffle == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            RepeatMode repeat = getRepeatModeOrDefault();
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // for each step.
            switch (repeat) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Negative positions from the adapter are ignored.
     */
    @Override
    public void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);

        getEventName();
        getActivityTitleForAnalytics();
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1581484384_f3f92f48b9_activity_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        // The item id carries the row position and the group carries the action, as set up in
        // onCreateItemContextMenu. An id of -1 belongs to a menu item not built that way and goes
        // to the superclass.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            result = super.onContextItemSelected(item);
            return result;
        }
        AudioItem track = null;
        final int groupId = item.getGroupId();
        switch (groupId) {
            default:
                result = super.onContextItemSelected(item);
                break;
            // Only stores the track and shows the progress dialog; onPrepareDialog starts the
            // actual fetch for pendingTrackItem.
            case GROUP_AUDIO_TRACK_INFO:
                if (currentPlaylist != null) {
                    track = currentPlaylist.getItem(trackIndex);
                    if (track != null) {
                        pendingTrackItem = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                result = true;
                break;
            case GROUP_AUDIO_RINGTONE:
                // Setting a sound is a two-step chain: write-settings access first (skipped when
                // already granted), then storage permission, then setSound. The pending type and
                // index carry through both steps.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        applyWithStoragePermission(STORAGE_PERMISSION_FOR_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(STORAGE_PERMISSION_FOR_RINGTONE, trackIndex);
                    }
                }
                result = true;
                break;
            case GROUP_AUDIO_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        applyWithStoragePermission(STORAGE_PERMISSION_FOR_NOTIFICATION_SOUND, trackIndex);
                    } else {
                        requestWriteSettingsPermission(STORAGE_PERMISSION_FOR_NOTIFICATION_SOUND, trackIndex);
                    }
                }
                result = true;
                break;
            case GROUP_AUDIO_ALARM_SOUND:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        applyWithStoragePermission(STORAGE_PERMISSION_FOR_ALARM_SOUND, trackIndex);
                    } else {
                        requestWriteSettingsPermission(STORAGE_PERMISSION_FOR_ALARM_SOUND, trackIndex);
                    }
                }
                result = true;
                break;
            case GROUP_AUDIO_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    int error = 0;
                    if (currentPlaylist != null) {
                        track = currentPlaylist.getItem(trackIndex);
                        if (track != null) {
                            String text = getListeningText(track);
                            // If getListeningText gives an empty string, the app-name text is
                            // shared instead.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppColors.getName(this, themeColor));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            error = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        error = R.string.error_no_playlist;
                    }
                    if (error != 0) {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                result = true;
                break;
            // Queues a download of the track unless it is a live stream or not downloadable.
            // Without a bound cache service the request goes as a DOWNLOAD intent without
            // auto-play.
            case GROUP_AUDIO_CACHE:
                if (currentPlaylist != null) {
                    track = currentPlaylist.getItem(trackIndex);
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD"
                                    , null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", track.uri);
                            intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.downloadWithDefaults(track.uri);
                        }
                    }
                }
                result = true;
                break;
            // Downloads the track and has it played once cached. The play request is wrapped in a
            // PendingIntent carrying the track index, playlist id, manager prefix, title, and a
            // second PendingIntent that reloads the playlist file. The two PendingIntents take
            // separate request codes from RequestCodes.next, so one does not replace the other.
            case GROUP_AUDIO_CACHE_AND_PLAY:
                if (currentPlaylist != null) {
                    track = currentPlaylist.getItem(trackIndex);
                    if (track != null) {
                        if (track.isDownloadable()) {
                            if (!track.type.isLiveStream()) {
                                int requestCode = RequestCodes.next();
                                Playlist playlist = currentPlaylist;
                                String itemTitle = track.title;
                                Intent playIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY"
                                        , null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                                if (playlist != null) {
                                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", playlist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1581484384_f3f92f48b9_PlaylistManager.getActionPrefix());
                                if (itemTitle != null && !itemTitle.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", itemTitle);
                                }
                                Intent loadIntent = Audioplayer_1581484384_f3f92f48b9_PlaylistManager.createLoadIntent(this, "Audioplayer_1581484384_f3f92f48b9_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent playbackIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (playbackIntent != null) {
                                    if (cacheService != null) {
                                        // A bound cache service is called directly; otherwise the
                                        // download is sent as a DOWNLOAD intent with auto-play on
                                        // and the same play PendingIntent.
                                        cacheService.download(track.uri, false, true, playbackIntent);
                                    } else {
                                        Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD"
                                                , null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", track.uri);
                                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", playbackIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                result = true;
                break;
            // Deletes the cached copy, directly through the bound service or by a DELETE intent
            // when it is not bound.
            case GROUP_AUDIO_CACHE_CLEAR:
                if (currentPlaylist != null) {
                    track = currentPlaylist.getItem(trackIndex);
                    if (track != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE"
                                    , null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", track.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCached(track.uri);
                        }
                    }
                }
                result = true;
                break;
            case GROUP_AUDIO_CACHE_CANCEL:
                // Cancelling needs the bound service; without it nothing is sent.
                if (currentPlaylist != null && cacheService != null) {
                    track = currentPlaylist.getItem(trackIndex);
                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }
                result = true;
                break;
            // Double-click rows behave exactly like play.
            case GROUP_AUDIO_ITEM_PLAY:
            case GROUP_AUDIO_ITEM_DOUBLE_CLICK:
                playTrack(trackIndex);

                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            // Pause and stop act only when the long-pressed row is the current track of the
            // playlist the service is playing; any other row is ignored.
            case GROUP_AUDIO_ITEM_PAUSE:
                if (audioService != null && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist())
                        && currentPlaylist.isCurrentIndex(trackIndex)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getPauseAction()
                            , null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case GROUP_AUDIO_ITEM_STOP:
                if (audioService != null && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist())
                        && currentPlaylist.isCurrentIndex(trackIndex)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction()
                            , null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case GROUP_AUDIO_ITEM_SKIP:
                if (audioService != null && currentPlaylist != null) {
                    boolean changed = false;
                    // The skip entry resets the track's saved progress to 0. If the row is the one
                    // playing, the player also seeks to 0. Without a cache service, a row that is
                    // not playing changes nothing and the list is not redrawn.
                    boolean playerRunning = (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(trackIndex));
                    if (playerRunning) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(currentPlaylist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(currentPlaylist.getUri(trackIndex), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                result = true;
                break;
        }

        return result;
    }

    /**
     * Builds the two managed dialogs. DIALOG_TRACK_INFO inflates its view into trackInfoView,
     * which onPrepareDialog fills, and its OK and cancel both clear showingTrackInfo.
     * DIALOG_GETTING_TRACK_INFO is an indeterminate progress dialog.
     */
    @Override protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running fetch and removes the dialog,
                // so the next request builds a new one. With no fetch running, the cancel does
                // nothing further.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            Audioplayer_1581484384_f3f92f48b9.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * One Toast is reused, so rapid shuffle or repeat taps replace the visible text instead of
     * queueing several toasts.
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
     * Refills a managed dialog each time it is shown. The info dialog shows each non-empty section
     * and hides the heading, rule and text of each empty one. The progress dialog starts the
     * metadata fetch that suits the pending track.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The views are filled only while showingTrackInfo is set; a dialog shown after it
                // was cleared keeps its previous contents.
                if (showingTrackInfo && trackInfoView != null) {
                    // Title
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // An empty or null title shows the track_has_no_title text rather than a
                        // blank line.
                        title.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    // Artist
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    // Album
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    // Year
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    // Shoutcast info
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    // Description
                    final View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descLine = trackInfoView.findViewById(R.id.description_line);
                    TextView desc = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (desc != null) {
                            desc.setText(trackInfoDescription);
                            desc.setVisibility(View.VISIBLE);

                            // Scroll to saved position once the ui thread has been fully updated with adding the text
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The scroll is posted because the ScrollView has not yet measured the
                            // new text; a scroll made now could be cut short.
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (desc != null) {
                            desc.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams fetch server metadata from the stream uri. Files and assets
                    // read their tags, and assets go through the asset manager.
                    if (item.type.isLiveStream()) {
                        // A stream whose last fetch failed skips the network and opens the dialog
                        // with title and description only.
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;
                            MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener() {
                                public void onResult(final ItemResult result) {
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                showTrackInfo(item, result, null);
                                            }
                                        });
                                    }
                                }

                                public void onError(String uri, int code) {
                                    // Error codes -1 and -3 record the uri so the next request for
                                    // it skips the fetch; other codes are not recorded.
                                    if (code == -1 || code == -3) {
                                        lastBadHtml = uri;
                                    }
                                }
                            };
                            MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                            metadataTask = fetchTask;
                            fetchTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, ItemResult.empty(), null);
                        }
                    } else {
                        pendingTrackItem = item;
                        InfoListener listener = new InfoListener() {
                            public void onInfo(TrackInfo tags) {
                                showTrackInfo(item, ItemResult.empty(), tags);
                            }
                        };
                        // Asset uris are relative to the playlist folder when one is set. Example:
                        // folder "music" and uri "intro.mp3" open "music/intro.mp3".
                        if (item.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                            metadataTask = assetTask;
                            try {
                                String assetUrl = item.uri;
                                String assetFolder = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetUrl = assetFolder + "/" + assetUrl;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetUrl)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task is dropped and a posted
                                // runnable swaps the progress dialog for an info dialog with just
                                // the title and description.
                                e.printStackTrace();
                                metadataTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Audioplayer_1581484384_f3f92f48b9.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = item.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileMetadataTask fileTask = new FileMetadataTask(listener);
                            metadataTask = fileTask;
                            fileTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending track, for instance one dropped after a failed fetch and
                    // then restored without one, a posted error runnable handles the dialog.
                    if (handler != null) {
                        handler.post(new Audioplayer_1581484384_f3f92f48b9_ErrorRunnable(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the task references straight away. The dialog switch is posted to the UI thread. Only
     * the ItemResult.empty() instance itself, compared by reference, or null, counts as no
     * metadata. tags holds the tags of a file or asset, and is null for a stream.
     */
    private void showTrackInfo(AudioItem item, ItemResult result, final TrackInfo tags) {
        // These references are cleared on the caller's thread; a later cancel in onDestroy or the
        // dialog's cancel listener then has nothing to cancel.
        metadataTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            final AudioItem track = item;
            final ItemResult info = result;
            handler.post(new Runnable() {
                public void run() {
                    Audioplayer_1581484384_f3f92f48b9.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // Stream results fill the title and server block. The empty result or null
                    // leaves only the track title, with an empty server block.
                    if (info != null && info != ItemResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        final String title = info.getSongTitle();

                        // The song title from the server goes below the track title after a blank
                        // line. Example: track "Radio One" and song "Tune" give "Radio One", a
                        // blank line, then "Tune"; an empty song title leaves just "Radio One".
                        trackInfoTitle = title.length() > 0
                                ? track.title + newline + newline + title
                                : track.title;

                        // A non-zero status shows as online, zero as offline. The listener counts
                        // and bitrate follow, one per line, with no newline after the last.
                        String status = getString(info.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + newline;

                        status += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline;
                        status += getString(R.string.metadata_peak_listeners, info.peakListeners) + newline;
                        status += getString(R.string.metadata_max_listeners, info.maxListeners) + newline;
                        status += getString(R.string.metadata_bitrate, info.bitrate);
                        trackInfoShoutcast = status;
                    } else {
                        trackInfoTitle = track.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year come only from file or asset tags; they are empty
                    // strings when no tags were given.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = track.description;

                    // A freshly fetched dialog starts scrolled to the top; only a dialog recreated
                    // from saved state restores an offset.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(track.uri);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Refresh saves the scroll position and re-expands the playlist from the resource
            // arrays, showing the spinner until the manager replies.
            case R.id.refresh:
                saveScroll();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.share:
                // The shared text prefers the service's now-playing title, with the uri appended
                // for URL tracks. Otherwise it uses getListeningText for the shown playlist's
                // current track. If both give nothing, the app-name text is shared.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.isUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += track.uri;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    text = getListeningText(currentPlaylist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppColors.getName(this, themeColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);

                result = true;
                break;
            // The repeat menu entries act only when a playlist is loaded; otherwise result stays
            // false and the superclass handles the item.
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            // The shuffle entries leave result false, so super.onOptionsItemSelected runs as well
            // after the mode changes.
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            default:
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes before the menu
     * opens; any repeat mode other than ALL_TRACKS or ONE_TRACK checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffle = item.getSubMenu();
            if (shuffle != null) {
                int shuffleItemId = getPlaybackModeShuffle() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = shuffle.findItem(shuffleItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeat = item.getSubMenu();
            if (repeat != null) {
                RepeatMode repeatMode = getRepeatModeOrDefault();
                int repeatItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                MenuItem repeatItem = repeat.findItem(repeatItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is shown it is pinned to the toolbar with the share icon; otherwise it is
        // removed from the menu.
        if (shareMenuShown) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists. Keeping its reference lets
        // startRefreshAnimation swap in the spinner, and a request made before the menu existed is
        // replayed here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Delegates to the superclass overload that takes the inflater, with false as its last
        // argument.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // A delayed ad load is aimed at the same contentAdLayout container as the one in onCreate.
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Ids of the two managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids, switched on in onContextItemSelected. Each action must keep a
     * distinct value or two actions would share one case; the row position goes in the item id,
     * not here.
     */
    private static final int GROUP_AUDIO_TRACK_INFO = 6;
    private static final int GROUP_AUDIO_CACHE_AND_PLAY = 11;
    private static final int GROUP_AUDIO_CACHE = 12;
    private static final int GROUP_AUDIO_CACHE_CANCEL = 13;
    private static final int GROUP_AUDIO_CACHE_CLEAR = 19;
    private static final int GROUP_AUDIO_ITEM_PLAY = 14;
    private static final int GROUP_AUDIO_ITEM_DOUBLE_CLICK = 15; // Same behaviour as play
    private static final int GROUP_AUDIO_ITEM_PAUSE = 16;
    private static final int GROUP_AUDIO_ITEM_STOP = 17;
    private static final int GROUP_AUDIO_ITEM_SKIP = 18;
    private static final int GROUP_AUDIO_RINGTONE = 1;
    private static final int GROUP_AUDIO_NOTIFICATION_SOUND = 2;
    private static final int GROUP_AUDIO_ALARM_SOUND = 3;
    private static final int GROUP_AUDIO_SHARE = 4;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult; it differs
     * from the storage codes 1 to 3 used for runtime permission requests.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;

    /**
     * Each code is the sound type held in permissionRequestCode and also the runtime permission
     * request code, so onRequestPermissionsResult maps a reply straight to setSound with the
     * matching RingtoneManager type.
     */
    private static final int STORAGE_PERMISSION_FOR_RINGTONE = 1;
    private static final int STORAGE_PERMISSION_FOR_NOTIFICATION_SOUND = 2;
    private static final int STORAGE_PERMISSION_FOR_ALARM_SOUND = 3;

    /**
     * Builds the text placed in the listening_to string: the title, then album, artist and year in
     * brackets where present, then the uri for URL tracks. Example: title "Song", album "LP", no
     * artist, year "1999" gives "Song (LP, 1999)". A track with no title falls back to its uri,
     * and a null track gives an empty name.
     */
    private String getListeningText(AudioItem track) {
        String trackTitle = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                final String album = track.album;
                final String artist = track.artist;
                final String year = track.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only non-empty tags are listed, separated by ", " in the order album, artist,
                // year.
                if (hasAlbum || hasArtist || hasYear) {
                    String tags = title + " (";
                    if (hasAlbum) {
                        tags += album;
                        if (hasArtist) {
                            tags += ", " + artist;
                        }
                        if (hasYear) {
                            tags += ", " + year;
                        }
                    } else if (hasArtist) {
                        tags += artist;
                        if (hasYear) {
                            tags += ", " + year;
                        }
                    } else if (hasYear) {
                        tags += year;
                    }
                    title = tags + ")";
                }
                // URL tracks get their address after the title so the recipient can open the
                // stream; other tracks use only the title.
                if (track.isUrl()) {
                    trackTitle = (title.length() > 0 ? title + " " : title) + track.uri;
                } else {
                    trackTitle = title;
                }
            } else {
                // Without a title, the uri alone is used, or an empty string when that is empty
                // too.
                final String url = track.uri;
                if (url != null && url.length() > 0) {
                    trackTitle = track.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }
}
