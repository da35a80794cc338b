/*
 * Runs a playlist screen for audio tracks and drives two bound services: a playback service, which
 * plays the tracks, and a cache service, which tracks downloads. onStart binds both services and
 * registers three local broadcast receivers, and onStop undoes all of it, so every service
 * reference and receiver is valid only between those two calls. The playlist is either built
 * straight from four resource arrays, or loaded or expanded by a playlist manager service that
 * reports back through PlaylistManagerReceiver. It is then pushed into the playback service and
 * shown in the RecyclerView. Shuffle and repeat choices are kept in shared preferences and take
 * priority over the playlist's own fields. Context-menu groups start ringtone, notification or
 * alarm setting through a chain of permission steps, sharing, cache downloads, and a track-info
 * lookup shown through managed dialogs 3 and 2.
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
 * The activity listens for clicks on its own control buttons and also serves as the adapter's
 * item-click and context-menu listener. Row taps therefore arrive in onItemClick, and row menus in
 * onCreateItemContextMenu and onContextItemSelected.
 */
public class Audioplayer_1581484385_25c89409ac extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * One checker is shared by every instance of this screen; isParentReachable passes it this
     * activity and the key "material".
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Holds the swatch color only when onToolbarSwatchReady gets something other than -1. It is
     * then painted behind the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text given to setTitleText, kept even when the title view is missing. Several paths
     * compare it with the no_track string to decide whether to overwrite or blank the title. It is
     * saved and restored across recreation.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. It is not cleared on
     * disconnect, so every user checks it for null and most also check isPlayingPlaylist before
     * acting.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between the cache service's onServiceConnected and either onServiceDisconnected or the
     * unbind in onStop. onStart binds only when it is false.
     */
    private boolean cacheBound;
    /**
     * Bound cache service. When it is null, the download and delete actions fall back to sending
     * intents to the service instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reconciles cache states after each cache connection. onStop cancels it and drops the
     * reference, so each binding starts a fresh pass.
     */
    private CacheCheckTask cacheTask;
    /**
     * Root view of track-info dialog 2. It is inflated once in onCreateDialog and then refilled by
     * onPrepareDialog each time the dialog is shown.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the dialog's text, in pixels. onSaveInstanceState captures it and
     * onPrepareDialog scrolls back to it, so a rotation keeps the reader's place.
     */
    int trackInfoScrollY;
    /**
     * These track-info fields are written by fillTrackInfo, shown by onPrepareDialog, and
     * round-tripped through the saved state bundle under matching key names.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(3), which makes
     * onPrepareDialog start a lookup for it. It is cleared when the lookup ends, is cancelled or
     * cannot start, and it is saved so a recreated screen can pick the lookup up again.
     */
    AudioItem pendingItem;
    /**
     * Background lookup started in onPrepareDialog(3). Cancelling progress dialog 3 or destroying
     * the activity cancels it with interruption.
     */
    BlinkTask pendingTask;
    /**
     * isNewHtml compares this with a live stream's uri. When they are equal, onPrepareDialog skips
     * the network lookup and shows empty stream info instead. It is saved under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that must be expanded by the playlist
     * manager, not built directly. It controls loading in onCreate, reloading in onRestart and
     * saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true and no auto-play index is pending, the first track is started once both the
     * playlist and the service are present.
     */
    private boolean startPlayback;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action in the toolbar. It is non-null only when needRefreshAction was true as the
     * menu was built, and it carries a ProgressBar action view while a playlist expansion runs.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu existed. onCreateOptionsMenu shows
     * the spinner as soon as the refresh item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action belongs in the menu. It is set for expandable playlists and
     * survives recreation through the saved state.
     */
    private boolean needRefreshAction;
    /**
     * True while track-info dialog 2 is meant to be on screen. Its OK button and its cancel clear
     * it, and onCreate uses it to force a fresh playlist load.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheLoadTask cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet resolved. onCreate resolves it once, and the share fallbacks pass it to
     * AppColors.getName for the app name.
     */
    int appNameResId = -1;
    /**
     * pendingType and pendingIndex keep a sound-setting request alive across dialogs, permission
     * prompts and the write-settings screen. The type is the menu group (1 ringtone, 2
     * notification, 3 alarm), the index is the list position, and -1 in either means nothing is
     * pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Refreshed from the podcast player preferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and reused so that rapid messages replace one another.
     */
    private Toast toast = null;
    /**
     * defaultIconColor colors the transport buttons and time labels, and activeIconColor colors
     * the shuffle and repeat indicators. applyToolbarColors recomputes both from the toolbar theme
     * or swatch.
     */
    private int defaultIconColor = -536870913;
    private int activeIconColor = -536870913;
    /**
     * serviceBound and serviceBinding together keep onStart and playTrack from binding the player
     * a second time while a bind is already pending or done. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These menu flags are checked twice: when the context menu is built and again when an item
     * from it is handled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Next visibility for the blinking time label; the blinker runnable flips it on each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     * showTrackInfo and the lookup error paths use it to touch dialogs from task callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation at creation time, as reported by the default display.
     */
    private int displayRotation = -1;
    /**
     * Track to play once the playlist and service are ready, taken from the "AutoPlayTrack" extra
     * of the launching intent. -1 means none, and it is reset to -1 after one use so a track
     * auto-plays at most once.
     */
    private int autoPlayIndex = -1;
    /**
     * Connection to the playback service, used by onStart, playTrack and onStop; its callbacks run
     * on the main thread.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is expected to be a ServiceBinder whose serviceRef yields the service.
            // The null checks below allow for that reference coming back empty.
            Audioplayer_1581484385_25c89409ac.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1581484385_25c89409ac.this.serviceBound = true;
            // The seek bar and title are refreshed first, so the controls show the service's live
            // position before the playlist handover below.
            Audioplayer_1581484385_25c89409ac.this.updateSeekBar();
            // Reconnecting to a service that is paused on this same playlist restarts the blinking
            // time label that a pause would normally start.
            if (Audioplayer_1581484385_25c89409ac.this.audioService != null && Audioplayer_1581484385_25c89409ac.this.isPlayingPlaylist()
                    && Audioplayer_1581484385_25c89409ac.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1581484385_25c89409ac.this.startBlinking();
            }
            if (Audioplayer_1581484385_25c89409ac.this.playlist != null && Audioplayer_1581484385_25c89409ac.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1581484385_25c89409ac.this.audioService.getPlaylist();
                // If the service already holds a non-empty playlist equal to this one, the screen
                // adopts the service's instance, so the current index and state come from what is
                // really playing. For example, if the service is on track 3 of the same list, the
                // adapter then marks track 3. A different non-empty playlist is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1581484385_25c89409ac.this.playlist.isSameAs(servicePlaylist)) {
                        Audioplayer_1581484385_25c89409ac.this.playlist = servicePlaylist;
                        Audioplayer_1581484385_25c89409ac.this.audioService.startPosition = 0;
                        Audioplayer_1581484385_25c89409ac.this.audioService.setAutoResume(false);
                        AudioListAdapter audioListAdapter = (AudioListAdapter) Audioplayer_1581484385_25c89409ac.this.recyclerView.getAdapter();
                        if (audioListAdapter != null) {
                            audioListAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audioplayer_1581484385_25c89409ac.this.audioService.setPlaylist(Audioplayer_1581484385_25c89409ac.this.playlist);
                    // A zero start position and no auto-resume mean the handover itself never
                    // resumes a track partway through.
                    Audioplayer_1581484385_25c89409ac.this.audioService.startPosition = 0;
                    Audioplayer_1581484385_25c89409ac.this.audioService.setAutoResume(false);
                }
                // An explicit auto-play index wins over startPlayback. Both are cleared after
                // playTrack so the connection callback cannot start playback twice on a later
                // rebind.
                if (Audioplayer_1581484385_25c89409ac.this.autoPlayIndex >= 0) {
                    Audioplayer_1581484385_25c89409ac.this.playTrack(Audioplayer_1581484385_25c89409ac.this.autoPlayIndex);
                    Audioplayer_1581484385_25c89409ac.this.autoPlayIndex = -1;
                    Audioplayer_1581484385_25c89409ac.this.startPlayback = false;
                } else if (Audioplayer_1581484385_25c89409ac.this.startPlayback) {
                    Audioplayer_1581484385_25c89409ac.this.playTrack(0);
                    Audioplayer_1581484385_25c89409ac.this.startPlayback = false;
                }
            }
            Audioplayer_1581484385_25c89409ac.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared here. audioService keeps its last value and
            // serviceBinding stays set, so onStart will not rebind until onStop has reset them.
            Audioplayer_1581484385_25c89409ac.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            Audioplayer_1581484385_25c89409ac.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1581484385_25c89409ac.this.cacheBound = true;
            // The shared cache file is selected before mergeAndDelete runs with this screen's own
            // cache file name, so that call works against the shared file.
            Audioplayer_1581484385_25c89409ac.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1581484385_25c89409ac.this.audioCacheService.mergeAndDelete("Audioplayer_1581484385_25c89409ac_cache.dat");
            // A fresh CacheCheckTask runs on every connection. Its activity field must be set
            // before execute because doInBackground reads all its state through it.
            Audioplayer_1581484385_25c89409ac.this.cacheTask = Audioplayer_1581484385_25c89409ac.this.new CacheCheckTask();
            Audioplayer_1581484385_25c89409ac.this.cacheTask.activity = Audioplayer_1581484385_25c89409ac.this;
            Audioplayer_1581484385_25c89409ac.this.cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Audioplayer_1581484385_25c89409ac.this.cacheBound = false;
            // Clearing cacheBound lets the next onStart bind the cache service again.
            Audioplayer_1581484385_25c89409ac.this.cacheSession = null;
        }
    };
    // Toggles the elapsed-time label on and off while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // INVISIBLE hides the label while keeping its space, so the controls
            // row does not shift as it blinks.
            if (Audioplayer_1581484385_25c89409ac.this.currentTimeView != null) {
                TextView view;
                int visibility;
                // The flag names what this tick shows, and it flips afterwards. Starting from
                // false, the first tick hides the label and sets the flag to true, and the second
                // tick shows the label again.
                if (Audioplayer_1581484385_25c89409ac.this.blinkVisible) {
                    view = Audioplayer_1581484385_25c89409ac.this.currentTimeView;
                    visibility = View.VISIBLE;
                } else {
                    view = Audioplayer_1581484385_25c89409ac.this.currentTimeView;
                    visibility = View.INVISIBLE;
                }
                view.setVisibility(visibility);
                Audioplayer_1581484385_25c89409ac.this.blinkVisible = !Audioplayer_1581484385_25c89409ac.this.blinkVisible;
            }
        }
    });
    /**
     * Refreshes the seek bar and elapsed label once a second. It re-posts itself only while the
     * service reports playing, so a pause or stop ends the chain; updateSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1581484385_25c89409ac.this.audioService != null) {
                if (Audioplayer_1581484385_25c89409ac.this.seekBar != null) {
                    int position = Audioplayer_1581484385_25c89409ac.this.audioService.getCurrentPosition();
                    // -1 from getCurrentPosition means there is no position, so the label falls
                    // back to "0:00" rather than formatting -1.
                    if (position != -1) {
                        Audioplayer_1581484385_25c89409ac.this.seekBar.setProgress(position);
                        Audioplayer_1581484385_25c89409ac.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audioplayer_1581484385_25c89409ac.this.seekBar.setProgress(position);
                        Audioplayer_1581484385_25c89409ac.this.setCurrentTimeText("0:00");
                    }
                    if (Audioplayer_1581484385_25c89409ac.this.audioService.isPlaying()) {
                        // Posting through the seek bar puts the callback on that view's message
                        // queue on the main thread.
                        Audioplayer_1581484385_25c89409ac.this.seekBar.postDelayed(Audioplayer_1581484385_25c89409ac.this.progressUpdater,
                                1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one item. A title with details becomes "Title (artist, album,
     * year)", leaving out empty parts and their commas. For example, title "Song" with artist "A"
     * and year "2001" gives "Song (A, 2001)", album "B" alone gives "Song (B)", and year alone
     * gives "Song (2001)". With no title the uri is used, and a null item yields an empty
     * argument. The result always goes through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String string = item.title;
            if (string != null && string.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = string + " (";
                    StringBuilder stringBuilder;
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            stringBuilder = new StringBuilder();
                            details = stringBuilder.append(details).append(", ").append(year).toString();
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            stringBuilder = new StringBuilder();
                            details = stringBuilder.append(details).append(year).toString();
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            stringBuilder = new StringBuilder();
                            details = stringBuilder.append(details).append(", ").append(year).toString();
                        }
                    }
                    string = details + ")";
                }
                // URL items also carry their address. "Song (A)" with uri U becomes "Song (A) U";
                // other item types keep the title text unchanged.
                text = item.isUrl() ? (string.length() > 0 ? string + " " : string) + item.uri : string;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of setting a sound, reached once WRITE_SETTINGS is allowed. It records the
     * request, then either asks for storage permission or dispatches at once. The menu group (1, 2
     * or 3) doubles as the permission request code, which onRequestPermissionsResult maps back to
     * a ringtone type.
     */
    private void requestSetSound(int soundType, int position) {
        this.pendingType = soundType;
        this.pendingIndex = position;
        // Any result other than PERMISSION_GRANTED means storage writes are not yet allowed.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale should be shown, the prompt waits until the user
            // confirms the explanation dialog. Otherwise the request goes straight to the system.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE for the two buttons. Every
                        // path except the positive one drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1581484385_25c89409ac.this.pendingType = -1;
                                Audioplayer_1581484385_25c89409ac.this.pendingIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1581484385_25c89409ac.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Audioplayer_1581484385_25c89409ac.this.pendingType);
                                return;
                            default:
                                Audioplayer_1581484385_25c89409ac.this.pendingType = -1;
                                Audioplayer_1581484385_25c89409ac.this.pendingIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1581484385_25c89409ac.this.pendingType = -1;
                        Audioplayer_1581484385_25c89409ac.this.pendingIndex = -1;
                    }
                });
                return;
            }
            // The pending fields stay set, because onRequestPermissionsResult reads pendingIndex
            // to know which track to use.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
            return;
        }
        // Maps menu groups to RingtoneManager types: 1 goes to TYPE_RINGTONE, 2 to
        // TYPE_NOTIFICATION and 3 to TYPE_ALARM. Any other value does nothing but still clears the
        // pending request.
        switch (soundType) {
            case 1:
                startSetSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                startSetSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                startSetSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingType = -1;
        this.pendingIndex = -1;
    }

    /**
     * Asks the playlist manager service to load this screen's saved JSON playlist. The maximum age
     * is passed through unchanged as an extra; onCreate passes 0 while track info is being
     * restored and 86400000 otherwise. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylistService(long maxAgeMillisecs) {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1581484385_25c89409ac_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_25c89409ac_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Ends a lookup with its result. The pending fields are cleared at once, so a save in the
     * meantime does not restart the lookup. The posted runnable then swaps progress dialog 3 for
     * dialog 2 on the main thread, so it can be called from a task callback.
     */
    void showTrackInfo(final AudioItem item, final ItemResult info) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1581484385_25c89409ac.this.removeDialog(3);
                    // The fields must be filled before showDialog(2), because onPrepareDialog
                    // copies them into the views as the dialog appears.
                    Audioplayer_1581484385_25c89409ac.this.fillTrackInfo(item, info);
                    Audioplayer_1581484385_25c89409ac.this.trackInfoScrollY = 0;
                    Audioplayer_1581484385_25c89409ac.this.showingTrackInfo = true;
                    Audioplayer_1581484385_25c89409ac.this.showDialog(2);
                    Audioplayer_1581484385_25c89409ac.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Turns lookup results into the text fields dialog 2 displays. ItemResult.empty() is compared
     * by reference, so only that exact instance counts as no info.
     */
    private void fillTrackInfo(AudioItem item, ItemResult info) {
        String shoutcast;
        if (info != null && info != ItemResult.empty()) {
            String separator = System.getProperty("line.separator");
            // With a non-empty song title, the item title and the song title are separated by a
            // blank line. For example, "Radio X", two separators, then "Song Y".
            this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle()
                    : item.title;
            // Builds five lines: online or offline status, then current and unique listeners, peak
            // listeners, max listeners and bitrate, each filled from the matching integer of the
            // result.
            shoutcast = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners),
                            Integer.valueOf(info.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcast = "";
        }
        this.trackInfoShoutcast = shoutcast;
        // Artist, album and year are always cleared here, so those sections of dialog 2 stay
        // hidden and only the title, stream and description sections can show.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * The lookup is over: the pending task and item are dropped, as showTrackInfo does.
     */
    static void prepareTrackInfo(Audioplayer_1581484385_25c89409ac activity) {
        activity.pendingTask = null;
        activity.pendingItem = null;
    }

    /**
     * A new item's info starts at the top; onPrepareDialog fills the views from the fields.
     */
    static void updateTrackInfoViews(Audioplayer_1581484385_25c89409ac activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Nothing more to refresh: dialog 2 shows the fields whenever it shows.
     */
    static void refreshTrackInfoState(Audioplayer_1581484385_25c89409ac activity) {
    }

    /**
     * Picks the icon and tint for the shuffle button from the mode. When the layout has no shuffle
     * button the call does nothing.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    imageButton.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * The local playlist is reshuffled here. The service's playlist is shuffled separately, unless
     * hasSameOrder reports it is the same as the local one, so the same order is not shuffled
     * twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // With no local playlist the service's list is always reshuffled. Otherwise it is
            // reshuffled only when its order differs from the freshly shuffled local one.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // Stored by enum name. loadShuffleMode parses it with valueOf, which throws
                // IllegalArgumentException if a stored name no longer matches a constant, so
                // renaming ShuffleMode constants breaks existing preferences.
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Picks the icon and tint for the repeat button. ONE_TRACK is the only mode that uses the
     * repeat-one drawable.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies a repeat mode to the service, the local playlist, the indicator and the preferences,
     * in that order. A null message, as the options menu passes, changes the mode without a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // Uses the same enum-name format as the shuffle key, parsed back by loadRepeatMode
                // with valueOf.
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons share okListener, so each caller's listener tells them apart by the which
     * argument. The cancel listener covers the back key and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pause shows only when playing and the service is playing this screen's playlist; otherwise
     * play shows. Exactly one of the two is VISIBLE and the other GONE.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        // The buttons are looked up lazily and cached, because this can run before or after
        // onCreate has found them.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * False when the cache service is not bound or the name is null or empty. Otherwise it checks
     * whether a file exists at the path the cache service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * False for a null uri, or for the uri recorded in lastBadHtml, which onPrepareDialog then
     * treats as having no fetchable stream info.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * First step of setting a sound when the app may not change system settings. It records the
     * request and, on confirmation, opens the system WRITE_SETTINGS screen for this package with
     * request code 50. onActivityResult picks up from there.
     */
    private void requestWriteSettingsPermission(int soundType, int position) {
        this.pendingType = soundType;
        this.pendingIndex = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1581484385_25c89409ac.this.pendingType = -1;
                        Audioplayer_1581484385_25c89409ac.this.pendingIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package: URI must name this app's own package, or the settings
                        // screen opens for a different app.
                        intent.setData(Uri.parse("package:com.ixlerel.dev6716.app167948"));
                        Audioplayer_1581484385_25c89409ac.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1581484385_25c89409ac.this.pendingType = -1;
                        Audioplayer_1581484385_25c89409ac.this.pendingIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1581484385_25c89409ac.this.pendingType = -1;
                Audioplayer_1581484385_25c89409ac.this.pendingIndex = -1;
            }
        });
    }

    // Hands the given playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist source) {
        // Nothing happens without a service or a source. When the service has no playlist, the
        // source is handed over directly, without any index or state matching.
        if (this.audioService != null && source != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                // Index matching runs only when the service's list does not match this screen's
                // list but is the same playlist as the source. A service holding some other
                // playlist makes the method return without replacing it.
                if (!current.matches(this.playlist)) {
                    if (!current.isSameAs(source)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's own index is trusted only when its item really is the
                    // service's current item. Otherwise the current item is looked up in the
                    // source, first by item and then by uri. For example, if the service plays
                    // item X and the source holds X at position 2, the source's index becomes 2. A
                    // failed lookup leaves -1, and the source index is then left unchanged.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = source.indexOf(currentItem);
                            if (index == -1) {
                                index = source.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (source.isValidIndex(index)) {
                        source.setCurrentIndex(index);
                    }
                }
                // The source inherits the service's playback state, so the adapter can mark the
                // playing or paused row right away.
                source.state = this.audioService.getState();
            }
            this.audioService.setPlaylist(source);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it. The duration is LENGTH_SHORT, and null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * Recolors the transport controls. -1 means the text color comes from the toolbar theme
     * attribute; when that attribute is absent (0), defaultIconColor keeps its previous value.
     * activeIconColor is an inactive variant of the default color when the theme is known, and
     * otherwise equals it. Transport buttons and time labels use the default color, and the
     * shuffle and repeat indicators start with the active one.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRes));
                this.defaultIconColor = color;
            }
        } else {
            this.defaultIconColor = color;
        }
        this.activeIconColor = this.defaultIconColor;
        int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            this.activeIconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeRes), this.defaultIconColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.defaultIconColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.defaultIconColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.defaultIconColor);
        }
    }

    /**
     * type is the ringtone type (1, 2 or 4), not the menu group. Checks run in order: storage
     * mounted, playlist present, valid item, not a live stream, and a phone for ringtones. Each
     * failure shows a long toast (LENGTH_LONG) and stops. The result comes back through
     * SetRingtoneReceiver.
     */
    private void startSetSound(int position, int type) {
        // The checks run in sequence, and a failure in any of them shows a long toast and stops.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only ringtones need a phone. Notification and alarm sounds are still set on
                    // devices without telephony.
                    if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The item itself, the playlist's folder and the ringtone type travel as
                    // extras to SetRingtoneService, which does the work off this screen.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void setTotalTimeText(String newText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(newText);
        }
    }

    /**
     * Makes index the current track and starts it in the service. The local index is moved first,
     * so the playlist handed to the service already points at the track. Playback starts only when
     * the adapter has an item at that index and the service is present; otherwise only the local
     * cursor moves. recyclerView must already exist.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar look it up again and rewrite the
            // title with the new track's text.
            this.titleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // The seek bar is then refreshed from onServiceConnected rather than here.
                bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    private void setCurrentTimeText(String newText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(newText);
        }
    }

    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Returns the localized name of a RingtoneManager type, used in toasts. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types and never a menu group
     * number.
     */
    private String getSoundTypeName(int type) {
        int nameRes;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameRes = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameRes = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameRes = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameRes);
    }

    /**
     * The text is recorded in statusText even when no title view exists yet, so it can be saved
     * and compared later.
     */
    private void setTitleText(String newTitle) {
        this.statusText = newTitle;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(newTitle);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from this screen's resource arrays and
     * save it afterwards. A fresh descriptor is registered as the manager's current playlist
     * first. It carries the same name onCreate uses, the AUTOMATIC source, the current modes and
     * this class as owner. The spinner stays until PLAYLIST_EXPANDED arrives or an ERROR broadcast
     * reports ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1581484385_25c89409ac_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1581484385_25c89409ac/playlist_11";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1581484385_25c89409ac_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1581484385_25c89409ac_track_files);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1581484385_25c89409ac_track_titles);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581484385_25c89409ac_track_descriptions);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1581484385_25c89409ac_track_types);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484385_25c89409ac_playlist.json");
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Points the list at the current playlist, creating the adapter the first time, and scrolls
     * back to the saved position. It then decides whether to start playback. A pending auto-play
     * index, or else startPlayback, plays only when the service is stopped, or is paused on a
     * different playlist. For example, with autoPlayIndex 2 and the service paused on this same
     * playlist, nothing plays and the index is still cleared.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1581484385_25c89409ac));
        } else {
            AudioListAdapter audioListAdapter = (AudioListAdapter) this.recyclerView.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            boolean samePlaylist;
            if (this.autoPlayIndex >= 0) {
                samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    playTrack(this.autoPlayIndex);
                }
                this.autoPlayIndex = -1;
            } else {
                // Without an auto-play index or a start request there is nothing to play, and
                // startPlayback is already false.
                if (!this.startPlayback) {
                    return;
                }
                samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            this.startPlayback = false;
        }
    }

    /**
     * Private preferences file holding the shuffle and repeat keys. It is separate from the
     * activity-level preferences from getPreferences, which store the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order of precedence: the stored preference, then the playlist's mode, then the service's
     * mode, then OFF. loadRepeatMode supplies OFF when the key is absent, so the later fallbacks
     * apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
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

    /**
     * Same precedence as getRepeatMode: the stored preference, then the playlist, then the
     * service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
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

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the index stored under "listIndex", or to the top when none is stored. It does
     * nothing before the layout manager exists.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int i = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(i);
            }
        }
    }

    /**
     * Stores the first fully visible row, mapping -1 (no row fully visible) to 0. It also stores
     * the playlist's state name and current index. commit writes synchronously, because this runs
     * from onPause and before a refresh.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int findFirstCompletelyVisibleItemPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (findFirstCompletelyVisibleItemPosition == -1) {
                findFirstCompletelyVisibleItemPosition = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.state.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Resets the seek bar and elapsed label without touching the total time or the title.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * True only when the bound service holds the same playlist as this screen. Seeking, prev and
     * next forwarding, and every AudioServiceReceiver update depend on it.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists only from API 23. Earlier releases grant WRITE_SETTINGS at
     * install time, so they always report true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as a phone being present.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlinking() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    /**
     * Compares against the literal value of Environment.MEDIA_MOUNTED, so read-only or absent
     * storage reports false.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu is not built yet, the request is remembered, and onCreateOptionsMenu calls this
     * again once the refresh item exists.
     */
    private void showRefreshSpinner() {
        boolean startWhenReady;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshMenuItem, new android.widget.ProgressBar(this));
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        this.startProgressWhenReady = startWhenReady;
    }

    /**
     * Removing the action view puts the plain refresh icon back and drops any deferred spinner
     * request.
     */
    private void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshMenuItem, null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Brings all playback controls in line with the service. The seek bar is looked up again on
     * every call because onStop clears it. When the service plays this playlist, the bar becomes
     * usable, its maximum is the track duration, and the once-a-second updater is started while
     * playing. Otherwise the bar is disabled, the times read "0:00", the title shows no_track,
     * blinking stops and the list is redrawn.
     */
    private void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The service text replaces the title only when nothing meaningful is shown
                    // yet, so an error message or blanked title set by a broadcast is kept.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                        setTitleText(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    String currentText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        currentText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        currentText = "0:00";
                    }
                    setCurrentTimeText(currentText);
                    int duration = this.audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // The listener is installed again on every call. User drags seek only while this
                // playlist is playing, but the elapsed label follows the thumb either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser excludes the progress set by the updater and the broadcasts, so
                        // those updates never cause a seek.
                        if (fromUser && Audioplayer_1581484385_25c89409ac.this.audioService != null) {
                            if (Audioplayer_1581484385_25c89409ac.this.isPlayingPlaylist()) {
                                Audioplayer_1581484385_25c89409ac.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1581484385_25c89409ac.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTitleText(getString(R.string.no_track));
            stopBlinking();
            // recyclerView must already exist here, since it is used without a null check.
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter and then starts the SAVE
     * action. The setter must come first, because the service reads it when it runs.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1581484385_25c89409ac_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", "Audioplayer_1581484385_25c89409ac_playlist.json");
        Audioplayer_1581484385_25c89409ac_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Visibility is forced back because the blinker may have stopped while the label was
     * INVISIBLE. Without a time view the blinker is left running.
     */
    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions are ignored; otherwise a tap plays that row through the service.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id encodes the action (6 track info, 1 ringtone, 2 notification, 3 alarm,
     * 4 share). The item id carries the row position, which onContextItemSelected decodes.
     * Out-of-range positions produce no entries at all.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && isPhoneAvailable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1581484385_25c89409ac_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes back from the system WRITE_SETTINGS screen. resultCode is ignored and
     * the permission is rechecked instead. When it is granted, the saved request is replayed
     * through requestSetSound, which may then ask for storage permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingIndex != -1) {
                    requestSetSound(this.pendingType, this.pendingIndex);
                }
            } else {
                this.pendingType = -1;
                this.pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons. Play hands this playlist to the service and starts
     * it at the local current index, or at 0 without a playlist. Pause and stop send the matching
     * service actions. Prev and next go to the service only when it plays this playlist; otherwise
     * they just move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between its two modes, and each change shows a toast naming the
                // new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast for each step.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Decodes a context-menu choice, with the group as the action and the item id as the row
     * position. An id of -1 and unknown groups go to the superclass. Every handled group returns
     * true, even when a missing playlist or service meant nothing was done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1:
                        if (this.ringtoneMenuEnabled) {
                            // Sound setting is a two-permission chain: WRITE_SETTINGS first
                            // through the system screen, then storage permission in
                            // requestSetSound.
                            if (canWriteSettings()) {
                                requestSetSound(1, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    case 2:
                        if (this.notificationMenuEnabled) {
                            if (canWriteSettings()) {
                                requestSetSound(2, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    case 3:
                        if (this.alarmMenuEnabled) {
                            if (canWriteSettings()) {
                                requestSetSound(3, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    case 4:
                        if (this.shareMenuEnabled) {
                            Intent intent = null;
                            if (this.playlist != null) {
                                AudioItem selected = this.playlist.getItem(itemId);
                                if (selected != null) {
                                    String text = buildNowPlayingText(selected);
                                    // Falls back to the app name when the built text is empty, so
                                    // the share text is never blank.
                                    String shareText = text.length() == 0
                                            ? getString(R.string.listening_to, AppColors.getName(this, this.appNameResId)) : text;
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
                                startActivity(intent);
                            }
                        }
                        break;
                    case 11:
                        // Download the track and start playing it once the download is done
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next(). With flags 0, a matching PendingIntent that
                                // already exists would otherwise be returned with its old extras,
                                // such as an earlier track index.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = selected.title;
                                Intent playIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1581484385_25c89409ac_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1581484385_25c89409ac_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1581484385_25c89409ac_playlist.json");
                                // The play intent carries a pending reload of this screen's saved
                                // playlist file, along with the playlist id and the manager's
                                // action prefix.
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (service != null) {
                                    // A bound cache service is called directly. Otherwise a
                                    // DOWNLOAD intent starts the service with autoplay on, and the
                                    // pending play intent is fired when the download finishes.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(selected.uri, false, true, service);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", selected.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", service);
                                        startService(downloadIntent);
                                    }
                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                                // Same download path without autoplay. downloadWithDefaults is
                                // used when the cache service is bound, and a DOWNLOAD intent with
                                // AUTOPLAY false is sent when it is not.
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", selected.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    this.audioCacheService.downloadWithDefaults(selected.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        if (this.playlist != null && this.audioCacheService != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                this.audioCacheService.cancelDownload(selected.uri);
                            }
                        }
                        break;
                    case 14:
                    case 15:
                        playTrack(itemId);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                        break;
                    case 16:
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service is playing; other rows are ignored.
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoResume(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 18:
                        // Rewind the track to its start, in the player and in the cache
                        if (this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            // For the playing row, the player seeks to 0 and the saved cache
                            // progress is reset. For any other row only the cache progress is
                            // reset, and only when the cache service is bound.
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
                    case 19:
                        if (this.playlist != null) {
                            AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                // Deletion goes through the bound service when available, or else
                                // through a DELETE intent carrying the uri.
                                if (this.audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", selected.uri);
                                    startService(deleteIntent);
                                } else {
                                    this.audioCacheService.deleteCached(selected.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (this.playlist != null) {
                AudioItem selected = this.playlist.getItem(itemId);
                if (selected != null) {
                    this.pendingItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen in a fixed order. The controls stub is inflated before any button lookup,
     * because the buttons live in the inflated layout. The list is set up next; recyclerView must
     * exist in the layout, as it is used without checks. Saved state is restored after that.
     * Finally the playlist is either requested from the manager or built directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1581484385_25c89409ac_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id its layout gives it rather than
            // taking one from the stub.
            viewStub.setInflatedId(View.NO_ID);
            // If the stub cannot inflate, the controls area is hidden rather than left empty.
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appNameResId == -1) {
            this.appNameResId = AppColors.resolve(this);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // restoringTrackInfo becomes true when the track-info dialog was open or a lookup
            // was running. The playlist load then gets a maximum age of 0 instead of 24 hours.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            // lastBadHtml and the track-info texts come back here, so a dialog shown again after
            // recreation has its content even without a new lookup.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTitleText(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.startPlayback = false;
        // When the manager is idle, an expandable playlist is requested from it, and any other
        // playlist is built on the spot from the four resource arrays. When the manager is already
        // busy, the screen waits for its broadcast instead of starting a second request.
        if (!Audioplayer_1581484385_25c89409ac_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1581484385_25c89409ac_track_types,
                    R.array.Audioplayer_1581484385_25c89409ac_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylistService(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Audioplayer_1581484385_25c89409ac/playlist_11";
                Playlist.PlaylistExpander loaded = builder.fromResources(this, R.array.Audioplayer_1581484385_25c89409ac_track_files,
                        R.array.Audioplayer_1581484385_25c89409ac_track_titles,
                        R.array.Audioplayer_1581484385_25c89409ac_track_descriptions,
                        R.array.Audioplayer_1581484385_25c89409ac_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.ownerClassName = getClass().getName();
                // The directly built playlist has no load broadcast coming, so the list is filled
                // right away.
                this.playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // After recreation the expandability flags already came from the saved state, so they
            // are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1581484385_25c89409ac_track_types, R.array.Audioplayer_1581484385_25c89409ac_track_files);
            }
            // A running expansion shows the spinner; the PLAYLIST_EXPANDED broadcast hides it.
            if (Audioplayer_1581484385_25c89409ac_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // With STREAM_MUSIC the volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 requests the theme-derived colors. onToolbarSwatchReady may recolor again later with
        // swatch colors.
        applyToolbarColors(-1);
    }

    /**
     * Managed dialogs are built once per id; onPrepareDialog fills them each time they are shown.
     * Dialog 2 holds the track-info view, and both its OK button and its cancel clear
     * showingTrackInfo. Dialog 3 is an indeterminate progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                d = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audioplayer_1581484385_25c89409ac.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1581484385_25c89409ac.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the lookup and removes dialog 3, so the next
                        // showDialog(3) builds a fresh one and prepares it for a new item.
                        if (Audioplayer_1581484385_25c89409ac.this.pendingTask != null) {
                            Audioplayer_1581484385_25c89409ac.this.pendingTask.cancel(true);
                            Audioplayer_1581484385_25c89409ac.this.pendingTask = null;
                            Audioplayer_1581484385_25c89409ac.this.pendingItem = null;
                            Audioplayer_1581484385_25c89409ac.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    /**
     * Share is pinned to the toolbar with its icon when enabled, and removed otherwise. The
     * refresh item is kept only for expandable playlists, and a spinner deferred by
     * showRefreshSpinner is applied once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Keeps share in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshSpinner();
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
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A running lookup is cancelled so its callback does not reach a destroyed screen, and the
     * service reference is dropped.
     */
    @Override
    public void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved before expanding so that refreshPlaylistView can scroll
            // back to it after the new playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // The repeat options need a playlist. Without one they are reported as unhandled
                // and passed to the superclass.
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                String str = "";
                // The share text comes from the service's now-playing text when a track is loaded,
                // with the address appended for URL items. Otherwise it comes from the local
                // current item, and finally from the app name.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        str = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem current = this.audioService.getCurrentItem();
                    if (current != null && current.isUrl()) {
                        if (str.length() > 0) {
                            str = str + " ";
                        }
                        str = str + current.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    str = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = str.length() == 0
                        ? getString(R.string.listening_to, AppColors.getName(this, this.appNameResId)) : str;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                handled = true;
                break;
            // Both shuffle options apply the mode without a toast, and then the item is also
            // passed to the superclass, since handled stays false.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the list position on every pause, so a rebuilt adapter can scroll back.
        // retainingInstance goes back to false after any retained configuration change.
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * For dialog 2, it copies the saved track-info fields into the view. For dialog 3, it starts
     * the background lookup that suits pendingItem. Because pendingItem is restored in onCreate,
     * preparing dialog 3 again after recreation starts the lookup again.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or null title shows the track_has_no_title text instead of a blank
                    // line.
                    textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView sectionText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each section (heading, divider and text) is shown only when its value is
                // non-empty, and is otherwise GONE so it takes no space.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoArtist);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                sectionText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoAlbum);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                sectionText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoYear);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                sectionText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoShoutcast);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                sectionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoDescription);
                        sectionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has been laid out;
                            // scrolling before layout would have no content height to scroll
                            // within.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1581484385_25c89409ac.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                // Live streams query stream metadata from their uri, unless isNewHtml rejects it.
                // In that case empty info is shown at once without a network request.
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        ItemSourceListener listener = new ItemSourceListener(this, audioItem);
                        MetadataFetchTask streamInfoTask = new MetadataFetchTask(listener);
                        this.pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ItemResult.empty());
                    return;
                }
                this.pendingItem = audioItem;
                ItemInfoListener listener = new ItemInfoListener(this, audioItem);
                // Asset items are opened from the app's assets, with the playlist folder as a
                // prefix. For example, folder "music" and uri "a.mp3" open "music/a.mp3", while a
                // null or empty folder opens "a.mp3".
                if (audioItem.isAsset()) {
                    AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                    this.pendingTask = assetTask;
                    try {
                        String fileName = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new ShowItemDetailsTask(this, audioItem));
                        }
                        return;
                    }
                }
                // Any other item is read as a file or uri by FileMetadataTask.
                FileMetadataTask fileTask = new FileMetadataTask(listener);
                this.pendingTask = fileTask;
                fileTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, an error task is posted instead, so the progress dialog is not
            // left waiting.
            if (this.handler != null) {
                this.handler.post(new TrackInfoErrorTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the menu entries matching the current modes, using the same precedence as the
        // toolbar indicators.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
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
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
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
     * Request codes 1 to 3 are the menu groups requestSetSound used. Only the first result is
     * checked, and the stored pendingIndex picks the track. The pending request is cleared after
     * any result, including codes handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(this.pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(this.pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetSound(this.pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingType = -1;
        this.pendingIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists refresh on restart. An EXPANDED status triggers a new
        // expansion, and a SAVED status reloads the saved file with the one-day limit.
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus readStatus = Audioplayer_1581484385_25c89409ac_PlaylistManager.readStatus(this);
            if (readStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (readStatus == PlaylistStatus.SAVED) {
                loadPlaylistService(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change; onPause resets the
        // flag.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view only while dialog 2 is showing; otherwise
        // the previous value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback service and the cache service unless already bound or binding. It then
     * registers each local receiver once, and finally refreshes the controls. Until the player
     * connects, the controls show the no-track state.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.streamType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // The START action with player type 0 is used only for binding; onServiceConnected
            // then syncs the playlist.
            Intent intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Reverses onStart. The playlist is saved unless the manager is already saving or expanding,
     * the cache task is cancelled, both services are unbound, the receivers are unregistered, and
     * the cached views are dropped so they are looked up again later. The spinner is hidden
     * because the menu will not show an action view while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1581484385_25c89409ac_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        hideRefreshSpinner();
    }

    /**
     * -1 means no swatch color, and the controls bar keeps its background. The text color is still
     * passed on, where -1 again means theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int secondaryTextColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColors(secondaryTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playlist manager results. LOADED and EXPANDED replace this screen's playlist with
     * the manager's current one, re-apply the stored modes, sync the service and refresh the list.
     * NOT_LOADED falls back to a full expansion. An ERROR reporting ERROR_EXPANDING stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean updateService = true;
            if (loaded) {
                // Decided before the playlist is swapped: the service is updated only when it
                // exists and holds no playlist or the same one. This also keeps setPlaylist from
                // being called on a missing service.
                if (Audioplayer_1581484385_25c89409ac.this.audioService == null
                        || Audioplayer_1581484385_25c89409ac.this.audioService.getPlaylist() != null
                        && !Audioplayer_1581484385_25c89409ac.this.audioService.getPlaylist().isSameAs(Audioplayer_1581484385_25c89409ac.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1581484385_25c89409ac.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1581484385_25c89409ac.this.getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1581484385_25c89409ac_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Audioplayer_1581484385_25c89409ac.this.playlist = currentPlaylist;
                    // The stored modes override whatever the saved or expanded playlist carried,
                    // so the user's last choice wins.
                    Audioplayer_1581484385_25c89409ac.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1581484385_25c89409ac.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1581484385_25c89409ac.this.syncServicePlaylist(Audioplayer_1581484385_25c89409ac.this.playlist);
                    Audioplayer_1581484385_25c89409ac.this.refreshPlaylistView();
                    Audioplayer_1581484385_25c89409ac.this.updateModeIndicators();
                    // A freshly loaded playlist is written back at once, so the saved file
                    // reflects the synced current index and modes.
                    Audioplayer_1581484385_25c89409ac.this.savePlaylist();
                    if (updateService) {
                        Audioplayer_1581484385_25c89409ac.this.audioService.setPlaylist(Audioplayer_1581484385_25c89409ac.this.playlist);
                        Audioplayer_1581484385_25c89409ac.this.audioService.startPosition = 0;
                    }
                    Audioplayer_1581484385_25c89409ac.this.updateSeekBar();
                    if (Audioplayer_1581484385_25c89409ac.this.audioService != null && Audioplayer_1581484385_25c89409ac.this.isPlayingPlaylist()
                            && Audioplayer_1581484385_25c89409ac.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1581484385_25c89409ac.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                Audioplayer_1581484385_25c89409ac.this.expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (Audioplayer_1581484385_25c89409ac.this.audioService == null
                        || Audioplayer_1581484385_25c89409ac.this.audioService.getPlaylist() != null
                        && !Audioplayer_1581484385_25c89409ac.this.audioService.getPlaylist().isSameAs(Audioplayer_1581484385_25c89409ac.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1581484385_25c89409ac.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1581484385_25c89409ac.this.getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1581484385_25c89409ac_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Audioplayer_1581484385_25c89409ac.this.playlist = currentPlaylist;
                    Audioplayer_1581484385_25c89409ac.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1581484385_25c89409ac.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1581484385_25c89409ac.this.syncServicePlaylist(Audioplayer_1581484385_25c89409ac.this.playlist);
                    Audioplayer_1581484385_25c89409ac.this.refreshPlaylistView();
                    Audioplayer_1581484385_25c89409ac.this.updateModeIndicators();
                    if (updateService) {
                        Audioplayer_1581484385_25c89409ac.this.audioService.setPlaylist(Audioplayer_1581484385_25c89409ac.this.playlist);
                        Audioplayer_1581484385_25c89409ac.this.audioService.startPosition = 0;
                    }
                }
                Audioplayer_1581484385_25c89409ac.this.hideRefreshSpinner();
                return;
            }
            if (!"com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_25c89409ac.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status is parsed with valueOf, which throws IllegalArgumentException for a
                // name that is not a PlaylistStatus constant. Only ERROR_EXPANDING has a reaction.
                String status = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1581484385_25c89409ac.this.hideRefreshSpinner();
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
        }
    }

    /**
     * Applies playback service broadcasts to the controls. Anything arriving while the service
     * plays some other playlist is ignored, so this screen only mirrors its own tracks.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1581484385_25c89409ac.this.isPlayingPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                // The state extra is parsed with valueOf, so a missing or unknown state name
                // throws rather than falling to the default branch.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (Audioplayer_1581484385_25c89409ac.this.audioService != null) {
                            Audioplayer_1581484385_25c89409ac.this.setTitleText(Audioplayer_1581484385_25c89409ac.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1581484385_25c89409ac.this.updatePlayPauseButtons(true);
                        Audioplayer_1581484385_25c89409ac.this.stopBlinking();
                        if (Audioplayer_1581484385_25c89409ac.this.seekBar != null) {
                            Audioplayer_1581484385_25c89409ac.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1581484385_25c89409ac.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        Audioplayer_1581484385_25c89409ac.this.resetProgress();
                        Audioplayer_1581484385_25c89409ac.this.updatePlayPauseButtons(false);
                        Audioplayer_1581484385_25c89409ac.this.stopBlinking();
                        // A stop blanks the title unless it already shows no_track.
                        // NOW_PLAYING_TEXT_CHANGED keeps that blank while the service stays
                        // stopped.
                        if (Audioplayer_1581484385_25c89409ac.this.statusText != null
                                && !Audioplayer_1581484385_25c89409ac.this.statusText.equals(Audioplayer_1581484385_25c89409ac.this.getString(R.string.no_track))) {
                            Audioplayer_1581484385_25c89409ac.this.setTitleText("");
                        }
                        break;
                    case Playing:
                        Audioplayer_1581484385_25c89409ac.this.updateSeekBar();
                        Audioplayer_1581484385_25c89409ac.this.updatePlayPauseButtons(true);
                        Audioplayer_1581484385_25c89409ac.this.stopBlinking();
                        break;
                    case Paused:
                        Audioplayer_1581484385_25c89409ac.this.updatePlayPauseButtons(false);
                        Audioplayer_1581484385_25c89409ac.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list, so row markers for playing, paused or
                // stopped follow the service.
                RecyclerView.Adapter adapter = Audioplayer_1581484385_25c89409ac.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1581484385_25c89409ac.this.seekBar != null) {
                    // The position arrives in the same units as the seek bar's maximum, which
                    // updateSeekBar sets from getDuration.
                    int position = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    Audioplayer_1581484385_25c89409ac.this.seekBar.setProgress(position);
                    Audioplayer_1581484385_25c89409ac.this.setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text is blanked when the service is
                // stopped and the title is not already no_track. For example, after a stop leaves
                // "" as the title, a late text update does not bring the old track name back.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (Audioplayer_1581484385_25c89409ac.this.audioService != null
                            && Audioplayer_1581484385_25c89409ac.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1581484385_25c89409ac.this.statusText != null
                            && !Audioplayer_1581484385_25c89409ac.this.statusText.equals(Audioplayer_1581484385_25c89409ac.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Audioplayer_1581484385_25c89409ac.this.getString(R.string.no_track);
                }
                Audioplayer_1581484385_25c89409ac.this.setTitleText(nowPlayingText);
                return;
            }
            if (!"com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                // Error messages replace the title text directly and stay until the next title
                // update.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1581484385_25c89409ac.this.setTitleText(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files on disk and the player state
    final class CacheCheckTask extends AsyncTask {
        Audioplayer_1581484385_25c89409ac activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoCache = CachePrefs.isAutoDownloadEnabled();
                // With a player bound, the pass also handles queued downloads and playing markers.
                // Without one, only the downloaded flags are checked.
                if (this.activity.audioService != null) {
                    boolean isMatch = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service is on another playlist, isMatch is false, so no item gets
                    // the current-track treatment below whatever current holds.
                    AudioItem current = isMatch ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    changed = false;
                    // isCancelled is checked on every pass, so onStop's cancel ends the loop early
                    // instead of finishing the whole playlist.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(current);
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    // A downloaded flag survives only when caching is enabled and
                                    // the file is still on disk; otherwise it is cleared.
                                    if (!(cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items start downloading only with auto-download on, and
                                // only for downloadable items that are not live streams. Stale
                                // PLAYING or STREAMING markers on rows that are not the service's
                                // current track become STOPPED.
                                if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.downloadWithDefaults(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isMatch || !isCurrent)) {
                                    this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's record follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused. A stopped player leaves the
                            // record as it is and does not count as a change.
                            if (isMatch && isCurrent) {
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                this.activity.audioCacheService.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Every cache record that reaches this point without a continue
                                // has been rewritten, so it counts as a change.
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The list is redrawn only for a pass that finished uncancelled and changed something,
            // and only while the list view exists.
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
