/*
 * Runs an audio player screen. It gets a playlist either built straight from resource arrays or
 * loaded and expanded by the playlist manager service, shows it in a RecyclerView, and drives a
 * bound AudioService by starting it with play, pause, stop, previous and next action intents.
 * Playback and playlist changes come back as local broadcasts: AudioServiceReceiver updates the
 * seek bar, times and title, and PlaylistManagerReceiver swaps in a new playlist and hands it to
 * the service. onStart binds the audio and cache services and registers the receivers, and onStop
 * undoes all of it, so the service fields can be null at any moment and most methods check them
 * first. Shuffle and repeat modes persist in shared preferences and are copied onto both the shown
 * and the playing playlist, while long-press menus set a track as a system sound, share it, manage
 * its cached download or show its metadata.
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
 * The activity is its own click listener for the transport buttons and receives row clicks and
 * context menu requests from AudioListAdapter, which gets this activity passed in for those roles
 * in refreshPlaylistView.
 */
public class Audioplayer_1581484385_5a968b5079 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
    /**
     * Shared by every instance of this screen and consulted only through isParentReachable.
     */
    private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

    /**
     * Inflated when dialog 2 is created and filled each time it is prepared; onSaveInstanceState
     * reads its scroll view to keep the reading position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog; saved in the bundle, restored in onCreate, reset to
     * 0 for each new item and applied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the content of dialog 2; showTrackInfo sets them, they survive
     * recreation through the bundle, and an empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched for dialog 3; it is parcelled into the saved state so a
     * recreated activity can resume the fetch, and it is cleared once the fetch ends or fails.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running metadata fetch, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    BlinkTask metadataTask;
    /**
     * URL of the last stream whose metadata fetch failed with code -1 or -3; it is written from
     * the fetch listener's onError, outside the posted UI work, and read by isNewUrl.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a playlist the manager must expand; it decides
     * whether onCreate loads through the manager, whether onStop saves and whether onRestart
     * refreshes.
     */
    private boolean playlistIsExpandable;

    /**
     * Cleared in onCreate; when set, refreshPlaylistView or the service connection starts track 0
     * if the service is idle.
     */
    private boolean playFirstTrack;

    /**
     * Set when a configuration change retains the instance and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * True while dialog 2 is showing; OK or cancel clears it, and a saved true value makes
     * onCreate load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh menu item whose action view becomes a progress spinner; null before the menu
     * exists or when the refresh action is removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a startProgress call made before the menu was created, so onCreateOptionsMenu can
     * show the spinner later.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;

    /**
     * The playlist shown in the list. It can be a different object from the service's playlist,
     * and it is replaced by manager broadcasts or by the service's own list when both describe the
     * same playlist.
     */
    private Playlist playlist;
    /**
     * Last text put in the title view, kept even when the view is missing; several checks compare
     * it with the no_track string.
     */
    private String statusText;

    private CacheLoadTask cacheApi;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Display rotation read in onCreate, -1 until then.
     */
    private int rotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra; -1 means none, and it is
     * cleared once a playback attempt is made for it.
     */
    private int autoPlayTrack = -1;
    /**
     * These two fields carry a set-as-sound request across permission dialogs and the
     * write-settings screen; -1 in either means no request is pending.
     */
    private int pendingItemIndex = -1;
    private int pendingRequestCode = -1;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // colors for style
    int defaultColor = -1;
    /**
     * Tint for active controls; applyColors replaces it with the theme's toolbar text color or a
     * swatch text color.
     */
    private int activeColor = 0xDFFFFFFF;
    /**
     * Tint for indicators in their off state, derived from activeColor by applyColors when a
     * toolbar theme exists and equal to it otherwise.
     */
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * Background color from the toolbar swatch, applied to the music controls in
     * onToolbarSwatchReady.
     */
    private int swatchColor;

    /**
     * One Toast reused by showToast, so a quick run of mode changes replaces the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;

    /**
     * Obtained in onCreate; every receiver of this screen is registered with it in onStart and
     * removed in onStop.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Created each time the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Taken from the service binder on connect and set to null in onDestroy; every use checks it
     * for null.
     */
    private AudioService audioService;
    /**
     * Taken from the cache service binder on connect; paths that need it fall back to service
     * intents when it is null.
     */
    private AudioCacheService cacheService;

    /**
     * serviceBound tracks a live connection; bindPending stops onStart from binding a second time
     * while a bind is still waiting for its connection callback.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    private boolean bindPending = false;

    /**
     * These flags decide which context menu entries are added and whether their handlers act; all
     * start as true and nothing in this class changes them.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;

    /**
     * Toggled by each run of the blink runnable to alternate the current-time text between visible
     * and invisible.
     */
    private boolean titleVisible = false;

    /**
     * Created with the activity, so work posted from metadata task callbacks runs on the thread
     * that built the activity, which is where dialogs and views can be touched.
     */
    private final Handler handler = new Handler();

    /**
     * The type code doubles as the permission request code, so onRequestPermissionsResult cases 1
     * to 3 map back to ringtone, notification and alarm. The pending fields are stored first
     * because the dialog listeners and permission callback read them later. Example: type 2 with
     * permission already granted calls setAsSound(index, TYPE_NOTIFICATION) and then clears both
     * fields.
     */
    private void setSoundWithPermission(int type, int itemIndex) {
        pendingRequestCode = type;
        pendingItemIndex = itemIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // When the user refused before, an explanation dialog comes first; only its OK button
            // goes on to request the permission with the stored code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1581484385_5a968b5079.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    // Cancel and any other button share the reset, so a declined
                                    // request leaves nothing pending for onActivityResult to
                                    // replay.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        }
                );
            } else {
                // Without an explanation the request goes out at once; the pending fields stay set
                // until onRequestPermissionsResult reads and clears them.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // request codes: 1 ringtone, 2 notification sound, 3 alarm sound
            switch (type) {
                case 1:
                    setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Cleared after acting so a later onActivityResult with code 50 does not run the same
            // request twice.
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing a max age in
     * milliseconds; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver, and the latter starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent send = new Intent(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1581484385_5a968b5079_PlaylistManager.class);
        send.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_5a968b5079_playlist.json");
        send.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(send);
    }

    /**
     * Called from metadata task callbacks. The task fields are cleared at once, and the dialog
     * work is posted to the handler so views and managed dialogs are touched on the UI thread.
     */
    private void showTrackInfo(final AudioItem item, final ItemResult result, final TrackInfo tags) {
        metadataTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so a later showDialog(3)
                    // builds a fresh one and starts a new fetch in onPrepareDialog.
                    removeDialog(3);
                    // The comparison is by identity, so only the shared empty instance from
                    // ItemResult.empty() counts as no metadata.
                    if (result != null && result != ItemResult.empty()) {
                        // Example: item title "Radio One" and song title "Song A" give "Radio
                        // One", a blank line and "Song A"; an empty song title leaves just "Radio
                        // One".
                        String nl = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0
                                ? item.title + nl + nl + result.getSongTitle()
                                : item.title;
                        // Builds five lines from the result: online or offline by whether status
                        // is non-zero, current and unique listeners, peak listeners, max listeners
                        // and bitrate, joined by the platform line separator.
                        trackInfoShoutcast =
                                getString(result.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline) + nl
                                        + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl
                                        + getString(R.string.metadata_peak_listeners, result.peakListeners) + nl
                                        + getString(R.string.metadata_max_listeners, result.maxListeners) + nl
                                        + getString(R.string.metadata_bitrate, result.bitrate)
                        ;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // The tags of a file or asset; a stream has none.
                    trackInfoArtist = tags != null ? tags.artist : "";
                    trackInfoAlbum = tags != null ? tags.album : "";
                    trackInfoYear = tags != null ? tags.year : "";
                    trackInfoDescription = item.description;
                    // Reset so new content opens at the top instead of at the previous item's
                    // scroll offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Dialog 2 is created once and filled from the trackInfo fields in
                    // onPrepareDialog, so those fields have to be set before this call.
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only tints it active; SEQUENTIAL and any other value
     * restore the shuffle icon with the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

            }
        }
    }

    /**
     * Applies the mode to the shown playlist and to the service's playing playlist. The playing
     * list is reshuffled only when hasSameOrder says it differs from the shown one or there is no
     * shown list. The mode is then stored under PLAYLIST_MODE, which getShuffleMode reads first,
     * and a toast appears only for a non-empty message, so menu calls passing null stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playing = audioService != null ? audioService.getPlaylist() : null;
        if (playing != null) {
            playing.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null ? !playing.hasSameOrder(playlist) : true) {
                    playing.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call right after this already
                // sees the new value.
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; OFF and any other value fall back to the plain
     * repeat icon with the inactive tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * The service is updated first so the track playing now follows the new mode, then the shown
     * playlist, the indicator and the REPEAT_MODE preference that getRepeatMode reads first.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share one click listener, which has to tell them apart by the which argument;
     * the cancel listener covers back presses and taps outside the dialog.
     */
    private void showConfirmDialog(
            final String message,
            final DialogInterface.OnClickListener onClickListener,
            final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Shows pause only when the service is playing and its playlist is the one shown here.
     * Example: the service playing another screen's list leaves the play button visible. The
     * button views are looked up lazily and cached in fields.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean bPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (bPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (bPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for null and for the URL stored in lastBadHtml, so a stream that failed hard is not
     * fetched again.
     */
    private boolean isNewUrl(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Stores the request, then after confirmation opens the system write-settings screen for this
     * package with request code 50; onActivityResult then resumes through setSoundWithPermission.
     * Cancel clears the pending request.
     */
    private void requestWriteSettings(int type, int item) {
        pendingRequestCode = type;
        pendingItemIndex = item;

        showConfirmDialog(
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
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                }
        );
    }

    /**
     * Null or empty messages are ignored; the shared Toast is created on first use with empty text
     * and then retexted for each message.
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
     * A color of -1 means use the toolbar theme's text color; if there is no toolbar theme,
     * activeColor keeps its previous value. Transport buttons and time and title texts get
     * activeColor, the shuffle and repeat indicators get inactiveColor, and update*Indicator later
     * retints the indicators according to their mode.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                color = activeColor;
            }
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and for ringtones that the device has phone service; any failure
     * shows a long toast and stops. Otherwise SetRingtoneService receives the item, the playlist
     * folder and the sound type.
     */
    private void setAsSound(int itemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // Only ringtones need phone service; notification and alarm sounds pass this
                    // check on any device.
                    if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The view is looked up once and cached; onStop does not clear this cache, unlike the title
     * and seek bar.
     */
    private void setTotalTimeText(String totalTimeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeText);
        }

    }

    /**
     * The item is taken from the adapter rather than from the playlist, so this does nothing
     * before the adapter exists. The service gets this playlist and starts from position 0 without
     * auto-resume, and the play intent carries the index. trackTitleView is cleared so that
     * refreshPlayerState looks the view up again and writes the now-playing text. If the service
     * is not bound yet, the bind callback does the refresh.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setAutoResume(false);

                final Intent serviceIntent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", trackIndex);
                startService(serviceIntent);

                trackTitleView = null;
                if (!serviceBound) {
                    bindPending = true;
                    bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlayerState();
                }
            }
        }
    }

    private void setCurrentTimeText(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Evaluates to "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts; any other type throws, and
     * the callers here pass only those three.
     */
    private String getSoundTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return result;
    }

    /**
     * statusText is updated even when the view cannot be found, so the no_track comparisons and
     * the saved state still see the latest title.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes an empty playlist shell carrying the name, source, current modes and owner class
     * as the manager's current playlist, then starts the EXPAND action with the track resource
     * arrays and asks for a save afterwards. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        final Intent service = new Intent(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1581484385_5a968b5079_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.name = "Audioplayer_1581484385_5a968b5079/playlist_13";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.ownerClassName = this.getClass().getName();
        Audioplayer_1581484385_5a968b5079_PlaylistManager.setCurrentPlaylist(pe.build());
        service.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1581484385_5a968b5079_track_files);
        service.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1581484385_5a968b5079_track_titles);
        service.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1581484385_5a968b5079_track_descriptions);
        service.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1581484385_5a968b5079_track_types);
        service.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_5a968b5079_playlist.json");
        service.putExtra(
                "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(service);
        startProgress();
    }

    /**
     * Creates the adapter on the first call and otherwise swaps its playlist, then restores the
     * scroll position. Since && binds tighter than ||, a track starts when the service is stopped,
     * or when it is paused on a different list. Example: service paused on this same list, so
     * nothing restarts. autoPlayTrack is consumed either way, and playFirstTrack is cleared only
     * after one of the two branches ran.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new AudioListAdapter(
                            this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_audioplayer_1581484385_5a968b5079));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean diffList = !playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && diffList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFirstTrack) {
                final boolean diffList = !playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && diffList) {
                    playTrack(0);
                }
            } else {
                return;
            }
            playFirstTrack = false;
        }
    }

    /**
     * Holds the shuffle and repeat modes; this is a separate file from the activity preferences
     * that hold the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6716.app167948.AudioActivity", MODE_PRIVATE);
    }

    /**
     * loadRepeatMode returns null only when getSharedPreferences returns null, so the playlist,
     * service and OFF fallbacks apply only in that case; otherwise the stored value or OFF comes
     * back.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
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

    /**
     * Same lookup as getRepeatMode: stored preference first, then the shown playlist, the service,
     * and finally SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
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
     * Enum valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
     * constant.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ?
                Playlist.RepeatMode.valueOf(
                        prefs.getString(
                                "REPEAT_MODE",
                                Playlist.RepeatMode.OFF.name()))
                :
                null;
    }

    /**
     * Same as loadRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default name.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ?
                Playlist.ShuffleMode.valueOf(
                        prefs.getString(
                                "PLAYLIST_MODE",
                                Playlist.ShuffleMode.SEQUENTIAL.name()))
                :
                null;
    }

    /**
     * Reads listIndex from the activity's own preferences, defaulting to 0, and scrolls there.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * state name and current index when a playlist exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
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

    /**
     * The gate most UI updates use: true only when both objects exist and the service's playlist
     * isSameAs the shown one.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so this returns true
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports none.
     * Example: a Wi-Fi-only tablet gives false, which hides and blocks the ringtone option.
     */
    private boolean hasPhoneService() {
        boolean hasService;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        hasService =
                telephonyManager == null
                        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasService;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Puts a ProgressBar in place of the refresh item's action view; if the menu is not built yet,
     * the request is remembered for onCreateOptionsMenu.
     */
    private void startProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Restores the plain refresh icon and drops any remembered request, so a later menu rebuild
     * does not start the spinner.
     */
    private void stopProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar every call because onStop clears it. When this playlist is playing,
     * the bar is enabled and filled from the service, and the title is rewritten only if no title
     * view is cached or the title is empty or no_track. Otherwise every control goes back to the
     * idle state.
     */
    private void refreshPlayerState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    // A position of -1 from the service means none is known, shown as 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // progressUpdater keeps rescheduling itself only while playing, so this
                        // starts the one-second refresh loop.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Replaced on every refresh; user drags seek the service only while this playlist
                // plays, but the time label follows the thumb in any case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // Rows are redrawn so any playing or paused marker on them is recomputed for the
                // idle state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager reads its current playlist when it handles SAVE, so that field is set before the
     * service is started.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1581484385_5a968b5079_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
                "Audioplayer_1581484385_5a968b5079_playlist.json");
        Audioplayer_1581484385_5a968b5079_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stopping the blink can leave the current time invisible, so it is made visible again; this
     * does nothing if the view was never looked up.
     */
    private void stopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the position of the playing track.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        // Playlist.sync() runs before the comparison. If the service's list matches the shown
        // playlist, only the playback state is copied. If it is not even isSameAs the new list,
        // the method returns and the service keeps its own list. Otherwise the old current index
        // is kept when it still names the service's current item; else the item is searched in the
        // new list by object, then by URI. Example: the playing "b.mp3" moved from index 4 to 6,
        // so indexOf gives 6.
        if (audioService != null && newPlaylist != null) {
            final Playlist rollbackBackup = audioService.getPlaylist();
            if (rollbackBackup != null) {
                // preserve current position and player status
                Playlist.sync();
                if (!rollbackBackup.matches(playlist)) {
                    if (!rollbackBackup.isSameAs(newPlaylist)) {
                        return;
                    }
                    int position = rollbackBackup.getCurrentIndex();
                    if (position == -1
                            || !AudioItem.areSame(rollbackBackup.getItem(position), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            // try to match the playing track
                            position = newPlaylist.indexOf(audioItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The new list takes over the service's playback state so rows render the same
                // status as before the swap.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Receiver for SetRingtoneService broadcasts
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

    /**
     * Receiver for AudioService broadcasts
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every broadcast is ignored unless the service is playing the playlist shown here, so
         * another screen's playback never changes these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the state extra is missing or names no PlaybackState.
                AudioService.PlaybackState playbackState =
                        AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    // Stopped resets progress and buttons, and blanks the title unless it already
                    // shows no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // The pause button appears while preparing, before audio starts, so the user
                    // can still cancel.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // The full refresh sets the duration and starts the one-second progress loop.
                    case Playing:
                        refreshPlayerState();
                        updatePlayButtons(true);
                        stopBlink();
                        break;
                    // A paused track makes the current-time text blink until playback resumes or
                    // stops.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                }
                // Rows are redrawn after each state change so per-row playback markers follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
                // Only applied when the seek bar is already cached, which is the case after
                // refreshPlayerState ran.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track; while the service is stopped, a real title is
                // blanked instead of showing a track that is not playing.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update for a track change
            } else if ("com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(action)) {
                // Errors replace the title text; a missing message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receiver for AudioCacheService broadcasts
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receiver for PlaylistManager broadcasts
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // sameList is computed before playlist is replaced, so it compares the service's list
            // with the previous shown list; it is true when the service has no list or has that
            // same list.
            String action = intent.getAction();
            if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                final boolean sameList = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // The modes are read before the swap and pushed onto the new list, so the user's
                // stored choices win over whatever the loaded file carried.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1581484385_5a968b5079_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    // populate adapter
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The freshly loaded list is written back through the manager.
                    savePlaylist();
                    // Runs even when attachPlaylistToService returned early, so a service that had
                    // no list or this screen's old list always ends up with the new one.
                    if (sameList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerState();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // not there or old: expand
                expandPlaylist();
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Mirrors the loaded case, but without an explicit save, since the expand request
                // asked the manager to save, and without a player refresh; the spinner started by
                // expandPlaylist is stopped whether or not a list arrived.
                final boolean sameList = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1581484385_5a968b5079_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    // populate adapter
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (sameList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                stopProgress();

            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do once saved
            } else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has a reaction, stopping the spinner; a status name that is
                // not a PlaylistStatus constant makes valueOf throw.
                final String statusCode = intent.getStringExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusCode);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Background sync of the playlist with the cache service
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by the cache connection before execute; doInBackground reads the activity's fields
         * from the worker thread through it.
         */
        Audioplayer_1581484385_5a968b5079 activity;

        @Override
        protected void onCancelled() {
        }

        /**
         * Reconciles each playlist item's cache record with the files on disk and, when the
         * service is known, with its playback state. Returns Boolean true when any record changed,
         * so onPostExecute redraws the list. Without both a playlist and a cache service it
         * returns false.
         */
        @Override
        protected Object doInBackground(Object[] parameters) {
            boolean bNeedUpdateList = false;

            if (activity.playlist != null && activity.cacheService != null) {

                boolean bKeepCachedFiles = CachePrefs.isCacheEnabled();
                boolean bDownloadQueuedFiles = CachePrefs.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean bCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another playlist is playing, items are compared with an empty item, so
                    // isCurrentAudio stays false for real items.
                    AudioItem currentItem = bCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Checked per item so the cancel from onStop ends the loop between items.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            boolean needUpdate = false;
                            String mediaUrl = item.uri;

                            boolean isCurrentAudio = item.isSameAs(currentItem);

                            if (activity.cacheService.hasItem(mediaUrl)) {
                                CacheItem ci = activity.cacheService.getCacheItem(mediaUrl);

                                if (ci.downloaded) {
                                    // With isCacheEnabled off, this is always false, so every
                                    // downloaded flag gets cleared.
                                    boolean physicalFileExists = bKeepCachedFiles
                                            && activity.cacheService != null
                                            && ci.fileName != null && ci.fileName.length() > 0
                                            && (new File(activity.cacheService.getFilePath(ci.fileName))).exists();

                                    // A record flagged downloaded whose file is gone is unflagged,
                                    // and the row needs redrawing.
                                    if (!physicalFileExists) {
                                        activity.cacheService.setDownloaded(mediaUrl, false);
                                        needUpdate = true;
                                    }
                                } else {
                                    // A DOWNLOADED state without the flag is repaired: the flag is
                                    // set if the file exists, otherwise the state drops back to
                                    // NONE.
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean physicalFileExists = bKeepCachedFiles
                                                && activity.cacheService != null
                                                && ci.fileName != null && ci.fileName.length() > 0
                                                && (new File(activity.cacheService.getFilePath(ci.fileName))).exists();

                                        if (physicalFileExists) {
                                            activity.cacheService.setDownloaded(mediaUrl, true);
                                        } else {
                                            activity.cacheService.setStatus(mediaUrl, CacheItem.CacheState.NONE);
                                        }
                                        needUpdate = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = ci.state;

                                // With auto-download on, queued items start downloading, skipping
                                // items that cannot be downloaded and live streams.
                                if (bDownloadQueuedFiles && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadWithDefaults(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    // A record still marked playing or streaming for a track other
                                    // than the current one is reset to STOPPED.
                                    if (!(bCurrentPlaylist && isCurrentAudio)) {
                                        activity.cacheService.setStatus(mediaUrl, CacheItem.CacheState.STOPPED);
                                        needUpdate = true;
                                    }
                                }
                            }

                            // The current track's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused; any other state leaves it
                            // unchanged.
                            if (bCurrentPlaylist && isCurrentAudio) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(mediaUrl, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(mediaUrl, CacheItem.CacheState.PLAYING);
                                    }
                                    needUpdate = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(mediaUrl, CacheItem.CacheState.PAUSED);
                                    needUpdate = true;
                                }
                            }

                            if (needUpdate) {
                                bNeedUpdateList = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file-existence checks run; no playback
                    // states are touched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            boolean needUpdate = false;

                            String mediaUrl = item.uri;

                            if (activity.cacheService.hasItem(mediaUrl)) {
                                CacheItem ci = activity.cacheService.getCacheItem(mediaUrl);

                                if (ci.downloaded) {
                                    boolean physicalFileExists = bKeepCachedFiles
                                            && activity.cacheService != null
                                            && ci.fileName != null && ci.fileName.length() > 0
                                            && (new File(activity.cacheService.getFilePath(ci.fileName))).exists();

                                    if (!physicalFileExists) {
                                        activity.cacheService.setDownloaded(mediaUrl, false);
                                        needUpdate = true;
                                    }
                                } else {
                                    if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean physicalFileExists = bKeepCachedFiles
                                                && activity.cacheService != null
                                                && ci.fileName != null && ci.fileName.length() > 0
                                                && (new File(activity.cacheService.getFilePath(ci.fileName))).exists();

                                        if (physicalFileExists) {
                                            activity.cacheService.setDownloaded(mediaUrl, true);
                                        } else {
                                            activity.cacheService.setStatus(mediaUrl, CacheItem.CacheState.NONE);
                                        }
                                        needUpdate = true;
                                    }
                                }
                            }

                            if (needUpdate) {
                                bNeedUpdateList = true;
                            }
                        }
                    }
                }
            }
            return bNeedUpdateList;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (isCancelled()) return;

            // The Boolean from doInBackground; the list is redrawn only when some record changed.
            boolean bNeedsUpdate = (Boolean) result;
            if (bNeedsUpdate && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Controls and creates Play/Pause service connection
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The service object is taken from the binder's serviceRef, so audioService can
            // still be null after connecting. The checks below allow for that.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            // refreshPlayerState runs right after the flag is set, so controls reflect a service
            // that was already playing when this screen started.
            serviceBound = true;
            refreshPlayerState();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }
            // adopt the service's playlist when it is the same as ours, otherwise hand ours to the service
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service list replaces the shown one only when both describe the same
                // playlist, and then the adapter shows the service's object. A different non-empty
                // list is left alone. An empty or missing list is replaced by this screen's
                // playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // Covers the autoplay request when the playlist was ready before the service
                // connected, since refreshPlaylistView skips autoplay without a service.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrack = false;
                } else if (playFirstTrack) {
                    playTrack(0);
                    playFirstTrack = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy, so null
            // checks alone do not show that the connection is gone.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // The current cache file is set and the per-activity cache file merged into it before
            // the sync starts, so the sync walks the records as they stand after the merge.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1581484385_5a968b5079_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1581484385_5a968b5079.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // Clears the bound flag so the next onStart binds again.
            cacheBound = false;
            cacheApi = null;

        }
    };

    /**
     * Each run flips the current-time text between visible and invisible. It is started when
     * playback pauses, and stopBlink ends it and forces the text visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Updates the seek bar in the UI thread
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the service position into the seek bar and label once a second, and reposts
            // itself only while playing, so the loop ends by itself on pause or stop.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Formats the text to display in the "Currently Playing"
     */
    private String getListeningText(AudioItem item) {
        // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; a URL
        // item adds a space and its URI; with no title the URI alone is used. The result is always
        // passed through the listening_to format, even when empty.
        String playingText = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            String trackTitle = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            playingText = trackTitle;
            if (hasArtist || hasAlbum || hasYear) {
                playingText += " (";
                if (hasArtist) {
                    playingText += artist;
                    if (hasAlbum) {
                        playingText += ", " + album;
                    }
                    if (hasYear) {
                        playingText += ", " + year;
                    }
                } else if (hasAlbum) {
                    playingText += album;
                    if (hasYear) {
                        playingText += ", " + year;
                    }
                } else if (hasYear) {
                    playingText += year;
                }
                playingText += ")";
            }
            if (item.isUrl()) {
                if (playingText.length() > 0) {
                    playingText += " ";
                }
                playingText += item.uri;
            }
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            playingText = item.uri;
        }

        playingText = getString(R.string.listening_to, playingText);

        return playingText;
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int accurateAdapterPosition) {
        if (accurateAdapterPosition < 0) {
            return;
        }

        playTrack(accurateAdapterPosition);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id selects the action and its item id carries the adapter position, which
     * onContextItemSelected reads back. The ringtone entry appears only on devices with phone
     * service, and track info only when the item exists.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int accurateAdapterPosition) {
        if (playlist == null || !playlist.isValidIndex(accurateAdapterPosition)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(accurateAdapterPosition);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, accurateAdapterPosition, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (showRingtoneMenu && hasPhoneService()) {
            menu.add(1, accurateAdapterPosition, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationMenu) {
            menu.add(2, accurateAdapterPosition, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmMenu) {
            menu.add(3, accurateAdapterPosition, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareMenu) {
            menu.add(4, accurateAdapterPosition, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Screen title reported with analytics events.
        return getString(R.string.Audioplayer_1581484385_5a968b5079_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Activity type reported with analytics events.
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens, read from a resource array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes from requestWriteSettings. If writing is now allowed, the stored
        // request resumes, and setSoundWithPermission clears the pending fields; otherwise they
        // are cleared here.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingItemIndex);
                    // will reset pending.* vars
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and sends its current index, or 0 with no playlist.
     * Prev and next go through the service only while this playlist plays; otherwise they move the
     * local cursor and redraw the list. Shuffle toggles between two modes, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // With another list playing, the service must not skip its own track, so only this
                // list's cursor moves.
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent serviceIntent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(
                                Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position stored by menu.add; -1 and unknown groups go to the
     * superclass. Every handled group returns true, including the pause and stop cases that decide
     * to do nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            Intent intent;
            // menu groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info,
            // 11-19 cache and playback actions
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneMenu) {
                        // On Android M and later the write-settings grant is needed first, then
                        // setSoundWithPermission checks storage permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (canWriteSettings()) {
                                setSoundWithPermission(1, position);
                            } else {
                                requestWriteSettings(1, position);
                            }
                        } else {
                            setSoundWithPermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationMenu) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (canWriteSettings()) {
                                setSoundWithPermission(2, position);
                            } else {
                                requestWriteSettings(2, position);
                            }
                        } else {
                            setSoundWithPermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmMenu) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (canWriteSettings()) {
                                setSoundWithPermission(3, position);
                            } else {
                                requestWriteSettings(3, position);
                            }
                        } else {
                            setSoundWithPermission(3, position);
                        }
                    }
                    break;
                case 4:
                    intent = null;
                    if (showShareMenu) {
                        AudioItem audioItem = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = getListeningText(audioItem);
                                if (shareText.length() == 0) {
                                    // Falls back to a listening_to text built from the app name
                                    // when the item text is empty.
                                    shareText = getString(R.string.listening_to, AppColors.getName(this, defaultColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 11:
                    // download into the cache, then play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null &&
                                audioItem.isDownloadable() &&
                                !audioItem.type.isLiveStream()) {
                            // The play request is wrapped in a PendingIntent that the cache
                            // service fires once the download finishes. It carries the playlist
                            // id, the manager action prefix, the title and a pending load intent
                            // so the service can reload this playlist. Each PendingIntent gets its
                            // own code from RequestCodes.next().
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent(
                                    "com.ixlerel.dev6716.app167948.audio.action.PLAY",
                                    null,
                                    this,
                                    AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1581484385_5a968b5079_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1581484385_5a968b5079_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1581484385_5a968b5079_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            final PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoPlayIntent == null) {
                                Toast.makeText(Audioplayer_1581484385_5a968b5079.this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // Without a bound cache service, the download goes through a
                                // DOWNLOAD service intent carrying the same autoplay request.
                                if (cacheService == null) {
                                    intent = new Intent(
                                            "com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(intent);
                                } else {
                                    cacheService.download(audioItem.uri, false, true, autoPlayIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause acts only when this list is the service's and the row is its current
                // track; otherwise the selection is consumed without effect.
                case 16:
                    if (audioService != null && playlist != null) {
                        final boolean diffList = !playlist.isSameAs(audioService.getPlaylist());
                        if (diffList || !playlist.isCurrentIndex(position)) {
                            return true;
                        }
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Stop follows the same current-track rule as pause.
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean diffList = !playlist.isSameAs(audioService.getPlaylist());
                        if (diffList || !playlist.isCurrentIndex(position)) {
                            return true;
                        }
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needsRefresh = false;
                        final boolean diffList = !playlist.isSameAs(audioService.getPlaylist());
                        // For the playing track, playback seeks to 0 and the cached progress is
                        // zeroed; for any other track only the cached progress is reset, which
                        // needs the cache service.
                        if (!diffList && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }
                            needsRefresh = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                                needsRefresh = true;
                            }
                        }
                        if (needsRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Downloads without playing, through a service intent when the cache service is
                // not bound.
                case 12:
                    // download into the cache without playing
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null &&
                                audioItem.isDownloadable() &&
                                !audioItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                intent = new Intent(
                                        "com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                cacheService.downloadWithDefaults(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling a download needs the bound cache service; without it nothing
                    // happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Deleting works through a DELETE service intent when the cache service is not
                // bound.
                case 19:
                    // delete from the cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                intent = new Intent(
                                        "com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                cacheService.deleteCached(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Showing dialog 3 makes onPrepareDialog start the metadata fetch for
                            // this item.
                            gettingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the controls and list, restores saved dialog and menu state, then gets the playlist.
     * When the manager is idle, an expandable playlist is loaded through it and any other is built
     * directly from the resource arrays. When the manager is already busy, only the flags and
     * spinner are set up. Colors come from the theme until a toolbar swatch arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1581484385_5a968b5079_activity_title);

        View view = findViewById(R.id.music_controls);
        if (view != null) {
            // The controls are a ViewStub; with NO_ID as inflated id, the inflated root keeps the
            // id from its own layout.
            ViewStub stub = (ViewStub) view;
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(android.view.View.NO_ID);
            view = stub.inflate();
            if (view == null) {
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
        ImageButton ib = (ImageButton) findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.indicator_repeat);
        if (ib != null) {
            ib.setOnClickListener(this);
        }

        // recyclerView must exist in the layout; playTrack and the receivers use it without null
        // checks.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppColors.resolve(this);
        }

        boolean hasTrackInfo = false;

        if (savedInstanceState != null) {
            // Restores the track info dialog's state and the last failed stream URL so a recreated
            // screen can show the dialog again or resume its fetch.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                hasTrackInfo = true;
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
            // Restores the menu flags so onCreateOptionsMenu rebuilds the refresh item and spinner
            // as they were.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstTrack = false;

        if (!Audioplayer_1581484385_5a968b5079_PlaylistManager.isLoading(this)) {
            playlistIsExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Audioplayer_1581484385_5a968b5079_track_types,
                            R.array.Audioplayer_1581484385_5a968b5079_track_files
                    );

            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A pending or open track info dialog forces a max age of 0; otherwise a saved
                // playlist younger than a day is accepted.
                loadPlaylist(showingTrackInfo || hasTrackInfo ?
                        0L
                        : 86400000L);
            } else {
                // Playlists that need no expansion are built from the resource arrays right here,
                // with no manager round trip and no save.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.name = "Audioplayer_1581484385_5a968b5079/playlist_13";
                pe = pe.fromResources(this,
                        R.array.Audioplayer_1581484385_5a968b5079_track_files,
                        R.array.Audioplayer_1581484385_5a968b5079_track_titles,
                        R.array.Audioplayer_1581484385_5a968b5079_track_descriptions,
                        R.array.Audioplayer_1581484385_5a968b5079_track_types);
                pe.source = Playlist.PlaylistSource.AUTOMATIC;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.ownerClassName = this.getClass().getName();
                playlist = pe.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // After recreation the saved flags are kept; on a fresh start they are recomputed
                // from the resources.
                needRefreshAction = playlistIsExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Audioplayer_1581484385_5a968b5079_track_types,
                                R.array.Audioplayer_1581484385_5a968b5079_track_files
                        );
            }

            if (Audioplayer_1581484385_5a968b5079_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Allow the user to hit the volume keys anytime to adjust the volume of
        // the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Left at -1 if no display is returned.
            rotation = display.getRotation();
        }

        applyColors(-1);
    }

    /**
     * Dialog 2 is built once with an empty layout, and onPrepareDialog fills it for each showing;
     * its OK and cancel actions clear showingTrackInfo. Dialog 3 is an indeterminate progress
     * dialog whose cancel stops the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // dialogs: 2 track info, 3 getting track info
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                final ProgressDialog progressDialog;
                dialog = progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Only acts while a fetch is running; cancelling then removes the dialog
                        // so the next request builds a new one.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            gettingTrackInfo = null;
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
     * The share item is pinned to the toolbar or removed. The refresh item is kept only for
     * expandable playlists, and a remembered spinner request is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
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

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the ad again into the content ad layout after the base class's delayed load.
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled here and the service reference dropped; unbinding already
        // happened in onStop.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so refreshPlaylistView can return to it after
                // the expanded list arrives.
                saveScrollPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                result = true;
                break;
            case R.id.share:
                AudioItem currentItem = null;
                String status = "";
                // Shares the service's now-playing text plus the URI of a URL item; without a
                // service track it uses the shown list's current item. If both give nothing, the
                // app name fills a listening_to text.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        status = getString(R.string.listening_to, title);
                    }
                    currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isUrl()) {
                        if (status.length() > 0) {
                            status += " ";
                        }
                        status += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        status = getListeningText(playlist.getCurrentItem());
                    }
                }
                if (status.length() == 0) {
                    status = getString(R.string.listening_to, AppColors.getName(this, defaultColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, status);

                startActivity(intent);

                result = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                result = true;
                break;
            case R.id.goto_current_track:
                // This case only shows the no_current_track toast.
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                result = true;
                break;
            // The shuffle entries leave result false, so the superclass also sees the selection.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                // Repeat entries act only with a playlist; without one the superclass handles the
                // selection.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved on each pause so a recreated screen or a later refresh returns to the same rows.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section's heading, divider and text are shown together when the value is non-empty
        // and hidden together otherwise; the title falls back to track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                View hv;

                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                hv = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved offset is applied after the new description has
                            // been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that fits the item: a network query for live streams, an
            // asset reader for bundled files, and a file reader for anything else. Every path ends
            // in showTrackInfo or in removing this dialog.
            if (gettingTrackInfo != null) {
                final AudioItem item = gettingTrackInfo;
                // Live streams are fetched through MetadataFetchTask. A URL equal to lastBadHtml
                // skips the network and shows the item with empty metadata.
                if (item.type.isLiveStream()) {
                    // Shoutcast info task
                    if (isNewUrl(item.uri)) {
                        gettingTrackInfo = item;
                        MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener() {

                            @Override
                            public void onResult(ItemResult result) {
                                showTrackInfo(item, result, null);
                            }

                            // A stream that failed with -1 or -3 is remembered, so isNewUrl does
                            // not let it be fetched again.
                            @Override
                            public void onError(String message, int code) {
                                if (code == -3 || code == -1) {
                                    lastBadHtml = message;
                                }
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            gettingTrackInfo = null;
                                            metadataTask = null;
                                        }
                                    });
                                }
                            }
                        };
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        metadataTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfo(item, ItemResult.empty(), null);
                    }
                } else {
                    gettingTrackInfo = item;
                    InfoListener listener = new InfoListener() {
                        @Override
                        public void onInfo(TrackInfo trackInfo) {
                            showTrackInfo(item, ItemResult.empty(), trackInfo);
                        }
                    };
                    // Asset paths are prefixed with the playlist folder when one is set; an
                    // IOException from openFd clears the fetch state and removes the progress
                    // dialog.
                    if (item.isAsset()) {
                        // Asset metadata task
                        AssetMetadataTask task = new AssetMetadataTask(listener);
                        metadataTask = task;
                        try {
                            String filename = item.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                filename = audioFolder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            metadataTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        gettingTrackInfo = null;
                                        metadataTask = null;
                                    }
                                });
                            }
                        }
                    } else {
                        // File URI metadata task
                        FileMetadataTask task = new FileMetadataTask(listener);
                        metadataTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // With no item to fetch, for example after recreation with nothing pending, an
                // error runnable is posted instead.
                if (handler != null) {
                    handler.post(new Audioplayer_1581484385_5a968b5079_ErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes, which come from
     * preferences first.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem = null;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        subItem = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        subItem = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        subItem = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return result || super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 1 to 3 were sent by setSoundWithPermission. A grant applies the stored item with
        // the matching sound type, and the pending request is cleared in every case.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists refresh here. A manager status of EXPANDED reruns the
        // expansion, SAVED reloads if the saved copy is more than a day old, and other statuses do
        // nothing.
        if (playlistIsExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1581484385_5a968b5079_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // once a day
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
        // Marks that a configuration change is keeping the instance; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item is parcelled only while a fetch is pending; onCreate restarts nothing by itself
        // but restores it for dialog 3.
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog just before saving, since the field is
        // only updated here.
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
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with the START action unless bound or still pending, binds the cache
     * service, and registers the three receivers. The null guards keep a receiver from being
     * registered twice. The final refresh shows the idle or playing state before any broadcast
     * arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        Intent intent;

        if (!serviceBound && !bindPending) {
            bindPending = true;
            intent = new Intent(
                    "com.ixlerel.dev6716.app167948.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6716.app167948.Audioplayer_1581484385_5a968b5079.PlaylistManager.broadcast.ERROR");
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
        // An expandable playlist is saved unless the manager is already saving; then the sync is
        // cancelled, both services unbound and all receivers unregistered, so no broadcast reaches
        // the UI while it is stopped.
        super.onStop();
        if (playlistIsExpandable) {
            if (!Audioplayer_1581484385_5a968b5079_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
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

        // Cleared so the next start looks these views up again; refreshPlayerState and playTrack
        // depend on that.
        trackTitleView = null;
        seekBar = null;

        stopProgress();
    }

    /**
     * A swatch of -1 leaves the controls' background unchanged; the text color goes to
     * applyColors, where -1 again means the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        if (swatch != -1) {
            swatchColor = swatch;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(swatchColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
        // intentionally does nothing
    }

    @Override
    protected void setContentView() {
        // Sets the audio_main layout, which the view lookups in onCreate rely on.
        setContentView(R.layout.audio_main);
    }
}
