/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and drives playback through
 * a bound AudioService, with a bound AudioCacheService for downloads and cached files. onStart
 * binds both services and registers local broadcast receivers. The playlist is built at once from
 * resource arrays or, when it is expandable, loaded or expanded by the PlaylistManager service,
 * whose broadcasts install it, hand it to the audio service and redraw the list. Button clicks,
 * context menu groups and options items become intents started on the services, while service
 * broadcasts and a one-second progress runnable keep the seek bar, times, title and play/pause
 * buttons current. Shuffle and repeat modes are kept on the local playlist, the service's playlist
 * and SharedPreferences. Setting a track as a ringtone, notification or alarm goes through a
 * settings-write step and a storage-permission step, with the request held in pendingRequestCode
 * and pendingTrackIndex between them.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * The activity is its own click listener for the control buttons and the adapter's item click and
 * context menu listener, so row taps arrive in onItemClick and row menus in
 * onCreateItemContextMenu. Most methods run on the UI thread, except CacheSyncTask.doInBackground,
 * which reads these fields from a worker thread.
 */
public class Audioplayer_1581484383_42d753fe51
extends AndromoActivity
implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * One checker for all instances, created in the static block; isParentReachable asks it with
     * the "material" key.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker;
    /**
     * Last background colour reported by onToolbarSwatchReady; it paints the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, even when the title view is missing. It is saved in the
     * instance state, and several places compare it with the no_track string to decide whether a
     * real title is showing.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can outlive
     * an onStop unbind. Binding is asynchronous, so nearly every use checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between a completed cache service connection and onStop or a disconnect; onStart binds
     * again only while this is false.
     */
    private boolean cacheServiceBound;
    /**
     * Null until the cache connection completes. Several menu actions fall back to starting
     * AudioCacheService with an intent while it is null.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new task is made on every cache service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog each time that dialog
     * is shown.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState stores it and onPrepareDialog
     * scrolls back to it after the description is set; a new result resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * These strings fill the track info dialog sections; a null or empty value hides its heading,
     * rule and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 is up. It is kept across
     * recreation, so onCreate treats the info as pending and dialog 3 can restart the fetch.
     */
    AudioItem gettingTrackInfo;
    /**
     * Holds whichever metadata task is running (stream, asset or file); it is cancelled when the
     * progress dialog is cancelled or the activity is destroyed.
     */
    BlinkTask trackInfoTask;
    /**
     * Uri of the last live stream whose metadata fetch reported an error. While an item's uri
     * equals it, isNewHtml is false and dialog 3 shows empty info without fetching again. It is
     * saved in the instance state.
     */
    volatile String lastBad7Html;
    /**
     * True when the track arrays have to be expanded by the PlaylistManager. The playlist is then
     * loaded in onCreate, re-read in onRestart and saved in onStop, and the refresh action is
     * offered.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, the next service connection or adapter refresh plays track 0; both places clear
     * it once handled.
     */
    private boolean restoreTrackPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action, or null when needRefreshAction is false or the menu has not been built
     * yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a spinner was asked for before the refresh item existed; onCreateOptionsMenu then
     * shows it. It is saved as StartProgressWhenActionReady.
     */
    private boolean refreshSpinning;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is up; OK and cancel on that dialog clear it.
     */
    boolean showingTrackInfo;
    /**
     * Playlist shown by this screen. It may be a different object from the service's playlist, so
     * the two are compared with isSameAs, not by reference.
     */
    private Playlist playlist;
    private CacheLoadTask cacheObserver;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not resolved yet; onCreate fills it from AppColors.resolve, and the share text uses
     * it for the fallback name.
     */
    int appColor = -1;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and track index kept while a permission
     * dialog or the settings screen is open; -1 in both means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused after that.
     */
    private Toast toast = null;
    /**
     * Tints for enabled and idle controls. Both start at the same value until applyThemeColors
     * replaces them.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBinding stops onStart from issuing a second bindService while one is still in flight;
     * onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These flags gate the context menu entries and whether share is an always-visible action bar
     * item.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;
    /**
     * Phase of the blink: true means the next tick shows the current time label.
     */
    private boolean titleBlinkOn = false;
    /**
     * Bound to the looper of the thread that creates the activity; metadata callbacks use it to
     * post dialog changes.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1. It is played once both the service
     * and the playlist are ready and then reset to -1, so the track plays at most once.
     */
    private int autoPlayTrack = -1;
    /**
     * Connection for AudioService. On connect it reconciles the local playlist with the service's
     * playlist and starts any pending auto-play or restore.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service. A null result skips the playlist work
            // below, while refreshControls still runs.
            Audioplayer_1581484383_42d753fe51.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1581484383_42d753fe51.this.serviceBound = true;
            // Controls are refreshed before the playlist reconciliation, so the seek bar first
            // shows the service's own track.
            Audioplayer_1581484383_42d753fe51.this.refreshControls();
            // A service paused on this playlist starts the time label blinking as soon as the
            // screen reconnects.
            if (Audioplayer_1581484383_42d753fe51.this.audioService != null && Audioplayer_1581484383_42d753fe51.this.isPlayingThisPlaylist()
                    && Audioplayer_1581484383_42d753fe51.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1581484383_42d753fe51.this.blinkCurrentTime();
            }
            // Nothing to reconcile until onCreate or a PlaylistManager broadcast has set the local
            // playlist.
            if (Audioplayer_1581484383_42d753fe51.this.playlist != null && Audioplayer_1581484383_42d753fe51.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1581484383_42d753fe51.this.audioService.getPlaylist();
                // If the service already holds a non-empty playlist, the screen adopts that object
                // only when it is the same playlist, which keeps the service's index and state; an
                // unrelated playlist is left playing untouched. A missing or empty service
                // playlist is replaced by the local one.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1581484383_42d753fe51.this.playlist.isSameAs(servicePlaylist)) {
                        // From here on both sides share one Playlist object, so index and mode
                        // changes on either side are seen by the other. The service's
                        // startPosition is zeroed and auto resume turned off with the hand-over.
                        Audioplayer_1581484383_42d753fe51.this.playlist = servicePlaylist;
                        Audioplayer_1581484383_42d753fe51.this.audioService.startPosition = 0;
                        Audioplayer_1581484383_42d753fe51.this.audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) Audioplayer_1581484383_42d753fe51.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Fresh or empty service: it receives the local playlist, with start position
                    // 0 and auto resume off.
                    Audioplayer_1581484383_42d753fe51.this.audioService.setPlaylist(Audioplayer_1581484383_42d753fe51.this.playlist);
                    Audioplayer_1581484383_42d753fe51.this.audioService.startPosition = 0;
                    Audioplayer_1581484383_42d753fe51.this.audioService.setAutoResume(false);
                }
                // An AutoPlayTrack request takes precedence over a pending restore. Both flags are
                // cleared, so a later reconnect does not play again.
                if (Audioplayer_1581484383_42d753fe51.this.autoPlayTrack >= 0) {
                    Audioplayer_1581484383_42d753fe51.this.playTrack(Audioplayer_1581484383_42d753fe51.this.autoPlayTrack);
                    Audioplayer_1581484383_42d753fe51.this.autoPlayTrack = -1;
                    Audioplayer_1581484383_42d753fe51.this.restoreTrackPending = false;
                } else if (Audioplayer_1581484383_42d753fe51.this.restoreTrackPending) {
                    // Restore starts from the first track, index 0.
                    Audioplayer_1581484383_42d753fe51.this.playTrack(0);
                    Audioplayer_1581484383_42d753fe51.this.restoreTrackPending = false;
                }
            }
            // Redraws the shuffle and repeat icons from the saved modes now that the service is
            // connected.
            Audioplayer_1581484383_42d753fe51.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1581484383_42d753fe51.this.serviceBound = false;
        }
    };
    /**
     * Connection for AudioCacheService. On connect it points the service at the shared cache file,
     * merges this screen's file into it and starts a CacheSyncTask.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audioplayer_1581484383_42d753fe51.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1581484383_42d753fe51.this.cacheServiceBound = true;
            // The file is switched and this screen's cache file merged before the sync task is
            // created, so the task is started only after both calls return.
            Audioplayer_1581484383_42d753fe51.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1581484383_42d753fe51.this.audioCacheService.mergeAndDelete("Audioplayer_1581484383_42d753fe51_cache.dat");
            // A new task for each connection. player is set before execute, because doInBackground
            // reads every field through it.
            Audioplayer_1581484383_42d753fe51.this.cacheSyncTask = Audioplayer_1581484383_42d753fe51.this.new CacheSyncTask();
            Audioplayer_1581484383_42d753fe51.this.cacheSyncTask.player = Audioplayer_1581484383_42d753fe51.this;
            Audioplayer_1581484383_42d753fe51.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flags are reset here; onStop unbinds only while cacheServiceBound is true.
            Audioplayer_1581484383_42d753fe51.this.cacheServiceBound = false;
            Audioplayer_1581484383_42d753fe51.this.cacheObserver = null;
        }
    };
    // Toggles the current time label on and off while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // INVISIBLE rather than GONE: the label keeps its space, so the row
            // does not shift while it blinks.
            if (Audioplayer_1581484383_42d753fe51.this.currentTimeView != null) {
                TextView view;
                int visibility;
                if (Audioplayer_1581484383_42d753fe51.this.titleBlinkOn) {
                    view = Audioplayer_1581484383_42d753fe51.this.currentTimeView;
                    visibility = View.VISIBLE;
                } else {
                    view = Audioplayer_1581484383_42d753fe51.this.currentTimeView;
                    visibility = View.INVISIBLE;
                }
                view.setVisibility(visibility);
                // The phase flips after each tick. Starting from false, the first tick hides the
                // label and the second shows it again.
                Audioplayer_1581484383_42d753fe51.this.titleBlinkOn = !Audioplayer_1581484383_42d753fe51.this.titleBlinkOn;
            }
        }
    });
    /**
     * Updates the seek bar and time label once a second. It reposts itself only while the service
     * reports isPlaying, so a pause or stop ends the loop without an explicit removal.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1581484383_42d753fe51.this.audioService != null) {
                if (Audioplayer_1581484383_42d753fe51.this.seekBar != null) {
                    int position = Audioplayer_1581484383_42d753fe51.this.audioService.getCurrentPosition();
                    // -1 means the service has no position; the label then reads 0:00.
                    if (position != -1) {
                        Audioplayer_1581484383_42d753fe51.this.seekBar.setProgress(position);
                        Audioplayer_1581484383_42d753fe51.this.setCurrentTime(Audioplayer_1581484383_42d753fe51.formatTime(position));
                    } else {
                        // SeekBar clamps the -1 into its range, so the bar rests at 0.
                        Audioplayer_1581484383_42d753fe51.this.seekBar.setProgress(position);
                        Audioplayer_1581484383_42d753fe51.this.setCurrentTime("0:00");
                    }
                    // postDelayed on the seek bar runs the next tick on the UI thread, about 1000
                    // ms later.
                    if (Audioplayer_1581484383_42d753fe51.this.audioService.isPlaying()) {
                        Audioplayer_1581484383_42d753fe51.this.seekBar.postDelayed(Audioplayer_1581484383_42d753fe51.this.progressUpdater,
                                1000L);
                    }
                }
            }
        }
    };

    static {
        parentChecker = new AndromoActivity.ParentReachabilityChecker();
    }

    /**
     * Builds the share text for an item, wrapped in the listening_to string. The title is followed
     * by details in brackets: artist, album and year joined by ", ", leaving out the empty ones.
     * URL items then get a space and the uri appended. An item with no title falls back to its
     * uri, and a null item gives an empty argument.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            // An empty title skips the details entirely and uses only the uri.
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
                // With only album "B" and year "1999" it gives "Song (B, 1999)", and with only the
                // year it gives "Song (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // For a URL item titled "Song", the text becomes "Song " followed by the uri.
                // Without a title, only the uri is used.
                text = item.isUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                // A title that is null or empty falls back to a non-empty uri; if both are
                // missing, text stays "".
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The result is never empty, because the listening_to format text wraps even an empty
        // argument.
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of setting a sound. The pending pair is stored first, because the rationale
     * dialog and onRequestPermissionsResult read it later. With storage write already granted, the
     * action runs at once and the pair is cleared. Otherwise a rationale dialog is shown if
     * Android asks for one, or the permission is requested directly under the same code.
     */
    private void requestWriteAccess(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Any result but PERMISSION_GRANTED means WRITE_EXTERNAL_STORAGE is not granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Android asks for a rationale after an earlier denial. OK then requests the
            // permission; cancel or back clears the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Any button other than negative and positive, or
                        // cancelling, drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audioplayer_1581484383_42d753fe51.this.pendingRequestCode = -1;
                                Audioplayer_1581484383_42d753fe51.this.pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The stored code doubles as the permission request code, so
                                // onRequestPermissionsResult maps 1, 2 and 3 back to ringtone,
                                // notification and alarm.
                                ActivityCompat.requestPermissions(Audioplayer_1581484383_42d753fe51.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Audioplayer_1581484383_42d753fe51.this.pendingRequestCode);
                                return;
                            }
                            default: {
                                Audioplayer_1581484383_42d753fe51.this.pendingRequestCode = -1;
                                Audioplayer_1581484383_42d753fe51.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1581484383_42d753fe51.this.pendingRequestCode = -1;
                        Audioplayer_1581484383_42d753fe51.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale is needed: the request goes straight to the system dialog, and the pair
            // stays pending until the result callback clears it.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Permission is already held. Codes 1, 2 and 3 map to TYPE_RINGTONE, TYPE_NOTIFICATION and
        // TYPE_ALARM; any other code does nothing but still clears the pending pair.
        switch (requestCode) {
            case 1: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist JSON, giving a maximum age in
     * milliseconds. The outcome comes back through PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the not-loaded case falls back to expanding.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1581484383_42d753fe51_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484383_42d753fe51_playlist.json");
        // onCreate passes 0 when track info is showing or pending and otherwise 86400000 ms, which
        // is 24 hours; onRestart passes 86400000.
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Task and item are cleared first, so a later cancel or save does not act on a finished fetch.
     * The dialog swap is posted through the handler and runs after the current callback returns.
     */
    private void showTrackInfo(final AudioItem item, final ItemResult result) {
        this.trackInfoTask = null;
        this.gettingTrackInfo = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {

                @Override
                public final void run() {
                    // Progress dialog 3 is removed, not just dismissed, so the next showDialog(3)
                    // builds it fresh and its prepare step starts a new fetch.
                    Audioplayer_1581484383_42d753fe51.this.removeDialog(3);
                    Audioplayer_1581484383_42d753fe51.this.fillTrackInfo(item, result);
                    // A new result always opens at the top; only a recreated activity restores a
                    // saved offset.
                    Audioplayer_1581484383_42d753fe51.this.trackInfoScrollY = 0;
                    Audioplayer_1581484383_42d753fe51.this.showingTrackInfo = true;
                    Audioplayer_1581484383_42d753fe51.this.showDialog(2);
                    Audioplayer_1581484383_42d753fe51.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the track info fields from a stream metadata result. Only a result other than
     * ItemResult.empty(), compared by reference, adds the song title and the server section.
     * Artist, album and year are always cleared, so this dialog shows at most the title, server
     * and description sections.
     */
    private void fillTrackInfo(AudioItem item, ItemResult result) {
        String shoutcastText;
        // A null result or the shared empty result leaves just the item title and no server text.
        if (result != null && result != ItemResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Station" with song title "Tune" gives "Station", two line
            // separators, then "Tune". An empty song title keeps only "Station".
            this.trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            // Five lines: online when status is non-zero and offline at 0, then current and unique
            // listeners, peak, maximum and bitrate, joined by the platform line separator.
            shoutcastText = new StringBuilder()
                    .append(this.getString(result.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    result.currentListeners, result.uniqueListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    result.peakListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    result.maxListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                    result.bitrate)).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The description comes from the item itself, whatever the fetch result.
        this.trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL and any unlisted mode reset the icon and use the inactive tint. SHUFFLE keeps the
     * current icon and takes the active tint. PorterDuff SRC_IN replaces the icon's colour with
     * the tint and keeps its alpha.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveColor;
                    break;
                }
                case SHUFFLE: {
                    color = this.activeColor;
                    break;
                }
                default: {
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, reshuffling on
     * SHUFFLE, then redraws the icon, saves the mode under PLAYLIST_MODE and toasts a non-empty
     * message. Menu items pass null and so show no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service playlist is reshuffled only when its order differs from the local one.
            // When both names point to one object, the local shuffle has already changed it,
            // hasSameOrder is true, and it is not shuffled a second time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously on the calling thread, so the mode is on disk before
                // the toast shows.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive tint. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both in the active tint. Any other value falls back to the
     * plain icon in the inactive tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (repeatMode) {
                case OFF: {
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveColor;
                    break;
                }
                case ONE_TRACK: {
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeColor;
                    break;
                }
                case ALL_TRACKS: {
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The final setColorFilter below replaces this filter with the active tint.
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = this.activeColor;
                    break;
                }
                default: {
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service is told first, so a track that ends right now already follows the new mode. The
     * local playlist copy, the icon and the REPEAT_MODE preference follow.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = this.getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE. Back or a touch outside goes to the cancel listener
     * instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while playing this screen's playlist. Otherwise play shows, so
        // exactly one of the two is visible.
        boolean showPause = playing && this.isPlayingThisPlaylist();
        // Button references are looked up on first use and cached; onCreate may already have set
        // them.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty. Otherwise the file
     * is checked at the path the cache service builds for that name.
     */
    private boolean cachedFileExists(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri that differs from lastBad7Html; a null uri counts as not new, so no
     * fetch starts for it.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(this.lastBad7Html);
    }

    private static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Used when Settings.System.canWrite is false. The pending pair is stored, and OK opens the
     * system write-settings screen for this package with request code 50. onActivityResult then
     * continues with requestWriteAccess if the grant was given.
     */
    private void requestSettingsAccess(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    default: {
                        Audioplayer_1581484383_42d753fe51.this.pendingRequestCode = -1;
                        Audioplayer_1581484383_42d753fe51.this.pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audioplayer_1581484383_42d753fe51.this.pendingRequestCode = -1;
                        Audioplayer_1581484383_42d753fe51.this.pendingTrackIndex = -1;
                        return;
                    }
                    // The positive button falls through to start the settings screen. Every
                    // other code returns after clearing the pending request.
                    case DialogInterface.BUTTON_POSITIVE:
                }
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                // The package: uri opens the settings page of this app rather than the full list
                // of apps.
                intent.setData(Uri.parse("package:com.ixlerel.dev6716.app167948"));
                // Request code 50 is the only code onActivityResult acts on.
                Audioplayer_1581484383_42d753fe51.this.startActivityForResult(intent, 50);
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1581484383_42d753fe51.this.pendingRequestCode = -1;
                Audioplayer_1581484383_42d753fe51.this.pendingTrackIndex = -1;
            }
        });
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // The callers have already stored newPlaylist in this.playlist, so the matches test below
        // compares the service playlist with the new one.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // If the service playlist does not match, the current track is carried over only
                // when the service playlist isSameAs the new one; a service playing an unrelated
                // playlist is left alone and gets nothing.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is trusted only if its item equals the
                    // service's current item; otherwise the item is looked up in the new playlist,
                    // first by item and then by uri. Example: the service plays the item at index
                    // 4 while its playlist index reads 2, so the new playlist's position of that
                    // item is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new playlist's index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new playlist, so the list can
                // mark the playing row.
                newPlaylist.state = this.audioService.getState();
            }
            // Also reached when the service has no playlist at all, so a fresh service receives
            // the new one.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is reused, so quick toggles replace its text instead of queueing new toasts. It is
     * LENGTH_SHORT.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with empty text; later calls only change the text, so repeated toggles
            // reuse the toast already on screen.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * -1 means no colour is given: the toolbar theme's text colour is used if the theme attribute
     * resolves, otherwise activeColor keeps its previous value. The inactive tint is derived from
     * the active colour by ThemeUtils when the theme resolves, and equals it otherwise. The
     * transport buttons, title and times take the active colour.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRes));
                this.activeColor = color;
            }
        } else {
            this.activeColor = color;
        }
        // Shuffle and repeat are tinted inactive here; updateShuffleIndicator and
        // updateRepeatIndicator set their real state later.
        this.inactiveColor = this.activeColor;
        int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            this.inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeRes), this.activeColor);
        }
        ImageView playView = (ImageView) this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) this.findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.activeColor);
        }
        TextView currentView = (TextView) this.findViewById(R.id.time_current);
        if (currentView != null) {
            currentView.setTextColor(this.activeColor);
        }
        ImageView prevView = (ImageView) this.findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) this.findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalView = (TextView) this.findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(this.activeColor);
        }
    }

    /**
     * The checks run in order: storage mounted, playlist present, valid index, not a live stream,
     * and telephony for ringtones (type 1). The first one that fails shows a long toast
     * (LENGTH_LONG). SetRingtoneService does the work and reports back through local broadcasts.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        // Storage is checked first, so a missing card reports that even when no playlist exists.
        if (Audioplayer_1581484383_42d753fe51.hasExternalStorage()) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
                if (item != null) {
                    // A live stream has no file that could become a sound; the toast names the
                    // requested type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService receives the item, the playlist folder and the
                    // RingtoneManager type. Success and errors come back as RINGTONE_SET and ERROR
                    // broadcasts to SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the total time view up on first use and does nothing if the layout has none.
     */
    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Selects and plays a track through the service. The local index is set even when nothing can
     * play. Playback needs an adapter item at that index and a connected service. The playlist is
     * handed over with start position 0 and auto resume off, then the PLAY action is started with
     * the index. Starting it, not just binding, keeps the service alive after this screen unbinds.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        // An index outside the adapter returns null from getItem, and nothing is sent to the
        // service.
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", index);
            this.startService(intent);
            // The title view is dropped, so the next setTrackTitle looks it up again and
            // refreshControls sets a fresh title.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // onServiceConnected refreshes the controls when the bind completes, so the
                // method returns here.
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.refreshControls();
        }
    }

    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, for example "Invalid type: 7", so callers must pass TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int nameRes;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE: {
                    nameRes = R.string.ringtone;
                    break;
                }
                case RingtoneManager.TYPE_NOTIFICATION: {
                    nameRes = R.string.notification_sound;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
                }
            }
        } else {
            nameRes = R.string.alarm_sound;
        }
        return this.getString(nameRes);
    }

    /**
     * statusText is stored before the view lookup, so the text survives in the instance state even
     * when the view does not exist yet.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist under this screen's name with automatic source, the current modes and this
     * class as owner. That playlist is set as the PlaylistManager's current one, and the manager
     * is asked to fill it from the four resource arrays and save it. The spinner shows until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audioplayer_1581484383_42d753fe51_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1581484383_42d753fe51/playlist_0";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        // The manager's current playlist is set before the EXPAND request is started.
        Audioplayer_1581484383_42d753fe51_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1581484383_42d753fe51_track_files);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1581484383_42d753fe51_track_titles);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1581484383_42d753fe51_track_descriptions);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1581484383_42d753fe51_track_types);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484383_42d753fe51_playlist.json");
        // SAVE_AFTER_EXPANDING asks the manager to write the expanded list to the same JSON file
        // that loadPlaylist reads.
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // Shown only if the refresh item already exists; otherwise refreshSpinning defers it to
        // onCreateOptionsMenu.
        this.showRefreshSpinner();
    }

    /**
     * The adapter is created on the first call and given the new playlist after that, and the list
     * then scrolls to the saved row. An auto-play or pending restore plays only when the service
     * is stopped, or paused on a different playlist. Playback or a pause on another list, and a
     * pause on this same list, are left alone.
     */
    private void refreshAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            // The activity is passed as context, item click listener and context menu listener,
            // and the per-screen row layout is used.
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist,
                    R.layout.audio_list_row_audioplayer_1581484383_42d753fe51));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListIndex();
        if (this.playlist != null && this.audioService != null) {
            // The auto-play index is consumed even when the service state blocks playing it.
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // Returns early without touching the flag, because no restore is pending.
                if (!this.restoreTrackPending) {
                    return;
                }
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }
            this.restoreTrackPending = false;
        }
    }

    /**
     * Uses a fixed file name not tied to this class, which holds the PLAYLIST_MODE and REPEAT_MODE
     * keys.
     */
    private SharedPreferences getAudioPreferences() {
        return this.getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order: the saved preference, then the local playlist's mode, then the service's mode, then
     * OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * An unset key yields OFF. A stored string that is not a RepeatMode name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = this.getAudioPreferences();
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * An unset key yields SEQUENTIAL. A stored string that is not a ShuffleMode name makes valueOf
     * throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences preferences = this.getAudioPreferences();
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * getPreferences uses a file private to this activity class, so each player screen keeps its
     * own scroll row. The default is row 0.
     */
    private void restoreListIndex() {
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first completely visible row, together with the playlist's state name and current
     * index, in the activity-private preferences.
     */
    private void saveListIndex() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 comes back when no row is fully visible, for example on an empty list, and is
            // stored as row 0.
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        // state.name() stores the enum constant's name, for example "Paused".
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Looks the seek bar up on first use, zeroes it and sets the label to 0:00.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * False while unbound or without a local playlist. isSameAs compares the playlists' identity
     * rather than the objects.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so true is
     * returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts the current-time blink; stopped by startTitleBlink.
     */
    private void blinkCurrentTime() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }

    /**
     * Compares with the value of Environment.MEDIA_MOUNTED. Read-only, removed or shared storage
     * fails the test.
     */
    private static boolean hasExternalStorage() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Without a menu item yet, the request is stored in refreshSpinning for onCreateOptionsMenu.
     * With an item, its action view is replaced by a ProgressBar and the flag is cleared, since
     * the spinner is now showing.
     */
    private void showRefreshSpinner() {
        boolean spinnerPending;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, new android.widget.ProgressBar(this));
            spinnerPending = false;
        } else {
            spinnerPending = true;
        }
        this.refreshSpinning = spinnerPending;
    }

    /**
     * Puts the plain refresh icon back and clears any deferred request.
     */
    private void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, null);
        }
        this.refreshSpinning = false;
    }

    /**
     * Controls are live only while the service plays this screen's playlist. The seek bar's
     * maximum becomes the track duration in milliseconds, the title comes from the service unless
     * a real title already shows, position and total time are filled in, and the one-second
     * updater starts if playing. Otherwise everything resets to 0:00, the title reads no_track and
     * the list is redrawn.
     */
    private void refreshControls() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when no title view is cached yet, none was ever
                    // set, or it still reads no_track, so an error or stream text set by a
                    // broadcast is kept.
                    if (this.trackTitleView == null || this.statusText == null
                            || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    String positionText;
                    // -1 from the service means no position yet; bar and label show 0.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    this.setCurrentTime(positionText);
                    int duration = this.audioService.getDuration();
                    this.setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        // The first update comes one second later; the updater then keeps itself
                        // going.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Set on every refresh. fromUser filters out the setProgress calls made by this
                // class, so only a user drag seeks.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // If this playlist is no longer the one playing, the drag only moves the
                        // label.
                        if (fromUser && Audioplayer_1581484383_42d753fe51.this.audioService != null) {
                            if (Audioplayer_1581484383_42d753fe51.this.isPlayingThisPlaylist()) {
                                Audioplayer_1581484383_42d753fe51.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1581484383_42d753fe51.this.setCurrentTime(Audioplayer_1581484383_42d753fe51.formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {}
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            // Idle state: the bar is disabled, so it cannot be dragged while another playlist or
            // nothing is playing.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTime("0:00");
            this.setTotalTime("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            // Stops any blink and shows the time label.
            this.startTitleBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                // Every row is rebound so the list shows the idle state.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The manager's current playlist is set to this screen's playlist before SAVE starts;
     * PLAYLIST_SAVED is not acted on by the receiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1581484383_42d753fe51_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484383_42d753fe51_playlist.json");
        // The manager saves its current playlist, so this must point at ours before the intent
        // goes out.
        Audioplayer_1581484383_42d753fe51_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Both icons take the saved or fallback modes from getShuffleMode and getRepeatMode.
     */
    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Stops the blink and leaves the time label visible; it does nothing until currentTimeView has
     * been looked up.
     */
    private void startTitleBlink() {
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A negative index, for example -1 from a row without a position, is ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        this.playTrack(index);
        Audioplayer_1581484383_42d753fe51.getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * The group id carries the action and the item id carries the track index;
     * onContextItemSelected switches on the group and reads the index back from getItemId. Track
     * info (group 6) is added only for an existing item, and the ringtone entry also needs
     * telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                // Group 6 opens progress dialog 3, which starts the metadata fetch.
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Devices reporting PHONE_TYPE_NONE get no ringtone entry; setAsSound rejects that
            // case again.
            if (this.showRingtoneMenu && this.hasTelephony()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationMenu) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmMenu) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareMenu) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity title is the analytics title; several actions call this and discard the result.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1581484383_42d753fe51_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Only request code 50, from requestSettingsAccess, is acted on. The grant is read from
     * canWriteSettings, not from resultCode. If it is now present and a request is pending, the
     * storage permission step runs next. If it is still missing, the pending pair is dropped.
     * Every code then goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            default: {
                break;
            }
            case 50: {
                if (this.canWriteSettings()) {
                    if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                        this.requestWriteAccess(this.pendingRequestCode, this.pendingTrackIndex);
                        break;
                    }
                    break;
                }
                // The grant was refused, so the chain ends without a toast.
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A null view is ignored. Unknown ids fall through without effect.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play: {
                    // Play and the other service actions do nothing until the service is
                    // connected.
                    if (this.audioService == null) break;
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Play hands the local playlist over, replacing whatever the service was
                    // playing, and starts at the local current index, or 0 without a playlist.
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    Audioplayer_1581484383_42d753fe51.getEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                }
                case R.id.pause: {
                    if (this.audioService == null) break;
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    break;
                }
                case R.id.stop: {
                    if (this.audioService == null) break;
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                case R.id.prev: {
                    // Previous and next go to the service only while it plays this playlist.
                    // Otherwise they only move the local index and redraw the list, without
                    // starting playback.
                    if (this.isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    if (this.playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Moves the local selection; no sound starts.
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter == null) break;
                    adapter.notifyDataSetChanged();
                    break;
                }
                case R.id.next: {
                    if (this.isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    if (this.playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter == null) break;
                    adapter.notifyDataSetChanged();
                    break;
                }
                case R.id.indicator_shuffle: {
                    // Toggles between the two modes, with a confirming toast.
                    if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                        break;
                    }
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    break;
                }
                case R.id.indicator_repeat: {
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, toasting each new mode.
                    switch (this.getRepeatMode()) {
                        case OFF: {
                            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * getItemId holds the track index from onCreateItemContextMenu, and -1 goes to super. Groups 1
     * to 3 need write-settings first, through requestSettingsAccess, then storage, through
     * requestWriteAccess. Every group handled here returns true, including when its flag is off
     * and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item without a track index is passed to super.
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 1: {
                    // The write-settings check comes before the storage permission, because
                    // setting a ringtone writes a system setting.
                    if (this.showRingtoneMenu) {
                        if (this.canWriteSettings()) {
                            this.requestWriteAccess(1, itemId);
                            break;
                        }
                        this.requestSettingsAccess(1, itemId);
                    }
                    break;
                }
                case 2: {
                    if (this.showNotificationMenu) {
                        if (this.canWriteSettings()) {
                            this.requestWriteAccess(2, itemId);
                            break;
                        }
                        this.requestSettingsAccess(2, itemId);
                    }
                    break;
                }
                case 3: {
                    if (this.showAlarmMenu) {
                        if (this.canWriteSettings()) {
                            this.requestWriteAccess(3, itemId);
                            break;
                        }
                        this.requestSettingsAccess(3, itemId);
                    }
                    break;
                }
                case 4: {
                    if (this.showShareMenu) {
                        // Share sends plain text through ACTION_SEND with the item's listening
                        // text, or with the app name if that text is empty.
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null) {
                                String text = this.buildListeningText(audioItem);
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, AppColors.getName(this, this.appColor)) : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist == null) break;
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem == null) break;
                    // The item is stored before showDialog(3), because onPrepareDialog reads it to
                    // start the fetch.
                    this.gettingTrackInfo = audioItem;
                    this.showDialog(3);
                    break;
                }
                // Download, then play. The cache service gets a PendingIntent for AudioService's
                // PLAY action carrying the track index, playlist id, manager prefix, title and a
                // nested PendingIntent that reloads this screen's playlist, so finishing the
                // download can start this track. Live streams and items that cannot be downloaded
                // are skipped.
                case 11: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own RequestCodes request code.
                            // PendingIntents with equal intents and equal request codes would
                            // otherwise be treated as one and replace each other.
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = this.playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1581484383_42d753fe51_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", title);
                            }
                            // The nested load intent takes its own request code from
                            // RequestCodes.next(), so it is not merged with the play
                            // PendingIntent.
                            Intent loadIntent = Audioplayer_1581484383_42d753fe51_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1581484383_42d753fe51_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            // A null PendingIntent ends in the unable-to-start toast instead of a
                            // download.
                            if (playPendingIntent != null) {
                                // A bound cache service is called directly. Otherwise the DOWNLOAD
                                // action is started as a service intent carrying the same uri,
                                // autoplay true and the play intent.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    this.startService(downloadIntent);
                                }
                                Audioplayer_1581484383_42d753fe51.getEventName();
                                this.getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Download only: same checks as group 11, with autoplay false when the service is
                // unbound and the service's default options when it is bound.
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (this.audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                                break;
                            }
                            this.audioCacheService.downloadWithDefaults(audioItem.uri);
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; unbound, the request is dropped.
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the track, the same as a row tap.
                case 14:
                case 15: {
                    this.playTrack(itemId);
                    Audioplayer_1581484383_42d753fe51.getEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                }
                // Pause, and stop in group 17, act only when the chosen row is the current track
                // of the playlist the service is playing.
                case 16: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                // Rewind. If the item is current in the service, it seeks to 0 and clears the
                // cache's saved progress for it; otherwise only the saved progress is cleared,
                // which needs the bound cache service. The list is redrawn only if one of these
                // ran.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file, directly when bound or through a DELETE service intent
                // otherwise.
                case 19: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (this.audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                this.startService(deleteIntent);
                                break;
                            }
                            this.audioCacheService.deleteCached(audioItem.uri);
                        }
                    }
                    break;
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Inflates the control bar stub, wires the buttons, sets up the list and restores track-info
     * and menu state from the bundle. It then obtains the playlist: while the PlaylistManager is
     * busy the receiver will supply it, an expandable playlist is loaded, and a plain one is built
     * from the resource arrays and shown at once. Binding the services is left to onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1581484383_42d753fe51_activity_title);
        // The controls are a ViewStub inflated with the music_controls layout; a failed inflate
        // hides the stub.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID: the inflated layout keeps the id of its own root.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The list is assumed to exist in audio_main; later code calls it without a null check.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolved once; a value restored before this point is kept.
        if (this.appColor == -1) {
            this.appColor = AppColors.resolve(this);
        }
        boolean trackInfoPending;
        // A bundle means recreation: dialog, title and menu state come back from the keys written
        // in onSaveInstanceState.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBad7Html = bundle.getString("LastBad7Html");
            this.gettingTrackInfo = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // An interrupted fetch also counts as pending, so the playlist load below asks for age
            // 0.
            if (this.gettingTrackInfo != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            // A spinner that was pending or showing before recreation is requested again once the
            // menu exists.
            this.refreshSpinning = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no auto-play.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.restoreTrackPending = false;
        // When the manager is not loading or expanding, this instance sends its own request or
        // builds the list itself. Otherwise no new request goes out and the receiver picks the
        // playlist up from the manager's broadcast.
        if (!Audioplayer_1581484383_42d753fe51_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1581484383_42d753fe51_track_types, R.array.Audioplayer_1581484383_42d753fe51_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                // 0 while track info is showing or pending, otherwise 86400000 ms (24 hours).
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A plain playlist is built from the four resource arrays with the saved modes,
                // and shown at once without the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1581484383_42d753fe51/playlist_0";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audioplayer_1581484383_42d753fe51_track_files, R.array.Audioplayer_1581484383_42d753fe51_track_titles, R.array.Audioplayer_1581484383_42d753fe51_track_descriptions, R.array.Audioplayer_1581484383_42d753fe51_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = this.getRepeatMode();
                resourceExpander.ownerClassName = this.getClass().getName();
                this.playlist = resourceExpander.build();
                this.refreshAdapter();
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the restored bundle
            // values stand.
            if (bundle == null) {
                this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1581484383_42d753fe51_track_types, R.array.Audioplayer_1581484383_42d753fe51_track_files);
            }
            // Shows the spinner while an expansion from before is still running.
            if (Audioplayer_1581484383_42d753fe51_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }
        // With STREAM_MUSIC the volume keys change the playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // Rotation is captured once per creation.
        Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // The theme colours are used until onToolbarSwatchReady supplies real ones.
        this.applyThemeColors(-1);
    }

    /**
     * Dialog 2 is the track info dialog, and both OK and cancel clear showingTrackInfo. Dialog 3
     * falls through to an indeterminate progress dialog whose cancel stops the metadata task.
     * Managed dialogs are built once and reused, so content that changes per show is set in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 2: {
                // Inflated without a parent; the view is kept so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audioplayer_1581484383_42d753fe51.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1581484383_42d753fe51.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3:
        }
        // Reached only for id 3; any other id returned from super above.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                // Cancelling stops the running task and removes the dialog, so the next request
                // rebuilds it.
                if (Audioplayer_1581484383_42d753fe51.this.trackInfoTask != null) {
                    Audioplayer_1581484383_42d753fe51.this.trackInfoTask.cancel(true);
                    Audioplayer_1581484383_42d753fe51.this.trackInfoTask = null;
                    Audioplayer_1581484383_42d753fe51.this.gettingTrackInfo = null;
                    Audioplayer_1581484383_42d753fe51.this.removeDialog(3);
                }
            }
        });
        return progressDialog;
    }

    /**
     * Share becomes an always-shown action with the share icon, or is removed when showShareAction
     * is off. Refresh stays only when needRefreshAction is set, and a spinner asked for earlier is
     * applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // showShareAction starts true and is not changed in this class.
        if (this.showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Without the refresh action, refreshMenuItem is null, so showRefreshSpinner only stores
        // its flag.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels an in-flight metadata fetch. The audioService reference is dropped; the binding
     * itself was released in onStop.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfo = null;
        // After this, playback calls on this instance see no service.
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Items report handled except the shuffle items, which return false so
     * super.onOptionsItemSelected also sees them, and the repeat items when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            // goto_current_track only shows the no-current-track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll row is saved before expanding, so refreshAdapter scrolls back to it
                // when the new list arrives.
                this.saveListIndex();
                this.expandPlaylist();
                Audioplayer_1581484383_42d753fe51.getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat choices from the menu need a playlist and show no toast.
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.share: {
                String shareText = "";
                // The share text is built from the service's now-playing text plus the item's URL
                // when a track is loaded. Otherwise it comes from the local current item, and with
                // neither it names the app.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    // Example: now-playing "Song" on a URL item gives the listening text, a space
                    // and the uri.
                    if (currentItem != null && currentItem.isUrl()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.buildListeningText(this.playlist.getCurrentItem());
                }
                // An empty text falls back to the app name from the resolved app colour.
                String text = shareText.length() == 0
                        ? this.getString(R.string.listening_to, AppColors.getName(this, this.appColor)) : shareText;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            // Shuffle from the menu saves the mode with no toast.
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // An unhandled item goes to super.
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The scroll row is saved each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListIndex();
        this.retainingInstance = false;
    }

    /**
     * For dialog 2 the fields are copied into the dialog's sections. For dialog 3 the fetch
     * starts: live streams use MetadataFetchTask unless their uri failed last time, in which case
     * empty info shows; assets read tags through an AssetFileDescriptor relative to the playlist
     * folder; anything else goes to FileMetadataTask with the uri.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or null title shows the track_has_no_title text.
                    titleView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // An empty section hides its heading, rule and text, so the dialog
                // only shows the fields that have values.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, when the ScrollView knows
                        // its content height.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1581484383_42d753fe51.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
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
                return;
            }
        } else if (id == 3) {
            // Read into a final local so the callbacks below keep the item after gettingTrackInfo
            // is cleared.
            final AudioItem item = this.gettingTrackInfo;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A uri that failed last time skips the network and opens the dialog with
                    // empty server info.
                    if (this.isNewHtml(item.uri)) {
                        this.gettingTrackInfo = item;
                        MetadataFetchTask.ResultListener callback = new MetadataFetchTask.ResultListener() {

                            @Override
                            public final void onError(String message, int code) {
                                // Only live streams record the failing uri, so the next request
                                // for the same stream skips the fetch.
                                if (item.type.isLiveStream()) {
                                    Audioplayer_1581484383_42d753fe51.this.lastBad7Html = item.uri;
                                }
                            }

                            @Override
                            public final void onResult(ItemResult result) {
                                Audioplayer_1581484383_42d753fe51.this.showTrackInfo(item, result);
                            }
                        };
                        // The task is stored before execute, so a cancel of the progress dialog
                        // can stop it.
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        this.trackInfoTask = fetchTask;
                        fetchTask.execute(new String[]{item.uri});
                        return;
                    }
                    this.showTrackInfo(item, ItemResult.empty());
                    return;
                }
                this.gettingTrackInfo = item;
                // Asset and file tags arrive as TrackInfo; artist, album and year fill their own
                // sections while the server and description sections stay empty.
                InfoListener callback = new InfoListener() {

                    @Override
                    public final void onInfo(TrackInfo metadata) {
                        Audioplayer_1581484383_42d753fe51.this.showingTrackInfo = true;
                        Audioplayer_1581484383_42d753fe51.this.trackInfoTitle = metadata.title;
                        Audioplayer_1581484383_42d753fe51.this.trackInfoAlbum = metadata.album;
                        Audioplayer_1581484383_42d753fe51.this.trackInfoArtist = metadata.artist;
                        Audioplayer_1581484383_42d753fe51.this.trackInfoYear = metadata.year;
                        Audioplayer_1581484383_42d753fe51.this.trackInfoShoutcast = "";
                        Audioplayer_1581484383_42d753fe51.this.trackInfoDescription = "";
                        Audioplayer_1581484383_42d753fe51.this.trackInfoScrollY = 0;
                        Audioplayer_1581484383_42d753fe51.this.gettingTrackInfo = null;
                        Audioplayer_1581484383_42d753fe51.this.removeDialog(3);
                        Audioplayer_1581484383_42d753fe51.this.showDialog(2);
                    }
                };
                // Assets open through the AssetManager; other items go to the file task with the
                // raw uri.
                if (item.isAsset()) {
                    AssetMetadataTask assetMetadataTask = new AssetMetadataTask(callback);
                    this.trackInfoTask = assetMetadataTask;
                    try {
                        String uri = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a null or
                        // empty folder leaves "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // openFd throws IOException for an asset that is missing or stored
                        // compressed.
                        assetMetadataTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // On failure the dialog still opens, posted through the handler, with the
                        // item's title and description and no tags.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.gettingTrackInfo = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    Audioplayer_1581484383_42d753fe51.this.removeDialog(3);
                                    Audioplayer_1581484383_42d753fe51.this.showTrackInfo(item, ItemResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Non-asset items pass their uri to FileMetadataTask.
                FileMetadataTask fileMetadataTask = new FileMetadataTask(callback);
                this.trackInfoTask = fileMetadataTask;
                fileMetadataTask.execute(new String[]{item.uri});
                return;
            }
            // Without an item, the progress dialog is dropped and the error toast shows.
            if (this.handler != null) {
                this.handler.post(new Audioplayer_1581484383_42d753fe51_ErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu item that matches the current shuffle and repeat modes before the menu
     * shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // SEQUENTIAL checks shuffle_mode_off; any other mode checks shuffle_mode_on.
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                // OFF and any unlisted mode check repeat_mode_off.
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from requestWriteAccess. A granted first result runs setAsSound on the
     * stored track, and an empty result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 3: {
                // pendingTrackIndex is still set here, since it is cleared only after the switch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
        }
        // The pair is cleared for every code, including those passed to super, so a pending
        // set-sound request ends here.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only for expandable playlists: an EXPANDED status expands again and a SAVED status loads
     * with a 24-hour age limit. Other statuses leave the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1581484383_42d753fe51_PlaylistManager.readStatus(this);
            // The status is read from what the PlaylistManager last recorded.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that a configuration change is keeping objects, then defers to super.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state that onCreate reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The in-flight item is saved so the progress dialog and the fetch can resume after
        // recreation.
        if (this.gettingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        bundle.putString("LastBad7Html", this.lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise no key is
        // written and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        // The deferred or showing spinner is stored under the StartProgressWhenActionReady key.
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService with its START action and AudioCacheService, registers three local
     * receivers (each only if not already registered), then refreshes the controls with whatever
     * service reference is held. onServiceConnected refreshes again when the bind completes.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE creates the service if it is not running, and the binding flag prevents
        // a second bind before the first completes.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound by class only, with no action.
        if (!this.cacheServiceBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // A receiver is registered only if it is null, and onStop unregisters and nulls it, so
        // start and stop stay paired.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.ERROR");
            // The filters list DEFAULT; a broadcast with no categories still matches, since only
            // the intent's own categories must appear in the filter.
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // This runs before the bind completes, so a reference left from the last session may be
        // used.
        this.refreshControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync task, unbinds both services, unregisters the receivers, drops cached views and hides
     * the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is busy, so this save does not overlap its own write to the
        // same file.
        if (this.playlistIsExpandable && !Audioplayer_1581484383_42d753fe51_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Flags are reset so the next onStart binds again; audioService keeps its old reference
        // until onDestroy.
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.audioCacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped, so the next lookups after a restart find the current views.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears refreshSpinning, so a spinner is not restored after a stop.
        this.hideRefreshSpinner();
    }

    /**
     * A background of -1 leaves the bar colour unchanged; the foreground goes to applyThemeColors,
     * where -1 falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // The music controls root is looked up by id as a LinearLayout.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * audio_main is the layout set as the content view.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts, registered in onStart.
     */
    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * On LOADED or EXPANDED it takes the manager's current playlist, reapplies the saved modes,
     * syncs it with the service and redraws the list and icons. LOADED also saves the playlist and
     * refreshes the controls. NOT_LOADED falls back to expanding from resources. EXPANDED and an
     * ERROR_EXPANDING status hide the spinner.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The service gets the new playlist a second time only if this stays true.
            boolean handOverToService = true;
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it compares against the old local
                // playlist. No hand-over happens when the service is unbound or plays an unrelated
                // playlist; a service with no playlist does get it.
                if (Audioplayer_1581484383_42d753fe51.this.audioService == null || Audioplayer_1581484383_42d753fe51.this.audioService.getPlaylist() != null
                        && !Audioplayer_1581484383_42d753fe51.this.audioService.getPlaylist().isSameAs(Audioplayer_1581484383_42d753fe51.this.playlist)) {
                    handOverToService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1581484383_42d753fe51.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1581484383_42d753fe51.this.getShuffleMode();
                // The manager keeps the loaded playlist in a static slot; null skips the whole
                // update.
                Playlist loadedPlaylist = Audioplayer_1581484383_42d753fe51_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1581484383_42d753fe51.this.playlist = loadedPlaylist;
                    Audioplayer_1581484383_42d753fe51.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1581484383_42d753fe51.this.playlist.shuffleMode = shuffleMode;
                    // Syncing first moves the service's current track into the new playlist before
                    // the adapter shows it.
                    Audioplayer_1581484383_42d753fe51.this.syncServicePlaylist(Audioplayer_1581484383_42d753fe51.this.playlist);
                    Audioplayer_1581484383_42d753fe51.this.refreshAdapter();
                    Audioplayer_1581484383_42d753fe51.this.updateModeIndicators();
                    // The loaded list is saved back so the stored file matches it.
                    Audioplayer_1581484383_42d753fe51.this.savePlaylist();
                    // handOverToService is false whenever audioService is null, so this call
                    // cannot dereference null.
                    if (handOverToService) {
                        Audioplayer_1581484383_42d753fe51.this.audioService.setPlaylist(Audioplayer_1581484383_42d753fe51.this.playlist);
                        Audioplayer_1581484383_42d753fe51.this.audioService.startPosition = 0;
                    }
                    Audioplayer_1581484383_42d753fe51.this.refreshControls();
                    if (Audioplayer_1581484383_42d753fe51.this.audioService != null && Audioplayer_1581484383_42d753fe51.this.isPlayingThisPlaylist()
                            && Audioplayer_1581484383_42d753fe51.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1581484383_42d753fe51.this.blinkCurrentTime();
                    }
                }
                return;
            }
            // A missing or stale saved playlist is rebuilt from the resource arrays.
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1581484383_42d753fe51.this.expandPlaylist();
                return;
            }
            // Same handling as LOADED, without saving or refreshing the controls.
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audioplayer_1581484383_42d753fe51.this.audioService == null || Audioplayer_1581484383_42d753fe51.this.audioService.getPlaylist() != null
                        && !Audioplayer_1581484383_42d753fe51.this.audioService.getPlaylist().isSameAs(Audioplayer_1581484383_42d753fe51.this.playlist)) {
                    handOverToService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1581484383_42d753fe51.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1581484383_42d753fe51.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1581484383_42d753fe51_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1581484383_42d753fe51.this.playlist = expandedPlaylist;
                    Audioplayer_1581484383_42d753fe51.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1581484383_42d753fe51.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1581484383_42d753fe51.this.syncServicePlaylist(Audioplayer_1581484383_42d753fe51.this.playlist);
                    Audioplayer_1581484383_42d753fe51.this.refreshAdapter();
                    Audioplayer_1581484383_42d753fe51.this.updateModeIndicators();
                    if (handOverToService) {
                        Audioplayer_1581484383_42d753fe51.this.audioService.setPlaylist(Audioplayer_1581484383_42d753fe51.this.playlist);
                        Audioplayer_1581484383_42d753fe51.this.audioService.startPosition = 0;
                    }
                }
                // Hidden even when the manager had no playlist to return.
                Audioplayer_1581484383_42d753fe51.this.hideRefreshSpinner();
                return;
            }
            // PLAYLIST_SAVED needs no action. For ERROR the STATUS extra is parsed, and only
            // ERROR_EXPANDING hides the spinner.
            if (!"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_42d753fe51.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // A status name that is not a PlaylistStatus constant makes valueOf throw
                    // IllegalArgumentException.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            Audioplayer_1581484383_42d753fe51.this.hideRefreshSpinner();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from AudioService broadcasts while the service plays this screen's
     * playlist.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist are ignored, so this screen keeps its idle state.
            if (!Audioplayer_1581484383_42d753fe51.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                // A missing STATE extra passes null to valueOf, which throws NullPointerException.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Audioplayer_1581484383_42d753fe51.this.audioService != null) {
                            Audioplayer_1581484383_42d753fe51.this.setTrackTitle(Audioplayer_1581484383_42d753fe51.this.audioService.getNowPlayingText());
                        }
                        // Preparing already shows pause, so a second tap during buffering pauses
                        // rather than starting again.
                        Audioplayer_1581484383_42d753fe51.this.updatePlayPauseButtons(true);
                        Audioplayer_1581484383_42d753fe51.this.startTitleBlink();
                        if (Audioplayer_1581484383_42d753fe51.this.seekBar != null) {
                            Audioplayer_1581484383_42d753fe51.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1581484383_42d753fe51.this.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        // Stopped resets the bar to 0 and shows play.
                        Audioplayer_1581484383_42d753fe51.this.resetProgress();
                        Audioplayer_1581484383_42d753fe51.this.updatePlayPauseButtons(false);
                        Audioplayer_1581484383_42d753fe51.this.startTitleBlink();
                        // A real title is cleared to "" on stop; the no_track text stays.
                        if (Audioplayer_1581484383_42d753fe51.this.statusText != null
                                && !Audioplayer_1581484383_42d753fe51.this.statusText.equals(Audioplayer_1581484383_42d753fe51.this.getString(R.string.no_track))) {
                            Audioplayer_1581484383_42d753fe51.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // Playing refreshes everything, which also starts the one-second progress
                        // loop.
                        Audioplayer_1581484383_42d753fe51.this.refreshControls();
                        Audioplayer_1581484383_42d753fe51.this.updatePlayPauseButtons(true);
                        Audioplayer_1581484383_42d753fe51.this.startTitleBlink();
                        break;
                    }
                    case Paused: {
                        // Paused shows play and blinks the frozen time.
                        Audioplayer_1581484383_42d753fe51.this.updatePlayPauseButtons(false);
                        Audioplayer_1581484383_42d753fe51.this.blinkCurrentTime();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change redraws all rows, so the playing marker moves.
                RecyclerView.Adapter adapter = Audioplayer_1581484383_42d753fe51.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Moves bar and label to the reported position in milliseconds; 0 when the extra is
            // missing.
            if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1581484383_42d753fe51.this.seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    Audioplayer_1581484383_42d753fe51.this.seekBar.setProgress(position);
                    Audioplayer_1581484383_42d753fe51.this.setCurrentTime(Audioplayer_1581484383_42d753fe51.formatTime(position));
                }
                return;
            }
            // Sets the title from the service's now-playing text.
            if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty text arriving while the service is
                // stopped and a real title shows becomes "", so a stopped player does not show a
                // stale title.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Audioplayer_1581484383_42d753fe51.this.audioService != null
                            && Audioplayer_1581484383_42d753fe51.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1581484383_42d753fe51.this.statusText != null
                            && !Audioplayer_1581484383_42d753fe51.this.statusText.equals(Audioplayer_1581484383_42d753fe51.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audioplayer_1581484383_42d753fe51.this.getString(R.string.no_track);
                }
                Audioplayer_1581484383_42d753fe51.this.setTrackTitle(nowPlaying);
                return;
            }
            // Only ERROR acts here, showing its message in the title line.
            if (!"com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1581484383_42d753fe51.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache service's per-item states in line with the playlist and the player.
    final class CacheSyncTask
    extends AsyncTask<Object, Object, Boolean> {
        /**
         * The activity whose fields the task reads and writes; set before execute.
         */
        Audioplayer_1581484383_42d753fe51 player;

        /**
         * Runs on a worker thread and reads the activity's fields directly. For each item the
         * cache knows, the downloaded flag is matched against the file on disk with caching on.
         * When the player is connected, queued items may start downloading and play states follow
         * the service. Returns whether any cache entry changed.
         */
        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist currentPlaylist = this.player.playlist;
            boolean changed = false;
            // Without a playlist or a bound cache service nothing runs and false is returned.
            if (currentPlaylist != null && this.player.audioCacheService != null) {
                boolean cachingEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (this.player.audioService != null) {
                    // Decides whether the service's current item can match an item of this
                    // playlist.
                    boolean samePlaylist = this.player.playlist.isSameAs(this.player.audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.player.playlist.size();
                    changed = false;
                    // isCancelled is checked each round, so the cancel in onStop ends the loop
                    // early.
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.player.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            // Items unknown to the cache skip the file checks but can still
                            // receive a play state below.
                            if (this.player.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.player.audioCacheService.getCacheItem(uri);
                                // A downloaded flag stays only if caching is on and the file
                                // exists; otherwise it is cleared.
                                if (cacheItem.downloaded) {
                                    if (!(cachingEnabled && this.player.cachedFileExists(cacheItem.fileName))) {
                                        this.player.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && this.player.cachedFileExists(cacheItem.fileName)) {
                                        this.player.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.player.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, QUEUED items that can be downloaded and
                                // are not live streams are downloaded with the service's default
                                // options.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        this.player.audioCacheService.downloadWithDefaults(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrent)) {
                                    // Example: an item left STREAMING from an earlier session
                                    // while the service now plays another track becomes STOPPED.
                                    this.player.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item gets STREAMING while streaming, PLAYING while
                            // playing from a file, and PAUSED while paused.
                            if (samePlaylist && isCurrent) {
                                AudioCacheService audioCacheService;
                                CacheItem.CacheState newState;
                                if (this.player.audioService.isPlaying()) {
                                    if (this.player.audioService.isStreaming()) {
                                        audioCacheService = this.player.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        audioCacheService = this.player.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused: the item's state is left as it
                                    // is.
                                    if (!this.player.audioService.isPaused()) {
                                        continue;
                                    }
                                    audioCacheService = this.player.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                audioCacheService.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run; play states are not
                    // touched.
                    int count = this.player.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.player.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (this.player.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.player.audioCacheService.getCacheItem(uri);
                                // A downloaded flag whose file is present with caching on is
                                // already correct, and the item is skipped.
                                if (cacheItem.downloaded) {
                                    if (cachingEnabled && this.player.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.player.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && this.player.cachedFileExists(cacheItem.fileName)) {
                                        this.player.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.player.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.player.playlist != null) {
                AudioCacheService audioCacheService = this.player.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only when the task was not cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!this.isCancelled() && result && this.player.recyclerView != null) {
                RecyclerView.Adapter adapter = this.player.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
