/*
 * Runs a playlist screen for audio. It shows a Playlist in a RecyclerView and drives a bound
 * AudioService by sending it play, pause, stop, previous and next intents, then mirrors the
 * service in a seek bar, time labels, a title and play/pause buttons. onStart binds the player and
 * cache services and registers three local broadcast receivers, and onStop saves an expandable
 * playlist, cancels the cache task, unbinds and unregisters them again. Loading and expanding the
 * list happen in a separate playlist manager service, whose LOADED and EXPANDED broadcasts replace
 * the local playlist and sync it into the player service. Shuffle and repeat modes are persisted
 * in shared preferences and pushed to both the local and the service playlist. A per-row context
 * menu sets ringtone, notification or alarm sounds through permission steps, shares a track, or
 * opens a track info dialog filled by background metadata tasks.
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

public class Audioplayer_1581484385_c68e8fe4e2
    extends AndromoActivity
    implements
        View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener
{
    private static boolean initialFlag = true;
    /**
     * Shared by all instances of the class; isParentReachable passes it this activity and the
     * fixed key "material" and returns its answer unchanged.
     */
    private static AndromoActivity.ParentReachabilityChecker parentReachability = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Background colour taken from the toolbar swatch's min value and painted on the music
     * controls bar; it stays at its default of 0 until a swatch with min other than -1 arrives.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. updatePlaybackUi
     * and the state receiver compare it with the no_track string to decide whether to overwrite
     * it, and it survives recreation under the StatusText key.
     */
    private String statusText;
    /**
     * Player service taken from the binder in playerConnection. It is null before the first
     * connection and is set back to null in onDestroy, so callers check it, directly or through
     * isPlayingPlaylist, before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver serviceReceiver;
    /**
     * True from the cache connection's onServiceConnected until onStop unbinds or the service
     * disconnects; onStart binds only while it is false.
     */
    private boolean cacheBound;
    /**
     * Cache service from cacheConnection. While it is null, the context-menu download and delete
     * paths start AudioCacheService with intents instead, and the cancel path does nothing.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reconcile task started on each cache connection; onStop cancels it, and onPostExecute checks
     * isCancelled, so a late result does not redraw a stopped screen.
     */
    private PlaylistCacheTask cacheTask;
    /**
     * Content view of the track info dialog, inflated once in onCreateDialog and then searched by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's ScrollView. onSaveInstanceState captures it,
     * onPrepareDialog re-applies it, and showTrackInfo resets it to 0 for each new track.
     */
    int trackInfoScrollY;
    /**
     * These strings are what the info dialog shows: applyTrackInfo writes them, onPrepareDialog
     * renders them, and the instance state carries them across recreation so the dialog can be
     * rebuilt without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Row whose info is being fetched while progress dialog 3 is up. Set by the context menu
     * before showDialog(3), read by onPrepareDialog to start the fetch, saved as GettingTrackInfo,
     * and cleared when the info dialog is about to open or the fetch is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * Metadata task currently running for the info dialog, held so the progress dialog's cancel
     * listener and onDestroy can cancel it.
     */
    BlinkTask infoTask;
    /**
     * Message stored by the stream metadata fetch when it fails with code -1 or -3. isNewHtml
     * compares a stream's uri with it, and an equal uri skips the network fetch. It is saved and
     * restored under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable says the resource arrays need the playlist manager. Then the
     * list is loaded, expanded and saved through that service, the refresh action is offered, and
     * onStop and onRestart act on it.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 starts once both a playlist and the service exist, after which the flag
     * is cleared; onCreate starts it as false.
     */
    private boolean autoPlayFirst;
    /**
     * Set true when the activity hands over its non-configuration instance and back to false in
     * onPause.
     */
    private boolean retainingConfig;

    /**
     * The list view
     */
    protected RecyclerView recycler;

    /**
     * The layout manager for the recycler view.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action found in onCreateOptionsMenu; null before the menu exists or when the
     * playlist is not expandable, in which case spinner requests are deferred through
     * startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu starts the
     * spinner when it sees the flag, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists and carried through the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; onPrepareDialog fills the dialog
     * only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Playlist the list shows. It is built from resource arrays in onCreate or replaced by the
     * playlist manager's result, and after a service connection it may become the very object the
     * service holds.
     */
    private Playlist playlist;
    private CacheLoadTask cacheLoader;
    /**
     * Views below are looked up lazily by their setters. onStop nulls trackTitleView and seekBar
     * so the next start looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate resolves it through AppColors.
     */
    int shareLabelId = -1;    //for share intent
    /**
     * Menu type (1 ringtone, 2 notification, 3 alarm) and row position waiting on a permission
     * answer. Every outcome of the permission steps resets both to -1.
     */
    private int pendingRequestType = -1;
    private int pendingItemIndex = -1;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for play, pause, skip, title and time views and for the active shuffle or repeat
     * indicator; applyThemeColors overwrites it from the theme or the swatch.
     */
    private int accentColor = -0x20000001;
    /**
     * Dimmed tint for inactive indicators, derived from accentColor in applyThemeColors.
     */
    private int indicatorColor = -0x20000001;
    /**
     * serviceBound is true between onServiceConnected and unbinding or disconnect. bindPending
     * marks a bindService call not yet answered, so onStart and playTrackAt do not bind twice.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Gates for the ringtone, notification, alarm and share context entries and the toolbar share
     * action; each is checked both when a menu is built and when an entry is chosen.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareItem = true;
    private boolean showShareMenu = true;
    /**
     * Visibility the next blink run applies to the current time label.
     */
    private boolean timeVisible = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. Whichever of
     * refreshPlaylistView or the service connection handles it resets it to -1, so it plays at
     * most once.
     */
    private int autoPlayTrack = -1;

    /**
     * Only the exact MEDIA_MOUNTED state counts; a read-only mount or missing storage returns
     * false and setSound reports that no sound can be set.
     */
    private static boolean isStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Codes 1, 2 and 3 are the menu types setSoundWithPermission uses as request codes. A grant
     * continues with setSound for the row kept in pendingItemIndex and the matching
     * RingtoneManager type; a denial or an empty result array drops the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every code, including those passed to the base class, so a stale row never
        // carries into the next request.
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    /**
     * A null TelephonyManager counts as having phone hardware, so the ringtone entry is then still
     * offered; only PHONE_TYPE_NONE reports no phone.
     */
    private boolean hasPhoneHardware() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Second step of the sound flow, after write-settings access. The pending pair is stored first
     * because the storage permission answer arrives later in onRequestPermissionsResult. With
     * WRITE_EXTERNAL_STORAGE already granted, the sound is set at once.
     */
    private void setSoundWithPermission(int type, int itemIndex) {
        pendingRequestType = type;
        pendingItemIndex = itemIndex;
        int hasWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, the request goes out only after the user confirms
            // the dialog; the negative button, any other button value and cancelling all clear the
            // pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads the request code from pendingRequestType, which
                                        // holds the type stored at the start of this method.
                                        ActivityCompat.requestPermissions(Audioplayer_1581484385_c68e8fe4e2.this,
                                                new String[] {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        },
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                // The menu type itself is the request code, so onRequestPermissionsResult can map
                // 1, 2 or 3 back to a ringtone type.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        type);
            }
        } else {
            // Example: type 3 for row 4 with the permission held calls setSound(4, TYPE_ALARM); a
            // type outside 1 to 3 leaves -1 and sets nothing. The pending pair is cleared here
            // because no permission answer will follow.
            int ringtoneType = -1;
            switch (type) {
                case 1:
                     ringtoneType = RingtoneManager.TYPE_RINGTONE;
                     break;
                case 2:
                     ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                     break;
                case 3:
                     ringtoneType = RingtoneManager.TYPE_ALARM;
                     break;
            }
            if (ringtoneType != -1) {
                setSound(itemIndex, ringtoneType);
            }
            pendingRequestType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissal by
     * back press goes to the separate cancel listener.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Asks the playlist manager service to load the playlist JSON file, passing the maximum age in
     * milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts that follow.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_c68e8fe4e2_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Completes a metadata fetch started in onPrepareDialog. The in-flight markers are cleared at
     * once, and the dialog work is posted to handler, which was created with the activity, so it
     * runs on that thread whichever thread the callback comes from.
     */
    private void showTrackInfo(final AudioItem item, final ItemResult result, final TrackInfo tags) {
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog (id 3) is removed before the info dialog (id 2) opens,
                    // and the scroll offset is reset so the new track's info starts at the top.
                    removeDialog(3);
                    applyTrackInfo(item, result, tags);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Copies an item, an optional stream result and optional file tags into the trackInfo fields.
     * The stream status block is built only when a result other than ItemResult.empty() is given;
     * otherwise the title is just the item's title.
     */
    private void applyTrackInfo(AudioItem item, ItemResult result, TrackInfo tags) {
        String title = "", status = "";
        if (result != null && result != ItemResult.empty()) {
            String nl = System.getProperty("line.separator");
            // Example: item title "Radio One" and song title "Song A" give "Radio One", two line
            // separators, then "Song A"; an empty song title leaves only "Radio One".
            title = result.getSongTitle().length() > 0 ?
                    item.title + nl + nl + result.getSongTitle() :
                    item.title;
            // A non-zero status picks the online string. The lines after it fill current and
            // unique listeners, peak listeners, maximum listeners and bitrate into their format
            // strings, one per line.
            status =
                    getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + nl +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + nl +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            title = item.title;
        }
        trackInfoTitle = title;
        // The tags of a file or asset; a stream has none.
        trackInfoAlbum = tags != null ? tags.album : "";
        // Tags are null for streams and for asset reads that failed, which leaves these fields
        // empty so onPrepareDialog hides their rows.
        trackInfoArtist = tags != null ? tags.artist : "";
        trackInfoYear = tags != null ? tags.year : "";
        // Stays empty whenever the result branch above was skipped, which hides the stream status
        // section of the dialog.
        trackInfoShoutcast = status;
        trackInfoDescription = item.description;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    /**
     * The view is found on first use and cached; a missing view makes the call a no-op rather than
     * a crash.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Applies a shuffle mode to the local list, then the service list, then the indicator and the
     * saved preference. The local list is reshuffled whenever SHUFFLE is chosen, even if it was
     * already shuffled.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = shuffleMode;
            // The service list is reshuffled only when there is no local list or hasSameOrder
            // reports it differs from the freshly shuffled local one, so a service list already in
            // that order keeps it.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist == null || !svcPlaylist.hasSameOrder(playlist))) {
                svcPlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        // Saved with commit, which writes synchronously, so the next currentShuffleMode call reads
        // the new mode; that saved value takes priority over the playlist fields.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        // Menu choices pass null and get no toast; taps on the shuffle indicator pass a message.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One Toast is created lazily and reused, so quick repeated taps replace its text instead of
     * queueing several toasts. Null or empty messages are ignored.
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
     * Tints the player controls. A primary of -1 means no swatch colour: the toolbar theme's text
     * colour is used when the theme attribute exists, and otherwise accentColor keeps its previous
     * value.
     */
    private void applyThemeColors(int primary) {
        if (primary == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primary = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                accentColor = primary;
            }
        } else {
            accentColor = primary;
        }
        // Indicators start from the accent colour and are dimmed through getInactiveColor only
        // when a toolbar theme exists; updateShuffleIcon and updateRepeatIcon later tint the
        // active mode back to accentColor.
        indicatorColor = accentColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            indicatorColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }
        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }
        TextView timeView = (TextView)findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }
        ImageView prevView = (ImageView)findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView)findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalView = (TextView)findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(accentColor);
        }
    }

    /**
     * Checks in order: storage mounted, playlist present, row valid, not a live stream, and phone
     * hardware for the ringtone type. Each failure shows its own long toast, naming the sound type
     * where the string takes it; passing all checks hands the work to SetRingtoneService.
     */
    private void setSound(int index, int type) {
        if (!isStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            // An index outside the playlist is treated like a missing item and reports the
            // could-not-get-item error.
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The item, the playlist's folder and the RingtoneManager type travel as
                    // extras; the service does the actual work.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pushes the mode to the service first, then the local list, the indicator and the REPEAT_MODE
     * preference, so all four agree after the call.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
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

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved and
     * restored.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Used when playback stops: the bar goes back to 0 and the current time to "0:00", while the
     * total time is left as it was.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True only while the service is bound and its playlist isSameAs the local one. Many UI
     * updates and every AudioServiceReceiver broadcast are gated on it, so playback of another
     * screen's list does not drive these controls.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * SHUFFLE keeps whatever drawable is set and tints it with accentColor; SEQUENTIAL and any
     * other value reset the shuffle drawable and tint it with indicatorColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF shows the repeat icon in the inactive colour, ONE_TRACK the repeat-one icon in the
     * accent colour, and ALL_TRACKS the repeat icon in the accent colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int color = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                    indicator.setColorFilter(color);
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The saved preference wins. savedRepeatMode answers OFF when nothing was saved, so the
     * playlist and service fallbacks only apply when getPrefs returns null.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same priority as currentRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Redraws the controls from the service. When the service plays this list, the bar is enabled
     * and filled from the current position and duration and a listener is attached; otherwise
     * everything resets to the idle look. The seek bar is looked up again on every call.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced from the service only when no title view is cached or
                    // the title is unset or still shows no_track, so text set by broadcasts is
                    // kept.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String time;
                    int position = audioService.getCurrentPosition();
                    // The service reports -1 when it has no position, which shows 0 on the bar and
                    // "0:00". The same values feed setMax, setProgress and TimeFormatter, so bar
                    // and labels share one unit.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        time = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int duration = audioService.getDuration();
                    time = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTotalTime(time);
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second progressUpdater loop, which reschedules itself
                        // while the service keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek: setProgress calls from this class also reach this
                        // listener, with fromUser false, and are ignored. The time label follows a
                        // drag while the service is bound, but the seek is sent only when the
                        // service plays this list.
                        if (fromUser) {
                            if (audioService != null) {
                                if (Audioplayer_1581484385_c68e8fe4e2.this.isPlayingPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                updateControls(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                hideBlink();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * False when the cache service is unbound or the path is null or empty; otherwise the cache
     * service maps the stored name to a full path and the file's existence decides.
     */
    private boolean isFileAvailable(String filePath) {
        if (audioCacheService == null) {
            return false;
        }
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        String filename = audioCacheService.getFilePath(filePath);
        File file = new File(filename);
        return file.exists();
    }

    /**
     * False for a null uri and for a uri equal to lastBadHtml, so only the target of a recorded
     * failure is skipped.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * With the refresh item present, a ProgressBar replaces its icon; before the menu exists the
     * request is remembered and started in onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the deferred flag, even before the menu exists, so a stop that arrives first
     * cancels a pending start.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    private void updateIndicators() {
        Playlist.ShuffleMode shuffleMode = currentShuffleMode();
        updateShuffleIcon(shuffleMode);
        Playlist.RepeatMode repeatMode = currentRepeatMode();
        updateRepeatIcon(repeatMode);
    }

    /**
     * Before API 23 there is no per-app write-settings grant, so it counts as allowed; from API 23
     * the system setting decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The playlist travels through the manager's static current-playlist holder, not the intent,
     * so it is set before the service is started with the save action and file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_c68e8fe4e2_playlist.json");
        Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Reconciles a freshly loaded list with what the service is playing, then hands the list to
     * the service. Callers assign this.playlist to the same list before calling, so the parameter
     * and the field refer to the same object.
     */
    private void syncPlaylistWithService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.sync();
                // When the service list does not match the one held here but isSameAs the given
                // list, the given list takes the service's current position; when it is not the
                // same list at all, the method returns without touching the service.
                if (!audioPlaylist.matches(this.playlist)) {
                    if (!audioPlaylist.isSameAs(playlist)) {
                        return;
                    }
                    //update the playerState from the audioService and transfer the expanded
                    //playlist that we just loaded
                    int index = audioPlaylist.getCurrentIndex();
                    // The service's own index is trusted only if the item there is still its
                    // current item; otherwise that item is looked up in the given list, first by
                    // object and then by uri. Example: index 3 holding a different item than
                    // getCurrentItem gives -1, so the current item's uri is searched.
                    if (index != -1) {
                        AudioItem item = audioPlaylist.getItem(index);
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (!AudioItem.areSame(item, currentItem)) {
                            index = -1;
                        }
                    }
                    if (index == -1) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            //try to find this item in our list
                            //1) find by object
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                //2) find by string
                                index = playlist.indexOfUri(item.uri);
                            }
                        }
                    }
                    // A lookup that found nothing leaves the given list's position unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied into the list, where saveListPosition
                // stores it as playerState.
                AudioService.PlaybackState state = audioService.getState();
                playlist.state = state;
            }
            // The service always ends up holding the given list, and startPosition is reset to 0,
            // whether or not a service playlist existed.
            audioService.setPlaylist(playlist);
            // Reached whenever the service exists and the early return was not taken;
            // startPosition is reset to 0 here as at the other handovers in this class.
            audioService.startPosition = 0;
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when the caller says playing and the
     * service holds this list. Example: playing true for a different list still shows play.
     */
    private void updateControls(boolean playing) {
        boolean flag = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (flag) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (flag) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds share text for a row. Examples: title "Song", artist "A", album "B", year "1999"
     * gives "Song (A, B, 1999)"; album "B" and year only gives "Song (B, 1999)"; year only gives
     * "Song (1999)"; no tags leaves "Song".
     */
    private String describeItem(AudioItem item) {
        String text = "";
        boolean hasTitle = false;
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String title = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String desc = title + " (";
                    if (hasArtist) {
                        desc += artist;
                        if (hasAlbum) {
                            desc += ", " + album;
                        }
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            desc += year;
                        }
                    } else {
                        desc += album;
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    }
                    desc += ")";
                    title = desc;
                }
                text = title;
                hasTitle = text.length() > 0;
                // URL items append their uri after the title, separated by a space; items without
                // a title use the uri alone, and the text is finally wrapped in the listening_to
                // string.
                if (item.isUrl()) {
                    if (hasTitle) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Returns "audio_event", the lower-cased type followed by the suffix.
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Creates the adapter on first use or hands the current playlist to the existing one, restores
     * the saved scroll position, and then considers auto-play. Nothing happens while the recycler
     * is missing.
     */
    private void refreshPlaylistView() {
        if (recycler == null) {
            return;
        }
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1581484385_c68e8fe4e2));
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // autoPlayTrack is -1 unless the launching intent asked for a track. Either form of
            // auto-play only fires while the service is stopped, or while it is paused on a
            // different list. It never interrupts the list already playing here.
            if (autoPlayTrack < 0) {
                // Without a requested track, autoPlayFirst decides whether track 0 starts; a
                // requested track is consumed whether or not it actually played.
                if (autoPlayFirst) {
                    boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                        playTrackAt(0);
                    }
                } else {
                    return;
                }
            } else {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Moves the local cursor, then, if the adapter has an item at that index and the service
     * exists, hands the list to the service, turns auto-resume off and sends a play intent
     * carrying the index. An index the adapter cannot resolve only moves the cursor.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter)recycler.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updatePlaybackUi look it up and
            // rewrite the title from the service.
            trackTitleView = null;
            // The play intent already went through startService; binding here lets the UI follow
            // the service, and when already bound the UI refreshes at once instead.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * First step of the sound flow on API 23 and later: after the user confirms, the system
     * write-settings screen for this package opens, and onActivityResult picks up with request
     * code 50. Declining or cancelling clears the pending pair.
     */
    private void requestWriteSettingsPermission(int type, int itemIndex) {
        pendingRequestType = type;
        pendingItemIndex = itemIndex;
        showMessageDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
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
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Returning from the write-settings screen re-checks the grant; if granted and a request is
     * still pending, the flow resumes with the storage permission step, otherwise the pending pair
     * is dropped. The base class sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingItemIndex != -1) {
                    setSoundWithPermission(pendingRequestType, pendingItemIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        int resId = -1;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Seeds the manager's static holder with a built playlist carrying name, source, current modes
     * and owner class, then sends the four resource array ids and the file name with
     * SAVE_AFTER_EXPANDING set. The spinner runs until an EXPANDED or ERROR_EXPANDING broadcast,
     * or onStop, stops it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1581484385_c68e8fe4e2/playlist_12";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = currentRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra(
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1581484385_c68e8fe4e2_track_files);
        expandIntent.putExtra(
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1581484385_c68e8fe4e2_track_titles);
        expandIntent.putExtra(
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1581484385_c68e8fe4e2_track_descriptions);
        expandIntent.putExtra(
            "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1581484385_c68e8fe4e2_track_types);
        expandIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_c68e8fe4e2_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Builds the options menu: the share action is pinned to the bar with its icon when enabled
     * and removed otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only when needRefreshAction is set; a spinner requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the radio items that match the current modes each time the menu opens; any shuffle
     * mode other than SEQUENTIAL checks the on item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                switch (currentShuffleMode()) {
                    case SEQUENTIAL:
                        item = submenu.findItem(R.id.shuffle_mode_off);
                        if (item != null) {
                            item.setChecked(true);
                        }
                        break;
                    default:
                        item = submenu.findItem(R.id.shuffle_mode_on);
                        if (item != null) {
                            item.setChecked(true);
                        }
                        break;
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int resId = R.id.repeat_mode_off;
                switch (currentRepeatMode()) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                }
                item = submenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Modes live in a preference file with a fixed name that does not include this class's name,
     * so any screen reading that file sees the same modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields OFF; a stored name that is not a RepeatMode constant makes valueOf
     * throw IllegalArgumentException.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(modeName);
        }
        return null;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(modeName);
        }
        return null;
    }

    /**
     * Handles toolbar actions; anything not handled here, including the shuffle choices, goes to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Share text prefers the service's now-playing text (plus the uri for URL items)
            // whenever the service has a track, then the local current row, and finally the app
            // name from AppColors.
            case R.id.share:
                String title = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUrl()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        title += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = describeItem(playlist.getCurrentItem());
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to,
                            AppColors.getName(this, shareLabelId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(shareIntent);
                handled = true;
                break;
            // This action only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(Audioplayer_1581484385_c68e8fe4e2.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // Refresh stores the scroll position first, then re-expands the playlist from the
            // resource arrays through the manager.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The repeat choices are handled only with a playlist; without one the base class gets
            // them.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // The shuffle choices leave handled false, so the base class also sees the item and
            // its return value is passed on.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reads the per-activity preferences, not the mode file, and scrolls to the stored row, 0 when
     * none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible, plus the
     * playlist's state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void startBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Stops blinking only when the time view is known, and forces it visible because a blink may
     * have left it hidden.
     */
    private void hideBlink() {
        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    // toggles the current time label while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable() {
        // Each run flips the label between visible and invisible; BlinkController decides when
        // runs happen.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(
                        timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Copies the service position into the bar and label, then reschedules itself after 1000 ms
     * only while the service is playing, so the loop ends by itself on pause or stop. A -1
     * position shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Routes the control buttons to service intents or local playlist moves.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play always hands the local playlist to the service first, so it takes
                        // over from any other list; the index is the local cursor, or 0 without a
                        // playlist.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        intent = new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                        int index = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", index);
                        intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        analyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // When the service is on this list it changes the track; otherwise only the
                    // local cursor moves and the rows redraw, without starting playback.
                    if (isPlayingPlaylist()) {
                        intent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        intent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
                    if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
                    // toast naming the new mode.
                    Playlist.RepeatMode repeatMode = currentRepeatMode();
                    switch (repeatMode) {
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
                    break;
            }
        }
    }

    /**
     * Negative positions are ignored; any other tap plays that row and starts it on the service.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
     * the item id the row position, which onContextItemSelected decodes. The ringtone entry also
     * requires phone hardware, and the info entry appears only when the row has an item.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneItem && hasPhoneHardware()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationItem) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmItem) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareItem) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the group as the action and the item id as the row. An item id of -1 goes to the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent = null;
        switch (item.getGroupId()) {
            // Ringtone, notification and alarm share one flow: write-settings access first, then
            // storage permission in setSoundWithPermission, and finally SetRingtoneService.
            case 1:
                if (showRingtoneItem) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (showNotificationItem) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (showAlarmItem) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // Shares the row's describeItem text; a missing row or playlist shows an error toast
            // instead of starting the share.
            case 4:
                if (showShareItem) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String title = describeItem(audioItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to,
                                        AppColors.getName(this, shareLabelId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(Audioplayer_1581484385_c68e8fe4e2.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audioplayer_1581484385_c68e8fe4e2.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Marks the row as pending and shows the progress dialog; its onPrepareDialog starts
            // the actual metadata fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                // The create method above adds only groups 1, 2, 3, 4 and 6; groups 11 to 19 here
                // cover download, cancel, play, pause, stop, rewind and delete for a row, and
                // unknown groups go to the base class.
                switch (item.getGroupId()) {
                    case 11:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Each PendingIntent gets its own request code from RequestCodes.
                                // Android would otherwise reuse an existing PendingIntent with an
                                // equal intent and the same code.
                                int rcId = RequestCodes.next();
                                // The play intent carries the row index, playlist id, the
                                // manager's action prefix, the title and a PendingIntent for the
                                // saved-playlist load; it is handed to the cache service as the
                                // action to run with the download.
                                Playlist currentPlaylist = playlist;
                                String title = audioItem.title;
                                intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY",
                                        null, this, AudioService.class);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", position);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.createLoadIntent(this, "Audioplayer_1581484385_c68e8fe4e2_playlist.json");
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent pendingIntent = PendingIntent.getService(this, rcId, intent, 0);
                                if (pendingIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(downloadIntent);
                                    }
                                    analyticsEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 12:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Downloads without auto-play, through the bound service when
                                // available or a DOWNLOAD intent with AUTOPLAY false otherwise.
                                if (audioCacheService == null) {
                                    intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {
                                    audioCacheService.downloadWithDefaults(audioItem.uri);
                                }
                            }
                        }
                        break;
                    case 13:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;
                    case 14:
                    case 15:
                        // Both groups simply play the row, like a tap.
                        playTrackAt(position);
                        analyticsEventName();
                        getActivityTitleForAnalytics();
                        break;
                    case 16:
                        // Pause and stop act only when the service plays this list and this row is
                        // its current one; otherwise the choice is ignored.
                        if (audioService != null && playlist != null
                                && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null
                                && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 18:
                        // Rewind: the playing row seeks to 0 and its saved cache progress is
                        // reset; another row only has its cache progress reset, which needs the
                        // cache service. The rows redraw when anything changed.
                        if (audioService != null && playlist != null) {
                            boolean adapterChanged = false;
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.startPosition = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }
                                adapterChanged = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                adapterChanged = true;
                            }
                            if (adapterChanged) {
                                RecyclerView.Adapter adapter = recycler.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        // Deletes the row's cached file, directly or through a DELETE intent when
                        // the cache service is unbound.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                if (audioCacheService == null) {
                                    intent = new Intent("com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                } else {
                                    audioCacheService.deleteCached(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
                break;
        }
        // Every group handled here reports true, even when a check inside it skipped the action.
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1581484385_c68e8fe4e2_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled () {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor () {
        return false;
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the managed dialogs: id 2 shows the track info and id 3 is the progress dialog shown
     * while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                //track information dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView because the dialog is created once and onPrepareDialog
                // refills this same view each time id 2 is shown.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and cancel clear showingTrackInfo, which
                                // onSaveInstanceState stores so a recreated activity knows whether
                                // the dialog was open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                //placeholder dialog while retrieving track info
                ProgressDialog pDialog = new ProgressDialog(this);
                // Indeterminate, since the fetch reports no progress.
                dialog = pDialog;
                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running task and removes dialog 3 so its next
                        // showing is created afresh; without a task it is only dismissed.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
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
     * Id 2 renders the trackInfo fields; id 3 starts the fetch for pendingTrackItem, so the fetch
     * begins each time the progress dialog is prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        String text;
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tvTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tvTitle != null) {
                        // An empty title shows the track_has_no_title string instead of a blank
                        // line.
                        text = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title);
                        tvTitle.setText(text);
                    }
                    // Artist, album, year, stream status and description follow one pattern:
                    // heading, divider and text are shown with the value when it is non-empty and
                    // all hidden otherwise.
                    View tvArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View tvArtistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView tvArtist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (tvArtistHeading != null) {
                            tvArtistHeading.setVisibility(View.VISIBLE);
                        }
                        if (tvArtistLine != null) {
                            tvArtistLine.setVisibility(View.VISIBLE);
                        }
                        if (tvArtist != null) {
                            tvArtist.setText(trackInfoArtist);
                            tvArtist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvArtistHeading != null) {
                            tvArtistHeading.setVisibility(View.GONE);
                        }
                        if (tvArtistLine != null) {
                            tvArtistLine.setVisibility(View.GONE);
                        }
                        if (tvArtist != null) {
                            tvArtist.setVisibility(View.GONE);
                        }
                    }
                    View tvAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View tvAlbumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView tvAlbum = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (tvAlbumHeading != null) {
                            tvAlbumHeading.setVisibility(View.VISIBLE);
                        }
                        if (tvAlbumLine != null) {
                            tvAlbumLine.setVisibility(View.VISIBLE);
                        }
                        if (tvAlbum != null) {
                            tvAlbum.setText(trackInfoAlbum);
                            tvAlbum.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvAlbumHeading != null) {
                            tvAlbumHeading.setVisibility(View.GONE);
                        }
                        if (tvAlbumLine != null) {
                            tvAlbumLine.setVisibility(View.GONE);
                        }
                        if (tvAlbum != null) {
                            tvAlbum.setVisibility(View.GONE);
                        }
                    }
                    View tvYearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View tvYearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView tvYear = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (tvYearHeading != null) {
                            tvYearHeading.setVisibility(View.VISIBLE);
                        }
                        if (tvYearLine != null) {
                            tvYearLine.setVisibility(View.VISIBLE);
                        }
                        if (tvYear != null) {
                            tvYear.setText(trackInfoYear);
                            tvYear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvYearHeading != null) {
                            tvYearHeading.setVisibility(View.GONE);
                        }
                        if (tvYearLine != null) {
                            tvYearLine.setVisibility(View.GONE);
                        }
                        if (tvYear != null) {
                            tvYear.setVisibility(View.GONE);
                        }
                    }
                    View tvShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View tvShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView tvShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (tvShoutcastHeading != null) {
                            tvShoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (tvShoutcastLine != null) {
                            tvShoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (tvShoutcast != null) {
                            tvShoutcast.setText(trackInfoShoutcast);
                            tvShoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tvShoutcastHeading != null) {
                            tvShoutcastHeading.setVisibility(View.GONE);
                        }
                        if (tvShoutcastLine != null) {
                            tvShoutcastLine.setVisibility(View.GONE);
                        }
                        if (tvShoutcast != null) {
                            tvShoutcast.setVisibility(View.GONE);
                        }
                    }
                    View tvDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View tvDescriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView tvDescription = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (tvDescriptionHeading != null) {
                            tvDescriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (tvDescriptionLine != null) {
                            tvDescriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (tvDescription != null) {
                            tvDescription.setText(trackInfoDescription);
                            tvDescription.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new text has been laid out;
                                // the saved offset is applied only when a description is shown.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (tvDescriptionHeading != null) {
                            tvDescriptionHeading.setVisibility(View.GONE);
                        }
                        if (tvDescriptionLine != null) {
                            tvDescriptionLine.setVisibility(View.GONE);
                        }
                        if (tvDescription != null) {
                            tvDescription.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                if (pendingTrackItem != null) {
                    final AudioItem item = pendingTrackItem;
                    // Streams query the network through MetadataFetchTask; files and assets read
                    // tags through their own tasks. Every successful path ends in showTrackInfo.
                    if (item.type.isLiveStream()) {
                        // A stream whose uri equals lastBadHtml is not fetched again and opens the
                        // dialog with item data only.
                        if (!isNewHtml(item.uri)) {
                            showTrackInfo(item, ItemResult.empty(), null);
                        } else {
                            MetadataFetchTask fetchTask = new MetadataFetchTask(
                                    new MetadataFetchTask.ResultListener() {
                                        @Override
                                        public void onResult(ItemResult result) {
                                            showTrackInfo(item, result, null);
                                        }

                                        // A stream that failed with -1 or -3 is not asked again.
                                        @Override
                                        public void onError(String message, int code) {
                                            if (code == -1 || code == -3) {
                                                lastBadHtml = message;
                                            }
                                        }
                                    });
                            infoTask = fetchTask;
                            fetchTask.execute(new String[] { item.uri });
                        }
                    } else {
                        InfoListener callback = new InfoListener() {
                            @Override
                            public void onInfo(TrackInfo info) {
                                showTrackInfo(item, ItemResult.empty(), info);
                            }
                        };
                        // Assets are opened under the playlist's folder when one is set. Example:
                        // folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty
                        // folder uses "a.mp3" as is.
                        final boolean isAsset = item.isAsset();
                        if (isAsset) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                            infoTask = assetTask;
                            try {
                                String prefix = playlist != null ? playlist.folder : null;
                                String path = item.uri;
                                if (prefix != null && !"".equals(prefix)) {
                                    path = prefix + "/" + path;
                                }
                                assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            applyTrackInfo(item, ItemResult.empty(), null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                            isNewHtml(item.uri);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Non-asset, non-stream items pass their uri to FileMetadataTask.
                            FileMetadataTask fileTask = new FileMetadataTask(callback);
                            infoTask = fileTask;
                            fileTask.execute(new String[] { item.uri });
                        }
                    }
                } else {
                    // With no item pending, the error runnable for this activity is posted instead
                    // of a fetch.
                    if (handler != null) {
                        handler.post(new Audioplayer_1581484385_c68e8fe4e2_ErrorRunnable(this));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the scroll position and player state on every pause, so they are on disk before
        // the activity can be stopped.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Saves the dialog state, the fetch in progress, the refresh flags and the title. The keys
     * here must match the reads in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (pendingTrackItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is taken from the live dialog view only while the info dialog
                // is showing; otherwise the key is not written and onCreate defaults it to 0.
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets up the controls and the list, restores saved state, reads the auto-play request and
     * chooses where the playlist comes from, then sets the volume stream, records rotation and
     * applies theme colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1581484385_c68e8fe4e2_activity_title);
        // The controls layout is inflated into the stub; if inflation returns null the stub is
        // hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recycler = (RecyclerView)findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        // Resolved once through AppColors; the share paths pass it to AppColors.getName when no
        // track text is available.
        if (shareLabelId == -1) {
            shareLabelId = AppColors.resolve(this);
        }
        boolean trackInfoPending;
        // A dialog that was showing or a fetch that was pending both count as pending track info,
        // which changes the load age below.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoPending = true;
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
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // When the manager is not already loading, an expandable list is loaded through it and any
        // other list is built directly from the resource arrays and shown at once.
        if (!Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1581484385_c68e8fe4e2_track_types,
                    R.array.Audioplayer_1581484385_c68e8fe4e2_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 86,400,000 ms, i.e. 24 hours, when no track info was on screen;
                // with the dialog open or a fetch pending, 0 is passed instead.
                startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Audioplayer_1581484385_c68e8fe4e2/playlist_12";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1581484385_c68e8fe4e2_track_files,
                        R.array.Audioplayer_1581484385_c68e8fe4e2_track_titles,
                        R.array.Audioplayer_1581484385_c68e8fe4e2_track_descriptions,
                        R.array.Audioplayer_1581484385_c68e8fe4e2_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = currentRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // A load is already running: the flags are recomputed only on a fresh start, since
            // restored state carries them, and the spinner resumes if the manager is expanding.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1581484385_c68e8fe4e2_track_types,
                        R.array.Audioplayer_1581484385_c68e8fe4e2_track_files);
            }
            if (Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take colours from the toolbar theme until onToolbarSwatchReady
        // supplies its max value.
        applyThemeColors(-1);
    }

    /**
     * Binds the player with a START intent unless bound or already binding, binds the cache
     * service, and registers the three receivers; each receiver is created only when its field is
     * null, and onStop nulls them again, so registration and unregistration pair up.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6716.app167948.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                localBroadcastManager.registerReceiver(serviceReceiver, filter);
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
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes with what is known now; before the service is bound this shows the idle look,
        // and onServiceConnected refreshes again.
        updatePlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable list, cancels the cache task, unbinds both services,
     * unregisters the receivers, drops cached views and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is already saving, so a second save is not started on top of
        // it.
        if (playlistExpandable && !Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (serviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * On return to an expandable list, a manager status of EXPANDED triggers a fresh expansion and
     * SAVED a reload with a 24-hour maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Cancels any metadata fetch and drops the service reference before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * On connection, the screen refreshes and blinks if the service is paused on this list. The
     * playlists are then reconciled: a non-empty service list that isSameAs the local one replaces
     * it, so both share one object, and an empty or missing service list receives the local one.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            boolean startBlink = false;
            if (audioService != null) {
                if (isPlayingPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink = true;
                    }
                }
            }
            if (startBlink) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSameAs(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // Auto-play runs after the reconcile, with a requested track taking priority over
                // autoPlayFirst; both are cleared once used.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }
            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Brings cache records in line with files on disk and the player, off the main thread, and
     * returns whether anything changed. Cancellation is checked before each row.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Audioplayer_1581484385_c68e8fe4e2 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean keepDownloaded = CachePrefs.isCacheEnabled();
                final boolean autoCache = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    AudioService service = activity.audioService;
                    boolean samePlaylist = activity.playlist.isSameAs(service.getPlaylist());
                    AudioItem currentItem = samePlaylist ?
                        service.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String key = item.uri;
                            boolean current = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                // A record flagged downloaded loses the flag when caching is off
                                // or its file is gone; a DOWNLOADED state without the flag regains
                                // it when the file exists, otherwise it drops to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(keepDownloaded && activity.isFileAvailable(cacheItem.fileName))) {
                                        //it was downloaded previously but is no longer in the cache
                                        activity.audioCacheService.setDownloaded(key, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepDownloaded && activity.isFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(key, true);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, QUEUED downloadable non-stream rows start
                                // downloading; PLAYING or STREAMING on any row other than the
                                // service's current one is reset to STOPPED.
                                if (autoCache && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !(item.type.isLiveStream())) {
                                        activity.audioCacheService.downloadWithDefaults(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !current)) {
                                    //reset the state to STOPPED unless it is indeed playing
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                            // The current row's state comes from the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and left untouched when stopped.
                            if (samePlaylist && current) {
                                //update the state based on the current player state
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(key, state);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without the player only the downloaded flag and DOWNLOADED state are
                    // reconciled; rows already consistent are skipped without counting as changed.
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String key = item.uri;
                            if (activity.audioCacheService.hasItem(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                if (cacheItem.downloaded) {
                                    if (keepDownloaded && activity.isFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    //it was downloaded previously but is no longer in the cache
                                    activity.audioCacheService.setDownloaded(key, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepDownloaded && activity.isFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(key, true);
                                    } else {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updated;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object resultObj) {
            // The rows redraw only when the task was not cancelled and reported a change.
            Boolean updated = (Boolean)resultObj;
            if (!isCancelled() && updated) {
                if (activity.recycler != null) {
                    RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Points the cache service at the shared cache file and merges this screen's own cache
            // file into it before the reconcile task starts, so the task sees merged records.
            audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
            cacheBound = true;
            String cacheName = "audio_cache.dat";
            audioCacheService.setCurrentFile(cacheName);
            audioCacheService.mergeAndDelete("Audioplayer_1581484385_c68e8fe4e2_cache.dat");
            cacheTask = new PlaylistCacheTask();
            cacheTask.activity = Audioplayer_1581484385_c68e8fe4e2.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * A min of -1 leaves the controls background alone; max goes to applyThemeColors, where -1
     * falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int min, int max) {
        if (min != -1) {
            toolbarColor = min;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(max);
    }

    /**
     * Reflects player broadcasts in the controls, ignoring all of them unless the service is
     * playing this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // On stop the title becomes empty unless it already shows no_track, and
                    // blinking stops.
                    case Stopped:
                        resetProgress();
                        updateControls(false);
                        hideBlink();
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    // Playing refreshes everything, which also restarts the progress loop.
                    case Playing:
                        updatePlaybackUi();
                        updateControls(true);
                        hideBlink();
                        break;
                    // Paused shows play and blinks the time label.
                    case Paused:
                        updateControls(false);
                        startBlink();
                        break;
                    // Preparing shows the pause button and the service's text while the position
                    // resets to 0.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControls(true);
                        hideBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; non-empty text is blanked while the service is
                // stopped, unless the title currently shows no_track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message leaves it as is.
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to playlist manager broadcasts: loaded and expanded lists replace the local playlist,
     * a failed load falls back to expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the swap: true when the service exists and has no list or its
                // list isSameAs the old local one.
                boolean samePlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatType = currentRepeatMode();
                Playlist.ShuffleMode shuffleType = currentShuffleMode();
                Playlist pList = Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.getCurrentPlaylist();
                if (pList != null) {
                    playlist = pList;
                    // The stored modes override whatever modes the loaded file carried.
                    playlist.repeatMode = repeatType;
                    playlist.shuffleMode = shuffleType;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    updateIndicators();
                    savePlaylist();
                    // A service that was on this list is given the new object so both keep sharing
                    // it.
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlaybackUi();
                    boolean startBlink = false;
                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                startBlink = true;
                            }
                        }
                    }
                    if (startBlink) {
                        startBlink();
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except that no save is started here and the spinner is
                // stopped at the end even when the manager returned no playlist.
                boolean samePlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatType = currentRepeatMode();
                Playlist.ShuffleMode shuffleType = currentShuffleMode();
                Playlist pList = Audioplayer_1581484385_c68e8fe4e2_PlaylistManager.getCurrentPlaylist();
                if (pList != null) {
                    playlist = pList;
                    playlist.repeatMode = repeatType;
                    playlist.shuffleMode = shuffleType;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    updateIndicators();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_c68e8fe4e2.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf needs the extra to name a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
}
