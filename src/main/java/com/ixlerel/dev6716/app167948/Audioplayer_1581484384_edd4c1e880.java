/*
 * Runs an audio player screen that lists a playlist of tracks, drives playback through a bound
 * AudioService, and offers per-track actions: track info, caching downloads, sharing, and setting
 * a track as ringtone, notification or alarm sound. onCreate builds the playlist or asks for it,
 * onStart binds the player and cache services and registers three local broadcast receivers, and
 * onStop undoes each of these steps. An expandable playlist arrives asynchronously: a separate
 * playlist manager service loads, expands or saves it and answers with broadcasts that
 * PlaylistManagerReceiver applies to currentPlaylist, the list adapter and the player. Player
 * state flows back the same way through AudioServiceReceiver, which updates the seek bar, times,
 * title and play/pause buttons. Fields such as currentPlaylist, audioService and the pending
 * request codes are shared across these callbacks, and CacheRefreshTask also reads them from a
 * background thread.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Audio player activity displaying a list of digital media files, which can be downloaded to local
 * storage and used as a ringtone.
 */

public class Audioplayer_1581484384_edd4c1e880 extends AndromoActivity
    implements View.OnClickListener,
               AudioListAdapter.ItemClickListener,
               AudioListAdapter.ContextMenuListener
{
    private static boolean sActive = true;
    /* Checks whether the parent activity can be reached for parent navigation. */
    private static ParentReachabilityChecker reachabilityChecker = new ParentReachabilityChecker();

    // Background color of the audio controls.
    private int toolbarColor;
    /**
     * -1 means not yet resolved. onCreate fills it from AppColors.resolve, and both share actions
     * pass it to AppColors.getName to build fallback text when no track text is available.
     */
    int appColor = -1;

    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing. The
     * receivers compare it with the no_track string to decide whether to blank the title, and it
     * survives recreation through the saved instance state.
     */
    private String statusText;

    /* Background broadcast receivers. */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and is
     * unregistered and set back to null in onStop. That keeps each one registered at most once per
     * start.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Obtained in onCreate and used by onStart and onStop. Registration therefore depends on
     * onCreate having run first, which the activity lifecycle provides.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog once and onPrepareDialog fills
     * it on every show. Preparing the progress dialog is what starts a metadata lookup, and the
     * lookup's result then opens the info dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups.
    private static final int CONTEXT_RINGTONE_GROUP = 1;
    /**
     * The menu item's group id picks the action in onContextItemSelected, while its item id
     * carries the playlist position of the row the menu was opened on.
     */
    private static final int CONTEXT_NOTIFICATION_GROUP = 2;
    private static final int CONTEXT_ALARM_GROUP = 3;
    private static final int CONTEXT_SHARE_GROUP = 4;
    private static final int CONTEXT_TRACK_INFO_GROUP = 6;
    private static final int CONTEXT_AUDIO_DOWNLOAD_GROUP = 11;
    private static final int CONTEXT_CACHE_DOWNLOAD_GROUP = 12;
    private static final int CONTEXT_CACHE_CANCEL_GROUP = 13;
    private static final int CONTEXT_PLAY_GROUP = 14;
    private static final int CONTEXT_PLAY_TRACK_GROUP = 15;
    private static final int CONTEXT_PAUSE_GROUP = 16;
    private static final int CONTEXT_STOP_GROUP = 17;
    private static final int CONTEXT_RESET_POSITION_GROUP = 18;
    private static final int CONTEXT_CACHE_DELETE_GROUP = 19;

    // Metadata for internal and external tracks.
    private View trackInfoView;
    /**
     * Saved scroll offset of the info dialog's scroll view. onSaveInstanceState captures it, and
     * onPrepareDialog reapplies it after the description text is laid out.
     */
    int trackInfoScrollY;
    /**
     * Text shown in the track info dialog. showTrackInfo fills these fields and onPrepareDialog
     * reads them. They are written to and restored from the saved instance state, so the dialog
     * can be rebuilt with the same content after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from showTrackInfo until the dialog's OK button or cancel. onPrepareDialog fills the
     * view only while it is true. onCreate also uses it to request the playlist with a zero max
     * age.
     */
    boolean trackInfoShowing;

    /**
     * Track whose info is being fetched. The context menu sets it before showDialog,
     * onPrepareDialog consumes it, and it is cleared when the result arrives or the lookup is
     * cancelled. It is saved as a parcelable, so a lookup in progress is known to the recreated
     * activity.
     */
    AudioItem pendingItem;
    /**
     * Running lookup task, kept so that the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    BlinkTask metadataTask;
    /**
     * Set by the stream lookup's onError listener and read by isNewBadHtml on the main thread.
     * Being volatile means a write made from another thread is seen by those reads.
     */
    volatile String lastBadHtml;

    // Codes for pending permission request.
    private int pendingRequestType = -1;    /* Ringtone, notification, or alarm. */
    /**
     * Both fields hold -1 when nothing is pending. They carry the chosen action across the
     * permission dialog or the system settings screen, and are reset once the result is handled or
     * declined.
     */
    private int pendingTrackIndex = -1;     /* Index of track in current playlist. */

    // Player type for current list of tracks.
    private PlayerType playerType = PlayerType.STREAM;

    // The playlist currently being managed by the app.
    private Playlist currentPlaylist;

    // Layout components for displaying items in the playlist.
    protected RecyclerView recyclerView;
    /**
     * Both are assigned in onCreate. playTrack, the receivers and several menu handlers call
     * recyclerView.getAdapter() without a null check, so they rely on onCreate having run.
     */
    protected LinearLayoutManager layoutManager;

    // Toast for displaying on-screen notifications.
    private Toast toast = null;

    // The active color for activity buttons.
    private int activeColor = 0xDFFFFFFF;

    // The inactive color for activity buttons, usually translucent.
    private int inactiveColor = 0xDFFFFFFF;

    // Flag indicating whether or not the audio service is bound to the activity.
    private boolean serviceBound = false;

    // Flag indicating whether or not audio cache service bound.
    private boolean cacheServiceBound;

    // Flag indicating whether or not the audio service is in the process of being bound,
    // so that we can make sure not to bind multiple times.
    private boolean serviceBindPending = false;

    // Flags indicating whether various actions are enabled.
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    /**
     * When true, the next service connection or playlist refresh starts track 0 if the player is
     * idle. The flag is consumed there and reset in onCreate.
     */
    private boolean refreshPending;
    /**
     * These flags are checked both when building the context menu and again when handling its
     * selection.
     */
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    // Flag indicating whether we are in the process of destroying the activity temporarily
    // due to a configuration change.
    private boolean retainingConfig;
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

    // Track to play initially when activity is started.
    private int autoPlayTrack = -1;

    // Flag indicating whether or not the playlist can be expanded at runtime.
    private boolean playlistIsExpandable;

    // Controls for player functionality.
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Runs on the main thread when the player binding completes. It decides whose playlist the
        // player keeps and then carries out any autoplay that was waiting for the service.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // audioService may still be null after this cast, so each use below checks for it.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Brings the seek bar, times and buttons in line with the service before the playlists
            // are compared.
            refreshPlayerState();

            // A player paused on this playlist resumes the blinking current-time display that
            // marks the pause.
            if (audioService != null && isPlayingCurrentPlaylist() &&
                    (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }
            if (currentPlaylist != null && audioService != null) {
                // Check if the playlist we are managing has actually been loaded into the player.
                Playlist playerPlaylist = audioService.getPlaylist();
                // An absent or empty player playlist means the service has nothing to resume. Ours
                // is installed with start position 0 and auto-resume off.
                if (playerPlaylist == null || playerPlaylist.size() == 0) {
                    // The playlist was not loaded into the player.
                    // Load our playlist into the player and make sure file position has been reset.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    // The current playlist was loaded into the player.
                    // If our playlist and the player playlist are compatible, take over the player playlist.
                    boolean compatible = currentPlaylist.isSameAs(playerPlaylist);
                    // Adopting the player's instance keeps its current index and order, so the
                    // list highlights what is really playing, and the adapter is pointed at that
                    // same object. When the playlists are not compatible, the player keeps its own
                    // playlist and nothing here changes it.
                    if (compatible) {
                        // Make our playlist the same as the player playlist.
                        currentPlaylist = playerPlaylist;

                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playerPlaylist);
                        }
                    }
                }
                // An explicit track from the launching intent wins over a pending refresh. Both
                // are consumed here so that refreshPlaylistView does not start playback a second
                // time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }
            // The icons come from getShuffleMode and getRepeatMode, which read saved preferences
            // before consulting the playlist or the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here. audioService keeps its last reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };

    // Cache service specific stuff.
    private AudioCacheService audioCacheService;
    private CacheLoadTask cacheApi;

    /**
     * Cache service binding. Once connected, it chooses the cache data file and starts a refresh
     * of the cache indicators for every row.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            // Both calls must run before the refresh task starts, so that the task reads cache
            // state from the file chosen here.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Audioplayer_1581484384_edd4c1e880_cache.dat");
            // Each connection starts a new refresh, and onStop cancels it. The task reaches the
            // activity through its own field.
            cacheRefreshTask = new CacheRefreshTask();
            cacheRefreshTask.activity = Audioplayer_1581484384_edd4c1e880.this;
            cacheRefreshTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheApi = null;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    private SeekBar seekBar;
    /**
     * The runnable toggles the current-time view between visible and invisible, producing the
     * blink that marks a paused player. The controller is started on pause and stopped by
     * resetBlink, which also leaves the view visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * These views are looked up lazily by their setters. onStop clears trackTitleView and seekBar,
     * and playTrack clears trackTitleView, so the next use looks them up again.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    // Play and pause buttons.
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Flag used when blinking the current time.
    private boolean blinkVisible = false;

    /**
     * Created with the activity. showTrackInfo and the asset-open failure path post dialog work to
     * it.
     */
    private final Handler handler = new Handler();

    /**
     * Reconciles each playlist item's cache record with the files on disk and with the player's
     * state, off the main thread. It returns whether any record changed, so the list is redrawn
     * once at the end rather than per item. A record flagged downloaded whose file check fails is
     * unflagged, and a record in DOWNLOADED state without the flag is either flagged or reset to
     * NONE. Rows left in PLAYING or STREAMING that are not the player's current track become
     * STOPPED, and the current track takes PLAYING, STREAMING or PAUSED from the service.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The creator sets this before calling execute. The task reads the activity's playlist and
         * both services through it.
         */
        Audioplayer_1581484384_edd4c1e880 activity;

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean itemChanged = false;

            // With no playlist or no cache service there is nothing to reconcile. The task returns
            // false, so onPostExecute leaves the list alone.
            if (activity.currentPlaylist == null || activity.audioCacheService == null) {
                return itemChanged;
            }
            // Two settings gate the work. A downloaded flag is kept only when the first setting is
            // on and the file exists. Queued items are sent to download only when the second
            // setting is on.
            boolean autoDelete = CachePrefs.isCacheEnabled();
            boolean showDownloadQueue = CachePrefs.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // itemIsCurrent is true only when the player holds a playlist compatible with
                // ours. Every play-state update below also requires it, so those updates happen
                // only for the player's own playlist.
                boolean itemIsCurrent = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = (itemIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty());
                // Checking isCancelled on every pass lets the cancel issued by onStop end the scan
                // early.
                for (int i = 0, n = activity.currentPlaylist.size(); i < n && !isCancelled(); i++) {
                    AudioItem item = activity.currentPlaylist.getItem(i);
                    if (item != null) {
                        String key = item.uri;
                        boolean itemCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                            if (cacheItem.downloaded) {
                                // Example: a flagged record whose file is missing, or any flagged
                                // record while the first setting is off, is unflagged and marks
                                // the list as changed.
                                if (!(autoDelete && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                    activity.audioCacheService.setDownloaded(key, false);
                                    itemChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (autoDelete && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                itemChanged = true;
                            }
                            // cur is read from cacheItem as it was fetched at the start of this
                            // pass.
                            CacheItem.CacheState cur = cacheItem.state;
                            if (showDownloadQueue && cur == CacheItem.CacheState.QUEUED) {
                                // Only downloadable items that are not live streams are queued for
                                // download.
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.downloadWithDefaults(item.uri);
                                }
                            } else if ((cur == CacheItem.CacheState.PLAYING || cur == CacheItem.CacheState.STREAMING) && !(itemIsCurrent && itemCurrent)) {
                                activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                itemChanged = true;
                            }
                        }
                        // The current track's status follows the service: streaming versus local
                        // playback, or paused. A stopped player leaves the record unchanged.
                        if (itemIsCurrent && itemCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.PLAYING);
                                }
                                itemChanged = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                                itemChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player, only the file checks run, and play-state statuses are left as
                // they are.
                for (int i = 0, n = activity.currentPlaylist.size(); i < n && !isCancelled(); i++) {
                    AudioItem item = activity.currentPlaylist.getItem(i);
                    if (item != null) {
                        String key = item.uri;
                        if (activity.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                            if (cacheItem.downloaded) {
                                if (autoDelete && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    // continue moves to the next item, which has the same effect
                                    // as the nested test in the player branch.
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(key, false);
                                itemChanged = true;
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (autoDelete && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                itemChanged = true;
                            }
                        }
                    }
                }
            }

            // Both return paths produce a non-null Boolean, so onPostExecute can unbox the result
            // directly.
            return Boolean.valueOf(itemChanged);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A task cancelled by onStop must not touch the list of a stopped activity.
            if (isCancelled()) {
                return;
            }
            if (result.booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /* Cache refresh task to update cache indicators on playlist items */
    private Audioplayer_1581484384_edd4c1e880.CacheRefreshTask cacheRefreshTask;

    // Player functionality.
    private AudioService audioService;

    /**
     * Builds the share sentence for one track: the title, then album, artist and year in
     * parentheses joined by commas with empty parts skipped, then the URI when the item is a URL.
     * Example: title "Song", album "Live" and artist "Band" with no year give "Song (Live, Band)".
     * An item without a title falls back to its URI. A null item, or one with neither title nor
     * URI, wraps an empty string. The result is always wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String songText = "";
        if (trackItem != null) {
            String title = trackItem.title;
            if (title != null && title.length() > 0) {
                songText = title;
                String album = trackItem.album;
                String artist = trackItem.artist;
                String year = trackItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    songText = songText + " (";
                    if (hasAlbum) {
                        songText = songText + album;
                        if (hasArtist) {
                            songText = songText + ", " + artist;
                            if (hasYear) {
                                songText = songText + ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                songText = songText + ", " + year;
                            }
                        }
                    } else {
                        if (hasArtist) {
                            songText = songText + artist;
                            if (hasYear) {
                                songText = songText + ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                songText = songText + year;
                            }
                        }
                    }
                    songText = songText + ")";
                }
                // A URL track also gets its address appended after a space.
                if (trackItem.isUrl()) {
                    if (songText.length() > 0) {
                        songText = songText + " ";
                    }
                    songText = songText + trackItem.uri;
                }
            } else {
                // With no title, the text is only the URI, with no parentheses and no second copy
                // of the URI.
                String url = trackItem.uri;
                if (url != null && url.length() > 0) {
                    songText = trackItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, songText);
    }

    /**
     * type is 1, 2 or 3 for ringtone, notification or alarm, and the same number serves as the
     * permission request code, so onRequestPermissionsResult can tell which sound to set. The
     * pending fields are stored first because the permission result arrives later in a separate
     * callback. If storage write permission is already granted, it sets the sound at once and
     * clears the pending fields; otherwise it asks for the permission, showing an explanation
     * first when the system says one is due.
     */
    private void requestAndSetAudio(int type, int trackIndex) {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission again.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // Only the positive button requests the permission. Any other
                                // button, and cancelling the dialog, clears the pending request so
                                // a stale one is never acted on later.
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1581484384_edd4c1e880.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // The request type doubles as the permission request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Permission already granted, proceed to set sound.
            switch (type) {
                // Any type other than 1 to 3 sets nothing, but the pending fields are still
                // cleared below.
                case 1:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis
     * along. onCreate passes 0 when track info was showing or being fetched, and one day
     * otherwise; onRestart passes one day. The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1581484384_edd4c1e880_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484384_edd4c1e880_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Receives the result broadcasts from SetRingtoneService. Neither outcome changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Ringtone or notification sound set successfully.
            } else if ("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action)) {
                // Error setting ringtone or notification sound.
            }
        }
    }

    /**
     * Fills the track info fields and opens the info dialog. The work is posted to the handler,
     * which is created with the activity on the main thread, because metadata listeners can call
     * this from elsewhere. The task and pending item are cleared first, so a later cancel or state
     * save does not act on a finished lookup. _tags holds the tags of a file or asset, and is null
     * for a stream.
     */
    private void showTrackInfo(final AudioItem _item, final ItemResult _info, final TrackInfo _tags) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing the progress dialog, rather than dismissing it, makes
                    // onCreateDialog build it afresh the next time it is shown.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String lineSeparator = System.getProperty("line.separator");
                    // With no stream result, the title is the track's own. Otherwise the stream's
                    // current song is appended after a blank line, and the status text lists
                    // online state, listeners, peak, maximum and bitrate, one per line. Example:
                    // item title "Radio" and song title "Tune" give "Radio", a blank line, then
                    // "Tune".
                    if (_info == null || _info == ItemResult.empty()) {
                        trackInfoTitle = _item.title;
                        trackInfoShoutcast = "";
                    } else {
                        trackInfoTitle = (_info.getSongTitle().length() > 0 ? (_item.title + lineSeparator + lineSeparator +
                                _info.getSongTitle()) : _item.title);
                        trackInfoShoutcast = getString(_info.status != 0 ? R.string.metadata_status_online :
                                R.string.metadata_status_offline);
                        trackInfoShoutcast = trackInfoShoutcast +
                                lineSeparator +
                                getString(R.string.metadata_current_listeners, _info.currentListeners, _info.uniqueListeners) +
                                lineSeparator +
                                getString(R.string.metadata_peak_listeners, _info.peakListeners) +
                                lineSeparator +
                                getString(R.string.metadata_max_listeners, _info.maxListeners) +
                                lineSeparator +
                                getString(R.string.metadata_bitrate, _info.bitrate);
                    }
                    // Artist, album and year come from a file's or asset's tags and are blank
                    // without them, so fields left over from an earlier track never show here.
                    trackInfoArtist = _tags != null ? _tags.artist : "";
                    trackInfoAlbum = _tags != null ? _tags.album : "";
                    trackInfoYear = _tags != null ? _tags.year : "";
                    trackInfoDescription = _item.description;
                    // A new result starts scrolled to the top. onSaveInstanceState updates the
                    // offset while the dialog stays open.
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(_item.uri);
                }
            });
        }
    }

    /**
     * Applies the player service's broadcasts to the controls. Every broadcast is ignored while
     * the service holds a playlist that is not compatible with ours, so this screen never shows
     * another playlist's state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                // Player state changed.
                String stateString = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name, so the STATE extra has to
                // carry a PlaybackState constant name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

                switch (state) {
                    // Preparing means a new track is loading. The title is taken from the service,
                    // the position resets to zero, and the pause button shows.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseVisibility(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing re-reads everything from the service, which also restarts the
                    // one-second progress updates.
                    case Playing:
                        refreshPlayerState();
                        updatePlayPauseVisibility(true);
                        resetBlink();
                        break;
                    // Paused shows the play button and starts blinking the current time.
                    case Paused:
                        updatePlayPauseVisibility(false);

                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    // The seek bar may have been cleared by onStop, so it is looked up again
                    // before being reset. The title is blanked unless it already shows no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseVisibility(false);
                        resetBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list, so row indicators follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                // Playback position changed.
                if (seekBar != null) {
                    // The position extra feeds both the seek bar and the time label, defaulting to
                    // 0 when it is missing.
                    int pos = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. A text that arrives while the player is stopped is
                // replaced by an empty title unless no_track is currently showing, which matches
                // the Stopped handling above.
                String text = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title. A broadcast with no message leaves
                // the title as it is.
                String message = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * In SHUFFLE mode only the tint changes and the current drawable is kept. SEQUENTIAL and any
     * other mode also reset the drawable to the plain shuffle icon with the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleImage = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleImage != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    // We are in shuffle mode.
                    shuffleImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    // We are in sequential mode.
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to both our playlist and the player's playlist, reshuffling when the mode
     * is SHUFFLE. It then persists the mode under PLAYLIST_MODE and shows toastText when that is
     * non-empty. Reshuffling the player's list is skipped when hasSameOrder reports that it
     * already matches ours. Because getShuffleMode reads preferences first, saving here is what
     * makes the choice last.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist playerPlaylist;
        if (audioService != null) {
            playerPlaylist = audioService.getPlaylist();
        } else {
            playerPlaylist = null;
        }
        if (playerPlaylist != null) {
            playerPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean shuffle = true;
                if (currentPlaylist != null && playerPlaylist.hasSameOrder(currentPlaylist)) {
                    // Player playlist already has the order of the current playlist.
                    shuffle = false;
                }
                if (shuffle) {
                    playerPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes to disk before returning, so the choice is stored before the toast
                // shows.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * ALL_TRACKS and OFF share the repeat drawable and differ only in tint, while ONE_TRACK
     * switches to the repeat-one drawable. The active tint marks any mode other than OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatImage != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    // We are repeating the whole list.
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int color = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                    repeatImage.setColorFilter(color);
                    repeatImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    // We are repeating the current song.
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                    // Playlist is not repeating.
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and to our playlist, updates the icon, persists it under
     * REPEAT_MODE, and shows toastText when that is non-empty. No list is reordered.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for messages. Any other value throws
     * IllegalArgumentException, so callers may pass only the three RingtoneManager sound types.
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
     * The same listener receives both buttons, so it has to tell them apart by the id it is given.
     * Back press and outside taps go to cancelListener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Saves the list's scroll position and the current track each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Handles results from the playlist manager service. Loaded and expanded results both take the
     * manager's current playlist, reapply the repeat and shuffle modes, reconcile it with the
     * player and refresh the list. A load also saves the playlist back and refreshes the player
     * state; an expansion stops the refresh spinner. A missing saved playlist triggers an
     * expansion, and an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Found externally saved playlist and successfully loaded it.
                boolean loaded = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1581484384_edd4c1e880_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    // The modes come from getRepeatMode and getShuffleMode, which prefer saved
                    // preferences, so the user's latest choice wins over what the file stored.
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    reconcilePlaylist(currentPlaylist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist is handed back to the manager and written out again.
                    savePlaylist();
                    if (loaded) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerState();
                    // A player paused on this playlist resumes the blinking current-time display,
                    // as on service connection.
                    if (audioService != null && isPlayingCurrentPlaylist() &&
                            (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Did not find existing playlist or error parsing it, so get new one and save it.
                expandPlaylist();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same rule as for a load: the player is switched only when it has no playlist or
                // one compatible with the old playlist.
                boolean loaded = (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1581484384_edd4c1e880_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    reconcilePlaylist(currentPlaylist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (loaded) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws for an unknown status name, so the STATUS extra has to carry
                    // a PlaylistStatus constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

    // Reconcile any differences in current track between player and the given playlist,
    // preferring the player track, then load the playlist into the player.
    private void reconcilePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist playerPlaylist = audioService.getPlaylist();
            // With no player playlist there is nothing to compare, and the given playlist is
            // simply installed below.
            if (playerPlaylist != null) {
                // Must run before matches. The identity check compares against
                // currentPlaylist, which every caller also passes as playlist.
                Playlist.sync();
                // When the playlists match, only the playback state is copied before installing.
                boolean same = playerPlaylist.matches(currentPlaylist);
                if (!same) {
                    // An incompatible player playlist leaves everything untouched, including the
                    // player, because the method returns before setPlaylist.
                    boolean compatible = playerPlaylist.isSameAs(playlist);
                    if (!compatible) {
                        return;
                    }
                    // Playlists are compatible. If the current track is different,
                    // use the player track as the current track.
                    int index = playerPlaylist.getCurrentIndex();
                    // The player playlist's own index is trusted only when its item equals the
                    // service's current item. Otherwise the service item is looked up in our
                    // playlist, first with indexOf and then by URI. Example: the player index
                    // points to a different item than the service is playing, and that item sits
                    // at position 5 in ours, so our current index becomes 5.
                    if (index == -1 || !AudioItem.areSame(playerPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that isValidIndex rejects, such as -1 from a failed lookup, leaves
                    // our current index as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.state = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Returns false without a cache service or a non-empty name; otherwise it checks for the file
     * at the path the service resolves. The background refresh task calls it, so that disk check
     * runs off the main thread.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Empty or null messages are ignored. The toast is created once, on first use.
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
     * -1 means using the text color of the toolbar theme; when that theme attribute is missing,
     * activeColor keeps its previous value. The inactive color is derived from the active one
     * under the same theme, or equals it without the theme. Play, pause, previous, next, title and
     * times get the active color. Shuffle and repeat start with the inactive tint, and
     * updateShuffleIcon or updateRepeatIcon raise them when a mode is on.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int resId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int resId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, resId), activeColor);
        }

        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }
        ImageView prevImage = (ImageView) findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage = (ImageView) findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * menuPosition is the playlist index. The checks run in order: external storage mounted, a
     * playlist, a valid item, not a live stream, and for ringtones a phone-capable device; each
     * failure shows a long toast. On success, the item, the playlist's folder and the sound type
     * go to SetRingtoneService, whose result broadcast reaches SetRingtoneReceiver.
     */
    private void setAsRingtoneOrSound(int menuPosition, int type) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                final AudioItem item = (currentPlaylist.isValidIndex(menuPosition) ? currentPlaylist.getItem(menuPosition) : null);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String s = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                    } else {
                        // isCellular counts a missing TelephonyManager as capable, so only a
                        // device that reports no phone type is refused a ringtone.
                        if (!isCellular() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                        intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String s = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up lazily because its cached reference can be cleared. A missing view is
     * skipped silently.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so later checks and the saved state
     * still see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist carrying only name, source, modes and owner, and makes it the manager's
     * current playlist. It then sends an EXPAND request that names the four track resource arrays
     * and the save file and asks for a save afterwards. The spinner starts now and stops on
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        /* Ask the playlist manager to expand the playlist and save it. */
        Intent playlistIntent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1581484384_edd4c1e880_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1581484384_edd4c1e880/playlist_6";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1581484384_edd4c1e880_PlaylistManager.setCurrentPlaylist(builder.build());
        playlistIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1581484384_edd4c1e880_track_files);
        playlistIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1581484384_edd4c1e880_track_titles);
        playlistIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581484384_edd4c1e880_track_descriptions);
        playlistIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1581484384_edd4c1e880_track_types);
        playlistIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484384_edd4c1e880_playlist.json");
        playlistIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position. With a bound service it also handles autoplay: the requested
     * track, or track 0 when a refresh is pending, starts only if the player is stopped, or paused
     * on a playlist not compatible with ours. Example: player paused on this same playlist with
     * autoPlayTrack 2: nothing starts, but autoPlayTrack is still reset to -1.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            AudioListAdapter adapter = new AudioListAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1581484384_edd4c1e880);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        boolean start;
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // reloaded is true when the player holds a playlist that isSameAs does not accept
                // as ours.
                boolean reloaded = (!currentPlaylist.isSameAs(audioService.getPlaylist()));
                start = audioService.isStopped() || (audioService.isPaused() && reloaded);
                if (start) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (refreshPending) {
                boolean reloaded = (!currentPlaylist.isSameAs(audioService.getPlaylist()));
                start = audioService.isStopped() || (audioService.isPaused() && reloaded);
                if (start) {
                    playTrack(0);
                }
            } else {
                // Neither autoplay nor a refresh is waiting, so refreshPending is left as it is.
                return;
            }
            refreshPending = false;
        }
    }

    /**
     * menuPosition is the playlist index. The current index is set first so that the service,
     * given this same playlist, starts from it. Playback goes through a start intent carrying the
     * index; if the service is not bound yet, it is bound so the connection callback refreshes the
     * controls, and otherwise they are refreshed at once.
     */
    private void playTrack(int menuPosition) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(menuPosition);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        // The item is taken from the adapter at the same index. Without an adapter item or a
        // service, only the current index changes.
        AudioItem item = (adapter != null ? adapter.getItem(menuPosition) : null);
        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", menuPosition);
            startService(intent);
            // Clearing the view makes refreshPlayerState replace the title with the new track's
            // now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerState();
            }
        }
    }

    /**
     * Compatibility is judged by isSameAs rather than identity. Controls and receivers use this
     * test to ignore a player that is busy with another playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from the
     * activity's own preferences used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Preference first, then the playlist, then the service, then OFF. The fallbacks apply only
     * when getPrefs returns null, because getSavedRepeatMode supplies OFF as the default when
     * nothing is stored.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored. valueOf throws if the stored name is not a
     * ShuffleMode constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return (prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null);
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the final fallback. Saved preferences
     * normally decide, because the saved lookup returns a default rather than null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        /* Get shuffle settings from preferences. */
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Defaults to OFF when nothing is stored. valueOf throws if the stored name is not a
     * RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return (prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null);
    }

    /**
     * Reads the listIndex written by saveListPosition from the activity's own preferences,
     * scrolling to 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, together with the
     * playlist's state name and current index. Example: rows 4 to 9 on screen with row 4 partly
     * cut off saves 5.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstCompleteVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int pos = (firstCompleteVisible != RecyclerView.NO_POSITION ? firstCompleteVisible : 0);
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (currentPlaylist != null) {
                        String playerState = currentPlaylist.state.name();
                        editor.putString("playerState", playerState);
                        int trackIndex = currentPlaylist.getCurrentIndex();
                        editor.putInt("currentTrack", trackIndex);
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Before Android M there is no runtime check, so the result is true; from M on it asks
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * True when no TelephonyManager is available or the device reports any phone type other than
     * none.
     */
    private boolean isCellular() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * refreshItem exists only after onCreateOptionsMenu kept the refresh action. progressWhenReady
     * records a spinner request made before the menu existed, and needRefreshAction decides
     * whether the menu keeps the refresh item. Both flags survive recreation through saved state.
     */
    private MenuItem refreshItem;
    private boolean progressWhenReady;
    private boolean needRefreshAction;

    /**
     * Shows a progress bar as the refresh item's action view. Before the menu exists, it records
     * the request instead, and onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            pending = false;
        } else {
            // Start the animation once the menu item exists.
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Clears any pending spinner request, so a menu created later does not start one.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        progressWhenReady = false;
    }

    /**
     * Re-reads the seek bar and syncs every control with the service. When the service holds our
     * playlist, it enables seeking, sets max and progress from the track's duration and position,
     * fills both times, replaces the title only when none is shown, and starts the one-second
     * updates while playing. Otherwise it disables the seek bar, zeroes the times, shows no_track
     * and stops the blink. A missing seek bar view skips all of this.
     */
    private void refreshPlayerState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view was cleared, or when no title or
                    // no_track is showing, so an error message stays visible.
                    if (trackTitleView == null || (statusText == null || statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String timeString;
                    int progress = audioService.getCurrentPosition();
                    // -1 from the service means no position yet, which is shown as 0:00.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        timeString = TimeFormatter.format(progress);
                    } else {
                        seekBar.setProgress(0);
                        timeString = "0:00";
                    }
                    setCurrentTime(timeString);
                    int duration = audioService.getDuration();
                    timeString = (duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    setTotalTime(timeString);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each refresh. Only user drags seek, and only while
                // the service holds our playlist; the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!fromUser || audioService == null) {
                            return;
                        }
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseVisibility(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Refreshes the position once and reposts itself one second later while the service reports
     * playing, so the loop ends by itself after a pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        String timeString = TimeFormatter.format(progress);
                        setCurrentTime(timeString);
                    } else {
                        seekBar.setProgress(progress);
                        String timeString = "0:00";
                        setCurrentTime(timeString);
                    }
                    boolean isPlaying = audioService.isPlaying();
                    if (isPlaying) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * The intent carries only the file name, and the playlist itself is handed over through
     * setCurrentPlaylist before the SAVE request starts. The PLAYLIST_SAVED reply needs no action.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1581484384_edd4c1e880_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484384_edd4c1e880_playlist.json");
        Audioplayer_1581484384_edd4c1e880_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Does nothing until setCurrentTime has looked up currentTimeView, so an early call leaves the
     * blink running as it was.
     */
    private void resetBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for a non-null key that differs from lastBadHtml. onPrepareDialog uses it to decide
     * whether a stream lookup runs.
     */
    private boolean isNewBadHtml(final String _html) {
        return (_html != null && !_html.equals(lastBadHtml));
    }

    /**
     * Used when this app may not change system settings. After the explanation, OK opens the
     * system write-settings screen for this package with request code 50. onActivityResult then
     * re-checks the permission and continues with requestAndSetAudio, using the stored pending
     * fields.
     */
    private void requestWriteSettingsAndSet(int type, int trackIndex) {
        pendingRequestType = type;
        pendingTrackIndex = trackIndex;

        // Explain why the app needs to modify system settings before opening the settings screen.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev6716.app167948"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel.
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Binds the player, unless a bind is already under way, and binds the cache service. It then
     * registers the three local receivers once each and refreshes the controls. Each step is
     * undone in onStop, and the null and flag checks keep a repeated start from binding or
     * registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            // Binding with BIND_AUTO_CREATE creates the service when needed. Which playlist it
            // plays is decided in the connection callback.
            Intent intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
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
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_edd4c1e880.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlayerState();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop, unless the manager is already saving or
        // expanding and would write it anyway.
        if (playlistIsExpandable && !Audioplayer_1581484384_edd4c1e880_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelled before the cache service is unbound, since the task reads that service from a
        // background thread.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Clearing both flags keeps onStart's checks accurate, so the next start binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Make sure to unset Views in case they need to be garbage-collected.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Cancels any running metadata lookup and drops the service reference before the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the pending lookup item, the track info fields, the refresh-menu flags and the status
     * text, and onCreate reads each key back. The dialog's current scroll offset is saved only
     * while the info dialog is showing. The LastBad7Html key must match the one onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* Audio info */
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

        if (trackInfoShowing && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        /* Player and activity state */
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When returning to a stopped screen with an expandable playlist, it re-expands if the
     * manager's saved status is EXPANDED, or reloads with a one-day max age if the status is
     * SAVED. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1581484384_edd4c1e880_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long millis = DateUtils.DAY_IN_MILLIS;
                requestPlaylistLoad(millis);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1581484384_edd4c1e880_activity_title);
    }

    /**
     * Runs on every showDialog. For the info dialog, it copies the stored fields into the inflated
     * view, hides each heading, divider and text group whose value is empty, and scrolls to the
     * saved offset once the description is laid out. For the progress dialog, it starts the lookup
     * for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // trackInfoView is set by onCreateDialog, so the info dialog is filled only after
                // it has been built and while it is meant to be showing.
                if (trackInfoShowing && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A missing or empty title shows the track_has_no_title string instead.
                        String title = (trackInfoTitle == null || trackInfoTitle.length() == 0 ?
                                getString(R.string.track_has_no_title) : trackInfoTitle);
                        titleText.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumDivider = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearDivider = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Scrolling is posted so that it runs after layout has measured the
                            // new text. It is applied only when a description is present.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // item is captured as final so that the listeners below finish with this item even
                // if pendingItem changes later.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams use MetadataFetchTask, unless isNewBadHtml reports that the key
                    // equals lastBadHtml. In that case the info dialog opens at once without
                    // stream data.
                    if (item.type.isLiveStream()) {
                        final String streamMetadataKey = item.uri;
                        if (isNewBadHtml(streamMetadataKey)) {
                            pendingItem = item;
                            final MetadataFetchTask.ResultListener listener =
                                    new MetadataFetchTask.ResultListener() {
                                        @Override
                                        public void onResult(ItemResult result) {
                                            showTrackInfo(item, result, null);
                                        }

                                        // A stream whose server cannot be reached (-1) or gives
                                        // no status page (-3) is not asked again.
                                        @Override
                                        public void onError(String message, int code) {
                                            if (code == -1 || code == -3) {
                                                lastBadHtml = message;
                                            }
                                        }
                                    };
                            final MetadataFetchTask task = new MetadataFetchTask(listener);
                            metadataTask = task;
                            task.execute(new String[]{streamMetadataKey});
                            return;
                        }
                        showTrackInfo(item, ItemResult.empty(), null);
                        break;
                    } else {
                        // Files and assets read tags instead, and the tags fill artist, album and
                        // year through InfoListener.
                        pendingItem = item;
                        final InfoListener listener =
                                new InfoListener() {
                                    @Override
                                    public void onInfo(TrackInfo tags) {
                                        showTrackInfo(item, ItemResult.empty(), tags);
                                    }
                                };
                        if (item.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                            metadataTask = assetTask;
                            try {
                                String filePath = item.uri;
                                // Asset paths are relative to the playlist folder when it is set.
                                // Example: folder "music" and uri "a.mp3" open "music/a.mp3".
                                String packageDir = currentPlaylist != null ? currentPlaylist.folder : null;
                                if (packageDir != null && !"".equals(packageDir)) {
                                    filePath = packageDir + "/" + filePath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showTrackInfo(item, ItemResult.empty(), null);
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
                } else if (handler != null) {
                    // With no item to look up, the work goes to the error runnable instead of a
                    // lookup.
                    handler.post(new Audioplayer_1581484384_edd4c1e880_ErrorRunnable(this));
                }
                break;
        }
    }

    /**
     * Runs once per id until removeDialog is called. The info dialog keeps its inflated view in
     * trackInfoView for onPrepareDialog and onSaveInstanceState, and closing it by either route
     * clears trackInfoShowing. Cancelling the progress dialog cancels the lookup and removes the
     * dialog, so the next request builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        trackInfoShowing = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        trackInfoShowing = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Nothing is cleared if no task is running, for example when the lookup
                        // has already finished.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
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
     * Play hands our playlist to the service and starts it at the playlist's current index, or 0
     * without a playlist. Pause and stop act on whatever the service is playing. Previous and next
     * go through the service only while it holds our playlist; otherwise they move our own current
     * index and redraw the list. Shuffle toggles between its two modes, and repeat cycles OFF to
     * ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, index 0 is sent, and setPlaylist above received null.
                    int trackIndex = (currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the player is busy elsewhere, the list selection moves without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so the toggle turns it off.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The item id carries the playlist position and the group id carries the action, as built in
     * onCreateItemContextMenu; an id of -1 goes to the superclass. Track info stores the item and
     * opens the progress dialog, whose preparation starts the lookup. The three sound actions
     * become requestAndSetAudio codes 1 to 3, going through the write-settings screen first when
     * that permission is missing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == CONTEXT_TRACK_INFO_GROUP) {
            if (currentPlaylist != null) {
                AudioItem selectedItem = currentPlaylist.getItem(position);
                if (selectedItem != null) {
                    pendingItem = selectedItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }
        // Set when the selected action should be reported for analytics.
        boolean logEvent = false;
        // Groups not handled below return the superclass result before the logging step.
        switch (groupId) {
            case CONTEXT_RINGTONE_GROUP:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestAndSetAudio(1, position);
                    } else {
                        requestWriteSettingsAndSet(1, position);
                    }
                }
                break;
            case CONTEXT_NOTIFICATION_GROUP:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestAndSetAudio(2, position);
                    } else {
                        requestWriteSettingsAndSet(2, position);
                    }
                }
                break;
            case CONTEXT_ALARM_GROUP:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestAndSetAudio(3, position);
                    } else {
                        requestWriteSettingsAndSet(3, position);
                    }
                }
                break;
            case CONTEXT_SHARE_GROUP:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (currentPlaylist != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(position);
                        if (selectedItem != null) {
                            String shareText = buildNowPlayingText(selectedItem);
                            // An empty share text is replaced by one naming the app.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppColors.getName(this, appColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download and play. It builds a PLAY intent for this track and playlist, attaches a
            // PendingIntent that reloads the playlist file, and wraps the PLAY intent as a
            // PendingIntent handed to the cache service with the download. Each PendingIntent gets
            // its own request code from RequestCodes.next(), so the two do not overwrite each
            // other.
            case CONTEXT_AUDIO_DOWNLOAD_GROUP:
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlist = currentPlaylist;
                        String trackName = selectedItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1581484384_edd4c1e880_PlaylistManager.getActionPrefix());
                        // The title extra is added only when the track has a non-empty title.
                        if (trackName != null && !trackName.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", trackName);
                        }
                        Intent playlistIntent = Audioplayer_1581484384_edd4c1e880_PlaylistManager.createLoadIntent(this, "Audioplayer_1581484384_edd4c1e880_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), playlistIntent, 0));
                        PendingIntent playItemIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playItemIntent != null) {
                            // A bound cache service is called directly. Otherwise an explicit
                            // DOWNLOAD intent starts the service with the same URI and autoplay
                            // data.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, playItemIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", playItemIntent);
                                startService(intent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Caching only, with no autoplay. The same bound-or-intent choice applies, and live
            // streams and items that are not downloadable are skipped.
            case CONTEXT_CACHE_DOWNLOAD_GROUP:
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadWithDefaults(selectedItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it, nothing happens.
            case CONTEXT_CACHE_CANCEL_GROUP:
                if (currentPlaylist != null && audioCacheService != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            case CONTEXT_PLAY_GROUP:
            case CONTEXT_PLAY_TRACK_GROUP:
                playTrack(position);
                logEvent = true;
                break;
            // Pause and stop act only when this row is the current track of the playlist the
            // service is playing.
            case CONTEXT_PAUSE_GROUP:
                if (audioService != null && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case CONTEXT_STOP_GROUP:
                if (audioService != null && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the current track of the playing playlist, it seeks to 0 and zeroes the saved
            // progress. For any other track only the saved progress is zeroed, which needs the
            // cache service. The list is redrawn only when something changed.
            case CONTEXT_RESET_POSITION_GROUP:
                if (audioService != null && currentPlaylist != null) {
                    boolean changed = false;
                    if (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound service, or through an explicit DELETE
            // intent when the service is not bound.
            case CONTEXT_CACHE_DELETE_GROUP:
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCached(selectedItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Only download-and-play and play set logEvent.
        if (logEvent) {
            getEventName();
            getActivityTitleForAnalytics();
        }
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * -1 means no swatch. The controls background changes only for a real color, while the text
     * color is always passed to applyColors.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The pause button shows only when asked and the service is playing our playlist; otherwise
     * the play button shows. Exactly one of the two is visible.
     */
    private void updatePlayPauseVisibility(boolean visible) {
        visible = visible && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inflates the controls, wires the buttons, sets up the list, and restores saved state and the
     * launching intent's autoplay track, then obtains the playlist. If the manager is already
     * loading or expanding, it only records whether the playlist is expandable and shows the
     * spinner during an expansion, since the result will arrive by broadcast. Otherwise an
     * expandable playlist is requested by load, while a fixed playlist is built directly from the
     * resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onStart, which registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1581484384_edd4c1e880_activity_title);

        ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
        if (playerControls != null) {
            playerControls.setLayoutResource(R.layout.music_controls);
            // With the id set to View.NO_ID, the inflated controls keep their own root id.
            playerControls.setInflatedId(View.NO_ID);
            View inflatedControls = playerControls.inflate();
            if (inflatedControls == null) {
                playerControls.setVisibility(View.GONE);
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appColor == -1) {
            appColor = AppColors.resolve(this);
        }

        // Get saved instance state data.
        boolean saveInstance = false;
        if (savedInstanceState != null) {
            // A restored pendingItem sets saveInstance, which later asks for the playlist with a
            // zero max age.
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                saveInstance = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;

        if (!Audioplayer_1581484384_edd4c1e880_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1581484384_edd4c1e880_track_types,
                    R.array.Audioplayer_1581484384_edd4c1e880_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Example: track info was showing before recreation, so the load uses a max age of
                // 0; a fresh start uses one day.
                requestPlaylistLoad((saveInstance || trackInfoShowing ? 0 : DateUtils.DAY_IN_MILLIS));
            } else {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays, with the modes taken from preferences.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Audioplayer_1581484384_edd4c1e880/playlist_6";
                builder = builder
                        .fromResources(this,
                                R.array.Audioplayer_1581484384_edd4c1e880_track_files,
                                R.array.Audioplayer_1581484384_edd4c1e880_track_titles,
                                R.array.Audioplayer_1581484384_edd4c1e880_track_descriptions,
                                R.array.Audioplayer_1581484384_edd4c1e880_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClassName = getClass().getName();
                Playlist playlist = builder.build();
                currentPlaylist = playlist;
                refreshPlaylistView();
            }
        } else {
            // After recreation, the saved flags already hold these values, so they are computed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1581484384_edd4c1e880_track_types,
                        R.array.Audioplayer_1581484384_edd4c1e880_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audioplayer_1581484384_edd4c1e880_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The position of the list will be restored in refreshPlaylistView().
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adsLayout);

        // The current rotation is kept in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Applied with -1 so the toolbar theme's text color is used until onToolbarSwatchReady
        // supplies another color.
        applyColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Keeps or removes the share and refresh items according to their flags. A spinner
        // requested before the menu existed starts here, now that refreshItem is set.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Items that set isOK are consumed here. Shuffle items, and repeat items chosen without a
     * playlist, fall through to the superclass after acting or doing nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean isOK = false;
        switch (itemId) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                isOK = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isOK = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isOK = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isOK = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isOK = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                isOK = true;
                break;
            case R.id.share:
                // Prefers the service's now-playing text, plus the address of a URL track. Without
                // a track in the service, it builds the text from our playlist's current item.
                // With neither, it names the app.
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String currentTrack = audioService.getNowPlayingText();
                    if (currentTrack != null && currentTrack.length() > 0 && !currentTrack.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, currentTrack);
                    }
                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isUrl()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + trackItem.uri;
                    }
                } else {
                    if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                        AudioItem trackItem = currentPlaylist.getCurrentItem();
                        // buildNowPlayingText accepts a null item.
                        shareText = buildNowPlayingText(trackItem);
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppColors.getName(this, appColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                isOK = true;
                break;
        }
        return (isOK ? true : super.onOptionsItemSelected(item));
    }

    /**
     * Checks the submenu items that match the current shuffle and repeat modes, read from
     * preferences first.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleParent = menu.findItem(R.id.shuffle_mode);
        if (shuffleParent != null) {
            SubMenu shuffleMenu = shuffleParent.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode savedMode = getShuffleMode();
                int selectedId = (savedMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem selectedItem = shuffleMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatParent = menu.findItem(R.id.repeat_mode);
        if (repeatParent != null) {
            SubMenu repeatMenu = repeatParent.getSubMenu();
            if (repeatMenu != null) {
                final Playlist.RepeatMode savedMode = getRepeatMode();
                // OFF, or any mode not listed in the switch, checks the repeat-off item.
                int selectedId = R.id.repeat_mode_off;
                switch (savedMode) {
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem selectedItem = repeatMenu.findItem(selectedId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Builds the context menu launched for the given playlist item.
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each action is added with the track's position as its item id, so onContextItemSelected
        // can find the track. The ringtone action is offered only where isCellular holds, matching
        // the check in setAsRingtoneOrSound. Nothing is added for an invalid position.
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_TRACK_INFO_GROUP, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isCellular()) {
                menu.add(CONTEXT_RINGTONE_GROUP, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_NOTIFICATION_GROUP, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_ALARM_GROUP, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE_GROUP, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Request code 50 comes from requestWriteSettingsAndSet. If the write-settings permission is
     * now granted and a request is pending, it resumes with requestAndSetAudio, which may still
     * ask for storage permission; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                        requestAndSetAudio(pendingRequestType, pendingTrackIndex);
                    }
                } else {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the sound types sent by requestAndSetAudio. A grant sets the
     * pending track as that sound, while a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending fields are cleared after every request code, including codes passed to the
        // superclass.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }
}
