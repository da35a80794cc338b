/*
 * Drives an audio playlist screen: it builds or loads a Playlist, lists it in a RecyclerView, and
 * sends play, pause, stop, seek and track-change commands to a bound AudioService as
 * started-service intents. onStart binds AudioService and AudioCacheService and registers three
 * local broadcast receivers, and onStop undoes each of these, so the service fields and receivers
 * are live only between those two calls. Broadcasts from the audio service drive the seek bar, the
 * play/pause buttons, the title and a blinking time readout. Broadcasts from the playlist manager
 * swap in a newly loaded or expanded playlist and reconcile it with the one the service holds.
 * Context-menu actions cover track-info dialogs filled by background metadata tasks, setting
 * system sounds after permission checks, sharing, and cache downloads, while shuffle and repeat
 * modes persist in SharedPreferences.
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
 * The activity is its own click listener for the transport buttons and indicators, and the list
 * adapter calls back into it for row taps and for building each row's context menu.
 */
public class Audioplayer_1581484384_d8e7ed5239 extends AndromoActivity implements
        View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {

    /**
     * Dialog ids for the managed-dialog API: showDialog and removeDialog take them, and
     * onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Context-menu group ids. Each item's id is the list index of the row and its group is one of
     * these, which is how onContextItemSelected knows both the action and the track.
     * onCreateItemContextMenu adds the track-info, sound and share groups; the other groups are
     * still handled in onContextItemSelected when a menu item carries them.
     */
    private static final int GROUP_ID_SET_AS_RINGTONE = 1;
    private static final int GROUP_ID_SET_AS_NOTIFICATION = 2;
    private static final int GROUP_ID_SET_AS_ALARM_SOUND = 3;
    private static final int GROUP_ID_SHARE = 4;
    private static final int GROUP_ID_TRACK_INFO = 6;
    private static final int GROUP_ID_PLAY_CACHED = 11;
    private static final int GROUP_ID_DOWNLOAD = 12;
    private static final int GROUP_ID_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_ID_PLAY_STREAM = 14;
    private static final int GROUP_ID_PLAY_FILE = 15;
    private static final int GROUP_ID_PAUSE = 16;
    private static final int GROUP_ID_STOP = 17;
    private static final int GROUP_ID_RESET_PROGRESS = 18;
    private static final int GROUP_ID_DELETE_CACHED_TRACK = 19;

    private static boolean flagEnabled = true;

    /**
     * One static checker shared by every instance; isParentReachable asks it about the "material"
     * parent.
     */
    private static AndromoActivity.ParentReachabilityChecker parentReachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

    int appColor = -1;
    /**
     * Holds a sound request across permission dialogs and the write-settings screen. pendingType
     * uses 1 for ringtone, 2 for notification and 3 for alarm, and pendingIndex is the list index;
     * -1 in both means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. It is saved in
     * instance state and compared with the no_track string to decide whether a title may be
     * overwritten.
     */
    private String statusText;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
     * playlist is expandable, and it survives recreation through the saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the service are available; refreshList
     * or onServiceConnected consumes it and clears it.
     */
    private boolean pendingAutoPlay;
    /**
     * Set when a refresh spinner was requested before the options menu existed, so
     * onCreateOptionsMenu can start it once refreshItem is found; saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean retainingInstance;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheLoadTask cacheLoadTask;
    private CacheUpdateTask cacheUpdateTask;
    private Playlist playlist;
    /**
     * Background metadata fetch started by onPrepareDialog; it is cancelled when the progress
     * dialog is cancelled or the activity is destroyed, and showTrackInfo nulls it when a result
     * arrives.
     */
    BlinkTask metadataTask;
    AudioItem gettingTrackInfo;
    /**
     * Text and scroll offset of the track-info dialog. They are written by showTrackInfo, read by
     * onPrepareDialog, and saved and restored so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Compared against a live stream's URI in isNewTrackInfo to decide whether stream metadata is
     * fetched again; it is volatile and survives recreation through the saved state.
     */
    volatile String lastBad7Html;
    /**
     * True while the track-info dialog should be filled; onPrepareDialog skips filling when it is
     * false, and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * Root of the inflated track-info layout, kept so onPrepareDialog and onSaveInstanceState can
     * reach its child views after onCreateDialog has run.
     */
    private View trackInfoView;
    private LocalBroadcastManager broadcastManager;
    private Toast toast;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1. It is consumed once,
     * by refreshList or onServiceConnected, and then reset to -1.
     */
    private int autoPlayTrack;
    /**
     * Switches for the context-menu and share-action entries; the constructor sets all of them to
     * true and no shown code changes them.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareContextEnabled;
    private boolean shareActionEnabled;
    private int toolbarColor;
    /**
     * Tints for the player controls: activeColor for the transport buttons, the time text and any
     * enabled mode indicator, inactiveColor for indicators that are off. applyToolbarColors
     * recomputes both from the toolbar theme.
     */
    private int activeColor;
    private int inactiveColor;
    /**
     * Refresh menu item, or null when the menu has not been created yet or the refresh action is
     * removed; the spinner helpers check it before use.
     */
    private MenuItem refreshItem;
    /**
     * serviceBound is true between onServiceConnected and unbind or disconnect. bindPending keeps
     * onStart from issuing a second bindService while one is already requested.
     */
    private boolean serviceBound;
    private boolean bindPending;
    private int lastRotation;
    private boolean blinkVisible;
    private boolean cacheBound;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; background
     * metadata callbacks use it to reach the UI.
     */
    private final Handler handler;
    private BlinkController blinkController;

    /**
     * Self-rescheduling updater that moves the seek bar and the current-time label once a second
     * while the service is playing. It stops rescheduling as soon as isPlaying returns false or
     * either reference is gone.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null || seekBar == null) return;
            // A position of -1 means the service has none; the label then shows "0:00" instead of
            // a formatted time.
            int position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setTimeCurrent(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setTimeCurrent("0:00");
            }
            if (audioService.isPlaying())
                seekBar.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Connection to AudioService. On connect it aligns this activity's playlist with the one the
     * service holds, refreshes the player UI and runs any pending autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder exposes the service through serviceRef, whose get() can yield null, which
            // is why the steps below test audioService again.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateSeekBar();
            if (audioService != null) {
                // When the service is paused on this screen's playlist, the time readout starts
                // blinking right away, as it would after a pause broadcast.
                if (isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) blinkController.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // Reconciliation: a service with no playlist, or an empty one, takes ours. If it
                // already holds an equivalent list, the activity adopts the service's instance so
                // both share one current index and state, and the adapter is pointed at it. A
                // service playing some other list is left alone.
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSameAs(audioServicePlaylist)) {
                    playlist = audioServicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(audioServicePlaylist);
                }
                // An explicit track from the launching intent wins over pendingAutoPlay, and both
                // requests are cleared so a later reconnect does not restart playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // The indicators are redrawn after binding because getShuffleMode and getRepeatMode
            // may fall back to the service's modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; the audioService reference is kept, so code that
            // tests audioService for null still treats the service as present.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service. On connect it selects the shared cache file, folds this
     * screen's own cache file into it, then starts CacheUpdateTask to reconcile cache entries with
     * the current playlist.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Audioplayer_1581484384_d8e7ed5239_cache.dat");
            cacheUpdateTask = new CacheUpdateTask();
            // The task reads the activity's playlist and service fields from its background thread
            // through this back-reference.
            cacheUpdateTask.activity = Audioplayer_1581484384_d8e7ed5239.this;
            cacheUpdateTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheLoadTask = null;
        }
    };

    /**
     * Sets the same defaults as the field initialisers and creates the Handler, which binds to the
     * constructing thread's Looper.
     */
    public Audioplayer_1581484384_d8e7ed5239() {
        this.appColor = -1;
        this.pendingType = -1;
        this.pendingIndex = -1;
        this.playerType = PlayerType.STREAM;
        this.lastBad7Html = null;
        this.handler = new Handler();
        this.toast = null;
        this.toolbarColor = 0;
        this.activeColor = 0xdfffffff;
        this.inactiveColor = 0xdfffffff;
        this.autoPlayTrack = -1;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareContextEnabled = true;
        this.shareActionEnabled = true;
        this.lastRotation = -1;
        this.serviceBound = false;
        this.bindPending = false;
        this.blinkVisible = false;

        // Blinks the current time while playback is paused.
        this.blinkController = new BlinkController(new Runnable() {
            @Override
            public void run() {
                if (timeCurrentView != null) {
                    if (blinkVisible)
                        timeCurrentView.setVisibility(View.VISIBLE);
                    else
                        timeCurrentView.setVisibility(View.INVISIBLE);
                    // Each tick flips the flag after applying it; blinkVisible starts false, so
                    // the first tick hides the time and the next one shows it again.
                    blinkVisible = !blinkVisible;
                }
            }
        });
    }

    /**
     * Looks up the view lazily and keeps it; onStop does not clear this view, so it stays cached,
     * and a layout without the id makes the call a no-op.
     */
    private void setTimeCurrent(final String time) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);

        if (timeCurrentView != null) timeCurrentView.setText(time);
    }

    private void setTimeTotal(final String time) {
        if (timeTotalView == null) timeTotalView = (TextView) findViewById(R.id.time_total);

        if (timeTotalView != null) timeTotalView.setText(time);
    }

    /**
     * statusText is recorded before the view lookup, so the saved title survives even when the
     * view is missing.
     */
    private void setTrackTitle(final String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null) trackTitleView.setText(trackTitle);
    }

    /**
     * Always yields "audio_event"; the callers throughout this class discard the value.
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1581484384_d8e7ed5239_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachabilityChecker.isReachable(this, "material");
    }

    /**
     * Re-finds the seek bar each call, because onStop nulls it. When this screen's playlist is not
     * the one playing, it disables the bar and resets the buttons, the times, the title and the
     * blinker. Otherwise it sizes the bar to the track duration, fills the times and attaches the
     * seek listener.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return;
        if (audioService == null || !isPlaylistActive()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayButtons(false);
            setTimeCurrent("0:00");
            setTimeTotal("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlinker();
            // The list is repainted so rows drop any playing highlight left over from a list that
            // is no longer active.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // The bar's maximum is the service's duration, so progress is in the same units as
                // getCurrentPosition and can go straight to seekTo.
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only when it is blank or shows no_track. playTrack nulls
                // trackTitleView on purpose to force this branch after a new track starts.
                if (trackTitleView == null || statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                    String artistAndTitle = audioService.getNowPlayingText();
                    setTrackTitle(artistAndTitle);
                }
                String time;
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    time = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);
                    time = "0:00";
                }
                setTimeCurrent(time);
                int total = audioService.getDuration();
                // A duration of -1 means unknown, and the total then shows "0:00" just as an
                // unknown position does.
                if (total != -1) {
                    time = TimeFormatter.format(total);
                } else {
                    time = "0:00";
                }
                setTimeTotal(time);
                // Starts the once-a-second updater; progressRunnable keeps itself going only while
                // playback continues.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressRunnable, 1000);
            } else {
                seekBar.setProgress(0);
            }

            // The fromUser guard keeps setProgress calls made by this class from turning into
            // seeks. The label follows the drag even when this playlist is not the active one, but
            // only an active playlist actually seeks.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService == null) return;
                        if (isPlaylistActive())
                            audioService.seekTo(progress);
                        setTimeCurrent(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            // Button visibility follows the service's real state once the bar is set up.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The flag is ANDed with isPlaylistActive, so a service playing another list still shows the
     * play button here; exactly one of play and pause is visible at a time.
     */
    private void updatePlayButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlaylistActive();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons share one listener, which branches on the button id it receives; a back-press
     * or outside tap goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Flow for type 1, 2 or 3 (ringtone, notification, alarm). With storage permission already
     * granted it calls setAsSound with the matching RingtoneManager type and clears the pending
     * request. Otherwise it requests the permission, first showing a rationale dialog when the
     * platform asks for one, and uses the type as the request code so onRequestPermissionsResult
     * can map the answer back. Example: type 2, index 5, permission granted → setAsSound(5,
     * TYPE_NOTIFICATION).
     */
    private void setSoundWithPermission(final int type, final int index) {
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingType is read when the user answers, not when the dialog
                                // is built; it still holds the type set at the top of this method.
                                ActivityCompat.requestPermissions(Audioplayer_1581484384_d8e7ed5239.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            // Declining, or any other button, drops the pending request so a later
                            // permission result cannot act on it.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                };
                showConfirmDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            switch (type) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // The request is complete, so the pending markers are reset to -1.
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Records the request, then asks the user to open the system write-settings screen for this
     * package with request code 50. onActivityResult resumes from the pending fields when the user
     * returns; declining or cancelling clears them.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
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
                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Asks the playlist manager service to load this screen's saved playlist JSON, passing
     * ageMillis as the maximum age. PlaylistManagerReceiver handles the PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast that follows.
     */
    private void startPlaylistLoad(long ageMillis) {
        // Starts a service to load the playlist
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.action.LOAD",
                null, Audioplayer_1581484384_d8e7ed5239.this,
                Audioplayer_1581484384_d8e7ed5239_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484384_d8e7ed5239_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
        startService(intent);
    }

    /**
     * Handles the transport buttons and the two mode indicators. Playback commands go to the
     * service as started-service intents built from the action names the service itself reports.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService == null) return;
            // Play first hands this screen's playlist to the service, then asks it to play the
            // playlist's current index, or 0 when there is no playlist, with player type 0.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audioplayer_1581484384_d8e7ed5239.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            startService(intent);
            getAnalyticsEvent();
            getActivityTitleForAnalytics();

        } else if (id == R.id.pause) {
            if (audioService == null) return;
            Intent intent = new Intent(audioService.getPauseAction(),
                    null, Audioplayer_1581484384_d8e7ed5239.this, audioService.getClass());
            startService(intent);

        } else if (id == R.id.stop) {
            if (audioService == null) return;
            Intent intent = new Intent(audioService.getStopAction(),
                    null, Audioplayer_1581484384_d8e7ed5239.this, audioService.getClass());
            startService(intent);

        } else if (id == R.id.prev) {
            // When this playlist is playing, the service moves to the previous track. Otherwise
            // only the local cursor moves and the list is repainted, so nothing starts playing.
            // isPlaylistActive already guarantees that audioService is non-null here.
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, Audioplayer_1581484384_d8e7ed5239.this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Next mirrors prev, advancing the local cursor with reason MANUAL when the service is
            // not playing this list.
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, Audioplayer_1581484384_d8e7ed5239.this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between its two modes; any mode other than SEQUENTIAL switches back
            // to SEQUENTIAL.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, and each step shows its own toast.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the player controls into their stub and wires their buttons, sets up the list,
     * restores dialog and title state, then gets a playlist: a background load for expandable
     * playlists, or a synchronous build from resource arrays otherwise.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1581484384_d8e7ed5239_activity_title);
        ViewStub player = (ViewStub) findViewById(R.id.music_controls);
        if (player != null) {
            player.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated layout keeps the id of its own root view.
            player.setInflatedId(View.NO_ID);
            View inflated = player.inflate();
            // When inflation yields nothing, the stub is hidden so it takes no space.
            if (inflated == null) player.setVisibility(View.GONE);
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(Audioplayer_1581484384_d8e7ed5239.this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(Audioplayer_1581484384_d8e7ed5239.this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(Audioplayer_1581484384_d8e7ed5239.this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(Audioplayer_1581484384_d8e7ed5239.this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(Audioplayer_1581484384_d8e7ed5239.this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(Audioplayer_1581484384_d8e7ed5239.this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // which saves layout passes on the frequent notifyDataSetChanged calls.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringState = false;

        // appColor is resolved only once, while it still holds the -1 default; it later supplies
        // the app name in share text.
        if (appColor == -1)
            appColor = AppColors.resolve(this);

        // Restore tracks info dialog if shown.
        if (state != null) {
            // Either a visible track-info dialog or a metadata fetch cut off mid-way counts as
            // restoring state, which below forces a playlist load with a maximum age of 0.
            restoringState = state.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringState;
            lastBad7Html = state.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) state.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) restoringState = true;
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            // The saved title is shown again right away, before the service reconnects.
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default when the intent has no "AutoPlayTrack" extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // pendingAutoPlay starts cleared on every create; only autoPlayTrack can request playback
        // at this point.
        pendingAutoPlay = false;

        // A new load starts only when the playlist manager is not already loading; otherwise the
        // in-flight load's broadcast supplies the playlist.
        if (!Audioplayer_1581484384_d8e7ed5239_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1581484384_d8e7ed5239_track_types,
                    R.array.Audioplayer_1581484384_d8e7ed5239_track_files);
            // Expandable playlists load in the background with a maximum age of 86400000 ms, which
            // is 24 × 60 × 60 × 1000, one day. 0 is passed instead while track info is shown or
            // being restored.
            if (playlistExpandable) {
                needRefreshAction = true;
                long ageMillis = 86400000;
                if (showingTrackInfo || restoringState) ageMillis = 0;
                startPlaylistLoad(ageMillis);
            } else {
                // Fixed playlists are built right here from the file, title, description and type
                // arrays and shown at once, carrying the saved shuffle and repeat modes and this
                // class as owner.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(
                        this);
                expander.name = "Audioplayer_1581484384_d8e7ed5239/playlist_10";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1581484384_d8e7ed5239_track_files,
                        R.array.Audioplayer_1581484384_d8e7ed5239_track_titles,
                        R.array.Audioplayer_1581484384_d8e7ed5239_track_descriptions,
                        R.array.Audioplayer_1581484384_d8e7ed5239_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = this.getRepeatMode();
                resourceExpander.ownerClassName = this.getClass().getName();
                playlist = resourceExpander.build();
                refreshList();
            }
        } else {
            // With a load already running: a fresh start recomputes expandability, while a
            // recreated activity keeps the flags restored from its saved state. The refresh
            // spinner reappears if the manager is expanding.
            if (state == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1581484384_d8e7ed5239_track_types,
                        R.array.Audioplayer_1581484384_d8e7ed5239_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1581484384_d8e7ed5239_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Set the volume keys to control STREAM_MUSIC
        // instead of STREAM_RINGTONE.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);

        // Remember the current screen rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded when the activity is created.
            lastRotation = display.getRotation();
        }

        // -1 means no swatch colour yet, so the control colours come from the toolbar theme;
        // onToolbarSwatchReady calls this again later with real colours.
        applyToolbarColors(-1);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Builds a row's context menu. Every entry uses the row's list index as its item id, which
     * onContextItemSelected reads back. A row with no item gets a generic header and no track-info
     * entry, and the ringtone entry additionally needs hasTelephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, final int listItemIndex) {

        // Only do this if there is a current playlist.
        if (playlist == null || !playlist.isValidIndex(listItemIndex)) return;

        AudioItem item = playlist.getItem(listItemIndex);
        if (item == null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        } else {
            menu.setHeaderTitle(item.title);
            // Add Track Info tag item.
            menu.add(GROUP_ID_TRACK_INFO, listItemIndex, 0, R.string.audio_context_menu_track_info);
        }

        if (ringtoneEnabled && hasTelephony())
            menu.add(
                    GROUP_ID_SET_AS_RINGTONE,
                    listItemIndex,
                    0,
                    R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
            menu.add(
                    GROUP_ID_SET_AS_NOTIFICATION,
                    listItemIndex,
                    0,
                    R.string.audio_context_menu_notification_sound);
        if (alarmEnabled)
            menu.add(
                    GROUP_ID_SET_AS_ALARM_SOUND,
                    listItemIndex,
                    0,
                    R.string.audio_context_menu_alarm_sound);
        if (shareContextEnabled)
            menu.add(
                    GROUP_ID_SHARE,
                    listItemIndex,
                    0,
                    R.string.audio_context_menu_share);
    }

    /**
     * Row taps start the tapped track; negative indices, as an adapter reports for no position,
     * are ignored.
     */
    @Override
    public final void onItemClick(int listIndex) {
        if (listIndex < 0) return;
        playTrack(listIndex);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Managed-dialog factory. TRACK_INFO_DIALOG inflates its layout once and keeps trackInfoView
     * for onPrepareDialog and onSaveInstanceState, and dismissing it by OK or cancel clears
     * showingTrackInfo. GETTING_TRACK_INFO_DIALOG is an indeterminate progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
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
            }
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog aborts the fetch and removes the dialog, so the
                // next request builds a fresh one and onPrepareDialog runs again.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            gettingTrackInfo = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs on every showDialog call, so fetching starts here rather than in onCreateDialog. For
     * TRACK_INFO_DIALOG it fills the fields from the trackInfo strings; for
     * GETTING_TRACK_INFO_DIALOG it starts the background fetch that ends in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        switch (dialogId) {
            case TRACK_INFO_DIALOG: {
                // Each optional section (artist, album, year, stream status, description) is shown
                // only when its text is non-empty, and its heading, divider and text are shown or
                // hidden together.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv;
                    View view, viewl;
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty or missing title falls back to the track_has_no_title string;
                        // the title row itself is never hidden.
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    view = trackInfoView.findViewById(R.id.artist_heading);
                    viewl = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) view.setVisibility(View.VISIBLE);
                        if (viewl != null) viewl.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) view.setVisibility(View.GONE);
                        if (viewl != null) viewl.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.album_heading);
                    viewl = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) view.setVisibility(View.VISIBLE);
                        if (viewl != null) viewl.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) view.setVisibility(View.GONE);
                        if (viewl != null) viewl.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.year_heading);
                    viewl = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) view.setVisibility(View.VISIBLE);
                        if (viewl != null) viewl.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) view.setVisibility(View.GONE);
                        if (viewl != null) viewl.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    viewl = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (view != null) view.setVisibility(View.VISIBLE);
                        if (viewl != null) viewl.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) view.setVisibility(View.GONE);
                        if (viewl != null) viewl.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.description_heading);
                    viewl = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (view != null) view.setVisibility(View.VISIBLE);
                        if (viewl != null) viewl.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a post so it runs after the
                            // new text is laid out; scrolling earlier would be clamped to the old
                            // content height.
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (view != null) view.setVisibility(View.GONE);
                        if (viewl != null) viewl.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                if (gettingTrackInfo != null) {
                    AudioItem item = gettingTrackInfo;
                    // Live streams are queried only when isNewTrackInfo accepts the URI; otherwise
                    // the dialog opens at once with an empty result, showing just the title and
                    // description.
                    if (item.type.isLiveStream()) {
                        // Live streams get their info from the stream server.
                        if (isNewTrackInfo(item.uri)) {
                            gettingTrackInfo = item;
                            // Get track info in the background.
                            ItemLoadCallback callback = new ItemLoadCallback(this, item);
                            MetadataFetchTask task = new MetadataFetchTask(callback);
                            metadataTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, ItemResult.empty());
                        }
                    } else {
                        gettingTrackInfo = item;
                        // Get track info in the background.
                        InfoLoadedCallback callback = new InfoLoadedCallback(this, item);
                        // Assets are opened by path. A non-empty playlist folder is prefixed, so
                        // folder "music" with uri "a.mp3" opens "music/a.mp3".
                        if (item.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(callback);
                            metadataTask = task;
                            try {
                                String path = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + '/' + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                gettingTrackInfo = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            // Anything that is neither a live stream nor an asset is read as a
                            // file path by FileMetadataTask.
                            FileMetadataTask task = new FileMetadataTask(callback);
                            metadataTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    // Reaching the progress dialog with no item posts InfoErrorRunnable rather
                    // than starting a fetch.
                    if (handler != null) handler.post(new InfoErrorRunnable(this));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens; repeat
     * falls back to the off entry for any mode other than ONE_TRACK or ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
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
     * Returns true for items handled here; otherwise the superclass gets the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so the list can go back to it when
                // the new playlist arrives and refreshList runs.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The repeat entries are handled only while a playlist exists; without one the item
            // falls through to the superclass.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            // Share text is built in order of preference: the service's now-playing text plus the
            // item's URI when it is a URL item; else the local playlist's current item; else a
            // listening_to line naming the app. For example, now-playing "Song" on a URL item
            // gives the listening_to text for "Song", a space, then the URI.
            case R.id.share: {
                String currentText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        currentText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUrl()) {
                        if (currentText.length() > 0) {
                            currentText = currentText + " ";
                        }
                        currentText = currentText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    currentText = nowPlayingText(playlist.getCurrentItem());
                }
                if (currentText.length() == 0) {
                    currentText = getString(R.string.listening_to,
                            AppColors.getName(this, appColor));
                }
                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, currentText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Stop is forwarded only while the service reference exists, but the item counts as
            // handled either way.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position and the current track are persisted on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * the cache reconciliation, unbinds both services, unregisters the three receivers, and drops
     * the cached views onStart re-finds. Leaving the receivers registered would let broadcasts
     * update a stopped activity.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1581484384_d8e7ed5239_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Nulling these makes updateSeekBar and the title logic look the views up again after the
        // next onStart.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * For expandable playlists, coming back to the screen refreshes the ad and re-reads the
     * manager's status: EXPANDED leads to a new expansion, SAVED to a reload with the one-day
     * maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1581484384_d8e7ed5239_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long ageMillis = 86400000;
                startPlaylistLoad(ageMillis);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The metadata task is cancelled before super.onDestroy so its callback finds no pending
     * request; the service reference is dropped as well.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Writes the same keys onCreate reads back. The scroll offset comes from the live dialog view
     * when the dialog is showing; otherwise the last stored value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfo != null)
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);

        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks a configuration-change teardown; onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // The base class calls this hook to choose the content layout.
        setContentView(R.layout.audio_main);
    }

    /**
     * Request 50 is the return from the write-settings screen. If settings are now writable and a
     * request is pending, setSoundWithPermission continues with the storage-permission step;
     * otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingIndex != -1)
                        setSoundWithPermission(pendingType, pendingIndex);
                } else {
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the sound types passed to requestPermissions. The sound is set only
     * when the first result is a grant, and the pending markers are cleared afterwards for every
     * request code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Reads the player type, binds both services unless already bound or binding, registers the
     * three local receivers, then syncs the player UI. onStop nulls the receivers, so each start
     * registers exactly one of each.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START",
                    null,
                    Audioplayer_1581484384_d8e7ed5239.this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the START action and player type 0
            // go with the bind intent.
            Audioplayer_1581484384_d8e7ed5239.this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Every broadcast from the audio service is routed to AudioServiceReceiver, which ignores
        // them unless this screen's playlist is the one playing.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // This runs last so the UI reflects a service that is already bound; a fresh bind updates
        // it again in onServiceConnected.
        updateSeekBar();
    }

    private SharedPreferences getPrefs() {
        // Shuffle and repeat live in this fixed preferences file, separate from the
        // activity-private preferences that hold the list position.
        return this.getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Prefers the saved preference, then the playlist's mode, then the service's, then OFF.
     * Because getString has a default of OFF, the saved value is non-null whenever the preferences
     * exist; an unrecognised stored name makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Same fallback order as getRepeatMode, ending at SEQUENTIAL; the stored value is under
     * "PLAYLIST_MODE".
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences settings = this.getPrefs();
        Playlist.RepeatMode value = null;
        if (settings != null) {
            value = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }

        return value;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences settings = this.getPrefs();
        Playlist.ShuffleMode value = null;
        if (settings != null) {
            value = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return value;
    }

    /**
     * Scrolls to the index saved by saveListPosition in the activity's own preferences, or to 0
     * when none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            int listIndex = state.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible, together with the
     * playlist's state and current index. commit writes synchronously, so the values are on disk
     * before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager == null) return;
        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor stateEditor = state.edit();
            if (stateEditor != null) {
                stateEditor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    stateEditor.putString("playerState", playlist.state.name());
                    stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                stateEditor.commit();
            }
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the scroll position and handles any pending autoplay.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1581484384_d8e7ed5239));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Java's && binds tighter than ||, so the track starts when the service is stopped, or
            // when it is paused on a different list. Example: paused on this same list leaves
            // playback untouched, while paused on another list starts autoPlayTrack. The request
            // is cleared in either case.
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no autoplay request pending, the method ends here and leaves
                // pendingAutoPlay as it was.
                if (!pendingAutoPlay) return;
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with activeColor; SEQUENTIAL and any other
     * mode reset the drawable and use inactiveColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (mode) {
                case SHUFFLE:
                    color = activeColor;
                    break;
                case SEQUENTIAL:
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
            }
            indicator.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, saves it under
     * "PLAYLIST_MODE", and toasts the message when it is non-empty. Turning shuffle on reshuffles
     * the local list, and reshuffles the service's list only when its order differs from the local
     * one, so a shared instance is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioPlaylist = null;
        if (audioService != null) audioPlaylist = audioService.getPlaylist();
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences settings = this.getPrefs();
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString("PLAYLIST_MODE", mode.name());
                settingsEditor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; ONE_TRACK and ALL_TRACKS get activeColor, and OFF
     * or any other mode gets inactiveColor from the final tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color = inactiveColor;
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
            }
            indicator.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, redraws the indicator, persists it
     * under "REPEAT_MODE", and toasts when a message is given; the options-menu callers pass null
     * to stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;
        updateRepeatIndicator(mode);
        SharedPreferences settings = this.getPrefs();
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString("REPEAT_MODE", mode.name());
                settingsEditor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * The save intent carries only the file name, so the playlist itself is handed to the manager
     * through its static setLoadedPlaylist before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.action.SAVE",
                null, Audioplayer_1581484384_d8e7ed5239.this, Audioplayer_1581484384_d8e7ed5239_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484384_d8e7ed5239_playlist.json");
        Audioplayer_1581484384_d8e7ed5239_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Seeds the manager with a playlist built from this screen's name, modes and owner class,
     * passes the resource-array ids for the manager to expand from, and asks for the result to be
     * saved. PlaylistManagerReceiver handles PLAYLIST_EXPANDED or ERROR, and the spinner runs
     * until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1581484384_d8e7ed5239_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1581484384_d8e7ed5239/playlist_10";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1581484384_d8e7ed5239_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1581484384_d8e7ed5239_track_files);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1581484384_d8e7ed5239_track_titles);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1581484384_d8e7ed5239_track_descriptions);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1581484384_d8e7ed5239_track_types);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484384_d8e7ed5239_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Carries playback position over into a newly loaded playlist before giving it to the service.
     * If the service holds neither the current local playlist nor an equivalent of the new one,
     * the method returns and the service keeps its own list.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) return;
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.sync();
            if (!servicePlaylist.matches((Object) playlist)) {
                if (!servicePlaylist.isSameAs(newPlaylist)) {
                    return;
                }
                // The service's current index is reused only when that slot still holds the item
                // being played. Otherwise the item is looked up in the new list, first as an item
                // and then by URI, and the index is applied only when it is valid there.
                int newIndex = servicePlaylist.getCurrentIndex();
                if (newIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        newIndex = newPlaylist.indexOf(currentItem);
                        // Check by URI too.
                        if (newIndex == -1) {
                            newIndex = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    } else {
                        newIndex = -1;
                    }
                }
                if (newPlaylist.isValidIndex(newIndex)) newPlaylist.setCurrentIndex(newIndex);
            }
            // The new list takes over the service's playback state so the list shows the same
            // playing or paused status.
            newPlaylist.state = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.startPosition = 0;
    }

    /**
     * Puts an indeterminate ProgressBar in place of the refresh icon; startProgressWhenReady
     * records whether that had to wait for the menu.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            pending = false;
        } else {
            // The menu is not ready yet; start once it is created.
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Restores the normal refresh icon and clears any spinner still waiting for the menu.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Stops blinking and forces the time visible, since the blink can stop on a hidden phase.
     */
    private void resetBlinker() {
        if (blinkController == null || timeCurrentView == null) return;
        blinkController.stop();
        timeCurrentView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the local cursor first, even when nothing is played afterwards. The item is fetched
     * through the adapter, and the service gets this playlist, a start position of 0, auto-resume
     * off, and a play intent for the index.
     */
    private void playTrack(final int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(listIndex) : null;
        if (item == null || audioService == null) return;

        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoResume(false);
        Intent intent = new Intent(
                audioService.getPlayAction(), null,
                Audioplayer_1581484384_d8e7ed5239.this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", listIndex);
        startService(intent);

        // Clearing the title view makes the next updateSeekBar take the new track's now-playing
        // text.
        trackTitleView = null;

        // Only bind if not previously bound.
        if (!serviceBound) {
            bindPending = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Returns false only when a TelephonyManager is present and reports PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Settings.System.canWrite exists from API 23; below that, writing system settings is not
     * gated at runtime, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * False unless the cache service is bound and the argument is non-empty; otherwise it asks the
     * cache service for the path and checks that the file is on disk.
     */
    private boolean cachedFileExists(String fromUri) {
        return audioCacheService != null && fromUri != null && fromUri.length() > 0
                && new File(audioCacheService.getFilePath(fromUri)).exists();
    }

    /**
     * Each check ends with a toast and returns: external storage must be mounted, a playlist and a
     * valid item must exist, the item must not be a live stream, and a ringtone needs telephony.
     * SetRingtoneService then receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(final int listIndex, final int type) {

        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Only do this if there is a current playlist.
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            String message = getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Inflates the options menu. Share is pinned to the action bar or removed. Refresh is kept
     * only when needRefreshAction is set, and a spinner requested before the menu existed starts
     * now that refreshItem is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The three-argument superclass overload finishes the menu setup and supplies the return
        // value.
        return super.onCreateOptionsMenu(inflater, menu, false);

    }

    /**
     * Matches the ringtone-set and error broadcasts but takes no action on either.
     */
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
     * Reacts to the playlist manager: a loaded or expanded playlist replaces the local one,
     * NOT_LOADED triggers an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced, so it compares the service's
                // list with the old local playlist.
                boolean playIt = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                // The modes are read before the swap so the saved shuffle and repeat settings
                // override whatever the loaded playlist carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist savePlaylist = Audioplayer_1581484384_d8e7ed5239_PlaylistManager.getLoadedPlaylist();
                if (savePlaylist != null) {
                    playlist = savePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The newly loaded playlist is saved back through the manager right away.
                    savePlaylist();
                    if (playIt) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // After a load the player UI is refreshed too, and the time blinks if the
                    // service is paused on this list.
                    updateSeekBar();
                    if (audioService != null) {
                        if (isPlaylistActive() && audioService
                                .getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) blinkController.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Not found, so load it again.
                expandPlaylist();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED but without saving or refreshing the seek bar; the
                // spinner stops even when the manager had no playlist.
                boolean playIt = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist savePlaylist = Audioplayer_1581484384_d8e7ed5239_PlaylistManager.getLoadedPlaylist();
                if (savePlaylist != null) {
                    playlist = savePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (playIt) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484384_d8e7ed5239.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status string must be a PlaylistStatus name, since valueOf throws on
                // anything else; only ERROR_EXPANDING gets a response.
                String sStatus = intent
                        .getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (sStatus != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            // Fail gracefully.
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the service's broadcasts onto the player UI: state changes set the buttons, blinker
     * and title, position changes move the bar, and text or error broadcasts replace the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Ignore track action or position changes if the playlist isn't active.
            if (!isPlaylistActive()) return;

            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {

                AudioService.PlaybackState state;
                String sState = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);

                // Enum.valueOf requires the STATE extra to be a PlaybackState name; a missing
                // extra makes it throw.
                state = AudioService.PlaybackState.valueOf(sState);
                switch (state) {
                    // Playing re-syncs the bar and restarts the updater; Paused starts the
                    // blinking readout; Preparing shows the pause button early and resets progress
                    // while the track loads.
                    case Playing:
                        updateSeekBar();
                        updatePlayButtons(true);
                        resetBlinker();
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkController != null) blinkController.start();
                        break;
                    case Stopped:
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                        updatePlayButtons(false);
                        resetBlinker();
                        // On stop, the title is blanked unless it already reads no_track.
                        if (statusText != null && statusText
                                .equals(getString(R.string.no_track)) == false) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            String trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }
                        updatePlayButtons(true);
                        resetBlinker();
                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change repaints the list so the playing row's highlight follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                // Ignored until the seek bar has been looked up; otherwise the bar and label jump
                // to the broadcast position, defaulting to 0.
                if (seekBar == null) return;
                int seekPosition = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                seekBar.setProgress(seekPosition);
                setTimeCurrent(TimeFormatter.format(seekPosition));

            } else if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");

                // An empty title becomes no_track. A real title arriving while the service is
                // stopped is blanked, unless the current title is no_track, in which case the new
                // title is shown.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped &&
                                statusText != null && statusText
                                .equals(getString(R.string.no_track)) == false) {
                            trackTitle = "";
                        }
                    }
                }

                setTrackTitle(trackTitle);

            } else if ("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {

                // An error message replaces the title; a broadcast without one changes nothing.
                String error = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");

                if (error != null)
                    setTrackTitle(error);

            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * One Toast is reused, so rapid mode toggles replace the text on screen instead of queueing
     * several toasts.
     */
    private void showToast(final String toastMessage) {
        if (toastMessage == null || toastMessage.length() == 0)
            return;

        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (toast == null) return;
        toast.setText(toastMessage);
        toast.show();
    }

    /**
     * -1 takes the text colour from the toolbar theme when one is defined, otherwise activeColor
     * keeps its value. inactiveColor is derived from activeColor through that theme. Transport
     * buttons and time text get activeColor, and the two mode indicators start with inactiveColor.
     */
    private void applyToolbarColors(int foregroundColor) {
        if (foregroundColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                activeColor = ThemeUtils
                        .getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
            }
        } else {
            activeColor = foregroundColor;
        }
        inactiveColor = activeColor;
        int toolbarThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            inactiveColor = ThemeUtils
                    .getInactiveColor(ThemeUtils.getThemedContext(this, toolbarThemeId), activeColor);
        }
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null)
            iv.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);

        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null)
            iv.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(activeColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null)
            iv.setColorFilter(inactiveColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null)
            iv.setColorFilter(inactiveColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * A swatch of -1 leaves the controls' background as it was; the title text colour is passed
     * on, and -1 there again means theme colours.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleTextColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(titleTextColor);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * The item id is the list index set in onCreateItemContextMenu, and -1 defers to the
     * superclass. Every recognised group returns true even when its action does nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {

            case GROUP_ID_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Must set now for onPrepareDialog
                        gettingTrackInfo = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                return true;
            }
            // Each sound entry needs write-settings access first; when that is missing, the
            // request is parked and the settings screen opens, otherwise the storage-permission
            // step runs with code 1, 2 or 3.
            case GROUP_ID_SET_AS_RINGTONE: {
                if (ringtoneEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(1, index);
                        return true;
                    }
                    setSoundWithPermission(1, index);
                }
                return true;
            }
            case GROUP_ID_SET_AS_NOTIFICATION: {
                if (notificationEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(2, index);
                        return true;
                    }
                    setSoundWithPermission(2, index);
                }
                return true;
            }
            case GROUP_ID_SET_AS_ALARM_SOUND: {
                if (alarmEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(3, index);
                        return true;
                    }
                    setSoundWithPermission(3, index);
                }
                return true;
            }
            // Shares a listening_to line for the chosen row, falling back to one naming the app; a
            // missing item or playlist shows a toast instead.
            case GROUP_ID_SHARE: {
                if (shareContextEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String currentText = nowPlayingText(audioItem);
                            if (currentText.length() == 0) {
                                currentText = getString(R.string.listening_to,
                                        AppColors.getName(this, appColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, currentText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            }
            // Downloads the track, then plays it once it is cached. The play intent carries the
            // index, player type 0, the playlist id, the manager's action prefix, any title, and a
            // nested PendingIntent that reloads the playlist file. A bound cache service gets the
            // PendingIntent directly; otherwise a DOWNLOAD intent with autoplay carries it.
            case GROUP_ID_PLAY_CACHED: {
                if (this.playlist != null) {
                    // Download the track, then play it upon completion.
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) return true;

                    // Request codes come from RequestCodes so each PendingIntent stays distinct; a
                    // PendingIntent with the same request code and an equal intent would otherwise
                    // be reused.
                    int requestCode = RequestCodes.next();
                    // This local copy shadows the field, so the intent is built from the playlist
                    // as it was when the menu item was chosen.
                    final Playlist playlist = this.playlist;
                    final Context context = this;
                    String trackTitle = audioItem.title;
                    final Intent playIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY",
                            null, context, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                    if (playlist != null) {
                        playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID",
                                playlist.id);
                    }
                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1581484384_d8e7ed5239_PlaylistManager.getActionPrefix());
                    if (trackTitle != null && !trackTitle.isEmpty()) {
                        playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", trackTitle);
                    }
                    Intent loadIntent = Audioplayer_1581484384_d8e7ed5239_PlaylistManager.createLoadIntent(context,
                            "Audioplayer_1581484384_d8e7ed5239_playlist.json");
                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent cacheIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (cacheIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false, true, cacheIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", cacheIntent);
                            startService(downloadIntent);
                        }
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
            // Downloads without autoplay; with the cache service bound it uses the service's
            // defaults, otherwise it sends a DOWNLOAD intent with autoplay false.
            case GROUP_ID_DOWNLOAD: {
                if (this.playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) return true;

                    if (audioCacheService == null) {
                        Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                        startService(intent);
                    } else {
                        audioCacheService.downloadWithDefaults(audioItem.uri);
                    }
                }
                return true;
            }
            // Cancelling needs the bound cache service; without it the menu item does nothing.
            case GROUP_ID_CANCEL_DOWNLOAD: {
                if (this.playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        String fromUri = audioItem.uri;
                        audioCacheService.cancelDownload(fromUri);
                    }
                }
                return true;
            }
            // Deletes the cached copy through the bound service, or through a DELETE intent when
            // it is not bound.
            case GROUP_ID_DELETE_CACHED_TRACK: {
                if (this.playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem == null) {
                        return true;
                    }
                    String fromUri = audioItem.uri;
                    if (audioCacheService == null) {
                        Intent intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", fromUri);
                        startService(intent);
                    } else {
                        audioCacheService.deleteCached(fromUri);
                    }
                }
                return true;
            }
            // Pause and stop act only when the row is the current track of the list the service is
            // playing; the start position is reset and auto-resume is turned off first.
            case GROUP_ID_PAUSE: {
                if (audioService != null && this.playlist != null
                        && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            }
            case GROUP_ID_STOP: {
                if (audioService != null && this.playlist != null
                        && this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            }
            // For the track now playing, playback also seeks to 0; for any other track only the
            // stored progress is zeroed, and that needs the cache service. The list is repainted
            // only when something changed.
            case GROUP_ID_RESET_PROGRESS: {
                if (audioService != null && this.playlist != null) {
                    boolean doNotify = false;
                    if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            // Set the stored progress to 0.
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        doNotify = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        doNotify = true;
                    }
                    if (doNotify) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
            // Both play entries simply start the track through playTrack.
            case GROUP_ID_PLAY_STREAM:
            case GROUP_ID_PLAY_FILE: {
                playTrack(index);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Called by the metadata callbacks, possibly off the UI thread. It clears the fetch state at
     * once and posts the dialog work to the handler. Setting showingTrackInfo before showDialog
     * lets onPrepareDialog fill the fields.
     */
    void showTrackInfo(final AudioItem item, final ItemResult result) {
        metadataTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    String shoutcastText = "";
                    // For a stream result, a non-empty song title is appended below the item title
                    // after a blank line: title "Radio" with song "Tune" gives "Radio", an empty
                    // line, then "Tune". The stream block lists status, current and unique
                    // listeners, peak, maximum and bitrate.
                    if (result != null && result != ItemResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title +
                                    newline + newline + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A nonzero status counts as online.
                        shoutcastText = getString(result.status != 0 ?
                                        R.string.metadata_status_online : R.string.metadata_status_offline)
                                + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                + newline + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + newline + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + newline + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are always cleared here, so only the title, the
                    // stream block and the description can appear.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewTrackInfo(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI that differs from lastBad7Html; a null URI gives false.
     */
    private boolean isNewTrackInfo(String trackUrl) {
        if (trackUrl != null && !trackUrl.equals(lastBad7Html))
            return true;
        return false;
    }

    /**
     * Builds a listening_to line. Title plus any album, artist and year in brackets, in that
     * order: title "Song", artist "Band", year "1999" and no album give "Song (Band, 1999)". URL
     * items append their URI after a space, and an item without a title uses its URI alone.
     */
    private String nowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    text = item.title + " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) text += ", " + artist;
                        if (hasYear) text += ", " + year;
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) text += ", " + year;
                    } else if (hasYear)
                        text += year;
                    text += ")";
                } else {
                    text = item.title;
                }
                if (item.isUrl()) {
                    if (text.length() > 0) text += " ";
                    text += item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The result is always wrapped in listening_to, even when the text is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * True only when the service is present and holds a playlist that isSameAs the local one; most
     * UI updates check this first.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Background pass that brings cache records in line with the files on disk and with playback.
     * It returns true when any record changed, and only then does onPostExecute repaint the list.
     */
    final class CacheUpdateTask extends AsyncTask<Object, Void, Boolean> {

        Audioplayer_1581484384_d8e7ed5239 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Object... params) {
            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null) {

                // Both the downloaded-flag and the DOWNLOADED-state checks require this setting as
                // well as the file. With it off, every downloaded entry is marked not downloaded
                // and every DOWNLOADED state is reset to NONE.
                boolean autoDeleteCache = CachePrefs.isCacheEnabled();
                boolean keepQueued = CachePrefs.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // The playing item is looked up only when the service is playing this same
                    // list.
                    boolean currentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Items of a list the service isn't playing are compared with
                    // AudioItem.empty(), so none of them counts as current.
                    AudioItem current = currentList ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    AudioItem next;
                    boolean isCurrent;
                    String fromUri;
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        // Cancellation is checked before each item, so onStop's cancel stops the
                        // loop within one item.
                        if (this.isCancelled())
                            break;
                        next = activity.playlist.getItem(i);
                        if (next == null) continue;
                        fromUri = next.uri;
                        isCurrent = next.isSameAs(current);
                        // A downloaded flag without the file is cleared. A DOWNLOADED state
                        // without the flag is promoted when the file exists and reset to NONE when
                        // it does not.
                        if (activity.audioCacheService.hasItem(fromUri)) {
                            CacheItem item = activity.audioCacheService.getCacheItem(fromUri);
                            boolean exists = false;
                            if (item.downloaded) {
                                exists = autoDeleteCache &&
                                        activity.cachedFileExists(item.fileName);
                                if (!exists) {
                                    activity.audioCacheService.setDownloaded(fromUri, false);
                                    changed = true;
                                }
                            } else {
                                if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    exists = autoDeleteCache &&
                                            activity.cachedFileExists(item.fileName);
                                    if (exists) {
                                        activity.audioCacheService.setDownloaded(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                            CacheItem.CacheState state = item.state;
                            // QUEUED entries are re-requested when auto-download is on, for
                            // downloadable non-stream items only. PLAYING or STREAMING on anything
                            // other than the current item is reset to STOPPED.
                            if (keepQueued && state ==
                                    CacheItem.CacheState.QUEUED) {
                                if (next.isDownloadable() && !next.type.isLiveStream()) {
                                    activity.audioCacheService.downloadWithDefaults(next.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) {
                                // Reset state to stopped if not the current
                                // track or not playing items.
                                if (!currentList || !isCurrent) {
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's status follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused. In any other state the continue
                        // skips marking a change.
                        if (currentList && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming())
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
                                else
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING);
                            } else if (activity.audioService.isPaused())
                                activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                            else continue;
                            changed = true;
                        }
                    }
                } else {
                    // Without a service, only the file reconciliation runs, since there is no
                    // playback status to mirror.
                    String fromUri;
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (this.isCancelled())
                            break;
                        AudioItem next = activity.playlist.getItem(i);
                        if (next == null) continue;
                        fromUri = next.uri;
                        if (activity.audioCacheService.hasItem(fromUri)) {
                            CacheItem item = activity.audioCacheService.getCacheItem(fromUri);
                            if (item.downloaded) {
                                boolean exists = autoDeleteCache &&
                                        activity.cachedFileExists(item.fileName);
                                if (!exists) {
                                    activity.audioCacheService.setDownloaded(fromUri, false);
                                    changed = true;
                                }
                            } else {
                                if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = autoDeleteCache &&
                                            activity.cachedFileExists(item.fileName);
                                    if (exists) {
                                        activity.audioCacheService.setDownloaded(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        /**
         * A cancelled or unchanged pass leaves the list alone; otherwise it is repainted to show
         * the updated cache states.
         */
        @Override
        protected final void onPostExecute(Boolean valid) {
            if (!isCancelled() && valid) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
