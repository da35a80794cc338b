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
 * Acts as the click listener for the player controls and as the row click and row context menu
 * listener handed to AudioListAdapter in refreshList.
 */
public class Audioplayer_1581484383_1be20d5c06 extends AndromoActivity
		implements View.OnClickListener, AudioListAdapter.ItemClickListener,
		AudioListAdapter.ContextMenuListener {

	/**
	 * Dialog ids for showDialog and removeDialog; showing DIALOG_TASK_PROGRESS is what starts a
	 * metadata fetch, because onPrepareDialog launches the task for pendingTrackInfoItem.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TASK_PROGRESS = 3;

	/**
	 * Name of the SharedPreferences file that getPrefs opens for the repeat and shuffle modes; the
	 * list scroll position is kept in the separate file that getPreferences returns.
	 */
	private static final String ACTIVITY_ID =
			"com.ixlerel.dev6716.app167948.AudioActivity";
	/**
	 * Both mode keys store an enum constant's name(), which readRepeatPref and readShufflePref
	 * turn back with valueOf.
	 */
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String KEY_SHUFFLE_MODE = "PLAYLIST_MODE";
	/**
	 * The three actions sent to the playlist manager service by loadPlaylist, expandPlaylist and
	 * savePlaylist; its answers come back as broadcasts handled by PlaylistManagerReceiver.
	 */
	private static final String ACTION_LOAD_PLAYLIST =
			"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST =
			"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST =
			"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.action.SAVE";
	/**
	 * Asset folder prefix used to name the playlist in both expandPlaylist and onCreate, giving
	 * the name ASSET_PLAYLIST_FOLDER + "/playlist_1".
	 */
	private static final String ASSET_PLAYLIST_FOLDER = "Audioplayer_1581484383_1be20d5c06";
	private static final String SAVED_PLAYLIST_FILENAME =
			"Audioplayer_1581484383_1be20d5c06_playlist.json";
	/**
	 * Request code for the system write-settings screen, matched in onActivityResult; it stays
	 * apart from the permission request codes 1 to 3, which carry the sound type.
	 */
	private static final int RESPONSE_CODE_WRITE_SETTINGS = 50;
	/**
	 * Milliseconds between two runs of progressUpdater while a track plays.
	 */
	private static final long TASK_INTERVAL = 1000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; passed as the maximum age of the saved
	 * playlist file when it is loaded.
	 */
	private static final long EXPANSION_CACHE_MILLISECS = 24 * 60 * 60 * 1000L;
	private static final String ANALYTICS_EVENT_SUFFIX = "_event";

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * -1 means not yet resolved; onCreate fills it from AppColors.resolve, and the share actions
	 * pass it to AppColors.getName for the fallback text.
	 */
	int defaultColor = -1;

	/**
	 * Sound type waiting for a permission: 1 ringtone, 2 notification, 3 alarm, or -1 for none; it
	 * survives the permission dialog, the system request and the settings screen.
	 */
	private int pendingPermissionType = -1;

	/**
	 * Playlist index of the track waiting for that permission, or -1; onActivityResult resumes the
	 * chain only when both pending fields are set.
	 */
	private int pendingPermissionTrack = -1;

	private AudioService audioService;
	private PlayerType playerType = PlayerType.STREAM;
	private Playlist playlist;
	private CacheLoadTask listRefresher;
	private Toast toast = null;

	/**
	 * Placeholder tint replaced by applyThemeColors; play, pause, prev, next, title and time views
	 * use defaultTint, and the shuffle and repeat indicators use activeTint for their idle look.
	 */
	private int defaultTint = -536870913;

	private int activeTint = -536870913;
	private int toolbarSwatchColor;
	/**
	 * serviceBound is set only by the connection callback, while bindRequested is set before
	 * binding so onStart doesn't bind again before the connection arrives; onStop clears both
	 * after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private PlaylistManagerReceiver playlistReceiver;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionVisible = true;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	/**
	 * Visibility the next blink tick gives the current-time view; each tick applies it and then
	 * flips it.
	 */
	private boolean titleVisible = false;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private Audioplayer_1581484383_1be20d5c06.CacheSyncTask cacheTask;
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	private View trackInfoView;
	/**
	 * Track index asked for through the "AutoPlayTrack" intent extra, or -1; it is consumed once,
	 * either by the player connection callback or by refreshList, whichever runs with both a
	 * playlist and a service.
	 */
	private int autoPlayTrack = -1;
	private boolean playlistExpandable;
	private static boolean restoreEnabled = true;
	private boolean autoPlayPending;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private String statusText;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retaining;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched; it is saved under "GettingTrackInfo" so a recreated
	 * activity shows the progress dialog again and refetches.
	 */
	AudioItem pendingTrackInfoItem;
	BlinkTask metadataTask;
	/**
	 * Holds the message reported by a stream metadata error with code -1 or -3; isNewHtml treats a
	 * uri equal to it as already failed, so that stream is shown without fetching. It is written
	 * from the fetch task's error callback and read in onPrepareDialog.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the track info dialog is shown; it and the trackInfo fields are saved so the
	 * dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Refresh menu item, present only while refreshNeeded is true; refreshSpinning records that a
	 * spinner was asked for before the item existed, so onCreateOptionsMenu can start it later.
	 */
	private MenuItem refreshItem;
	private boolean refreshSpinning;
	private boolean refreshNeeded;
	/**
	 * On connect, takes the service from the binder, syncs the controls, reconciles the service's
	 * playlist with this one, consumes any pending auto-play request and repaints the mode
	 * indicators.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// The binder must be a ServiceBinder and serviceRef must still hold the service; a
			// null result is tolerated by the checks below.
			Audioplayer_1581484383_1be20d5c06.this.audioService =
					(AudioService) ((ServiceBinder) service).serviceRef.get();
			Audioplayer_1581484383_1be20d5c06.this.serviceBound = true;

			// Runs before the playlist is reconciled, so it reflects whatever list the service
			// held on connect; later playTrack or broadcasts refresh it again.
			Audioplayer_1581484383_1be20d5c06.this.refreshPlaybackUi();

			if (Audioplayer_1581484383_1be20d5c06.this.audioService != null &&
					Audioplayer_1581484383_1be20d5c06.this.isPlayingThisPlaylist()) {
				AudioService.PlaybackState currentState =
						Audioplayer_1581484383_1be20d5c06.this.audioService.getState();

				// A paused track is shown by blinking the current-time view; resetTitleBlink stops
				// it on play, prepare or stop.
				if (currentState == AudioService.PlaybackState.Paused) {
					if (Audioplayer_1581484383_1be20d5c06.this.blinkController != null) {
						Audioplayer_1581484383_1be20d5c06.this.blinkController.start();
					}
				}
			}

			// If playlist exists and we have a service, hand the list to the
			// service unless it already holds a non-empty one.
			if (Audioplayer_1581484383_1be20d5c06.this.playlist != null &&
					Audioplayer_1581484383_1be20d5c06.this.audioService != null) {
				Playlist servicePlaylist =
						Audioplayer_1581484383_1be20d5c06.this.audioService.getPlaylist();

				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// No playlist or an empty one, become the owner.
					Audioplayer_1581484383_1be20d5c06.this.audioService.setPlaylist(
							Audioplayer_1581484383_1be20d5c06.this.playlist);
					// The same reset playTrack applies: start at position 0 without resuming a
					// saved position.
					Audioplayer_1581484383_1be20d5c06.this.audioService.startPosition = 0;
					Audioplayer_1581484383_1be20d5c06.this.audioService
							.setAutoResume(false);
				} else {
					// Service has a playlist already, should the ui adopt it?
					boolean smartAdopted =
							Audioplayer_1581484383_1be20d5c06.this.playlist.isSameAs(
									servicePlaylist);

					// Adopting the service's instance makes both fields point to one object, so
					// later index and shuffle changes on either side are shared.
					if (smartAdopted) {
						Audioplayer_1581484383_1be20d5c06.this.playlist =
								servicePlaylist;
						Audioplayer_1581484383_1be20d5c06.this.audioService.startPosition = 0;
						Audioplayer_1581484383_1be20d5c06.this.audioService
								.setAutoResume(false);

						// Update list.
						AudioListAdapter adapter =
								(AudioListAdapter) Audioplayer_1581484383_1be20d5c06.this
										.recyclerView.getAdapter();

						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// Play incoming request.
				if (Audioplayer_1581484383_1be20d5c06.this.autoPlayTrack >= 0) {
					Audioplayer_1581484383_1be20d5c06.this
							.playTrack(Audioplayer_1581484383_1be20d5c06.this.autoPlayTrack);
					// Both flags are cleared so refreshList doesn't start the same request a
					// second time.
					Audioplayer_1581484383_1be20d5c06.this.autoPlayTrack = -1;
					Audioplayer_1581484383_1be20d5c06.this.autoPlayPending =
							false;
				} else if (Audioplayer_1581484383_1be20d5c06.this.autoPlayPending) {
					Audioplayer_1581484383_1be20d5c06.this.playTrack(0);
					Audioplayer_1581484383_1be20d5c06.this.autoPlayPending =
							false;
				}
			}

			// Indicators are repainted last, from the persisted modes, because adopting the
			// service's playlist may have replaced the object they would otherwise be read from.
			Audioplayer_1581484383_1be20d5c06.this.updateShuffleIndicator(
					Audioplayer_1581484383_1be20d5c06.this.getShuffleMode());
			Audioplayer_1581484383_1be20d5c06.this.updateRepeatIndicator(
					Audioplayer_1581484383_1be20d5c06.this.getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; the audioService reference stays until onDestroy, so calls
			// made in between still reach the old object.
			Audioplayer_1581484383_1be20d5c06.this.serviceBound = false;
		}
	};

	/**
	 * On connect, points the cache service at its shared data file, merges this activity's own
	 * cache file into it, and then starts CacheSyncTask, so the sync runs against the merged data.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			Audioplayer_1581484383_1be20d5c06.this.cacheService =
					(AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			Audioplayer_1581484383_1be20d5c06.this.cacheBound = true;

			Audioplayer_1581484383_1be20d5c06.this.cacheService
					.setCurrentFile("audio_cache.dat");
			Audioplayer_1581484383_1be20d5c06.this.cacheService
					.mergeAndDelete("Audioplayer_1581484383_1be20d5c06_cache.dat");
			Audioplayer_1581484383_1be20d5c06.this.cacheTask = new CacheSyncTask();
			// The task reaches the activity through this field rather than a constructor, so it
			// must be set before execute; doInBackground dereferences it at once.
			Audioplayer_1581484383_1be20d5c06.this.cacheTask.activity = Audioplayer_1581484383_1be20d5c06.this;
			Audioplayer_1581484383_1be20d5c06.this.cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Audioplayer_1581484383_1be20d5c06.this.cacheBound = false;
			// Dropping listRefresher on disconnect keeps a stale refresher from being reused.
			Audioplayer_1581484383_1be20d5c06.this.listRefresher = null;
		}
	};
	/**
	 * Shared by all instances because it is static; isParentReachable passes it this activity and
	 * the "material" key.
	 */
	private static AndromoActivity.ParentReachabilityChecker
			parentReachabilityChecker =
			new AndromoActivity.ParentReachabilityChecker();
	/**
	 * Each tick applies titleVisible to the current-time view and flips it: starting from false,
	 * the first tick hides the view and the second shows it again, which makes the time blink
	 * while paused.
	 */
	private BlinkController blinkController = new BlinkController(
			new Runnable() {

				@Override
				public void run() {
					if (Audioplayer_1581484383_1be20d5c06.this.currentTimeView !=
							null) {
						Audioplayer_1581484383_1be20d5c06.this.currentTimeView
								.setVisibility(
										Audioplayer_1581484383_1be20d5c06.this.titleVisible
												? View.VISIBLE
												: View.INVISIBLE);
						Audioplayer_1581484383_1be20d5c06.this.titleVisible =
								!Audioplayer_1581484383_1be20d5c06.this.titleVisible;
					}
				}
			}
	);
	/**
	 * Copies the service position into the seek bar and current-time text, and reposts itself
	 * every TASK_INTERVAL ms only while the service reports it is playing, so polling stops on its
	 * own after a pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (Audioplayer_1581484383_1be20d5c06.this.audioService != null &&
					Audioplayer_1581484383_1be20d5c06.this.seekBar != null) {
				int position =
						Audioplayer_1581484383_1be20d5c06.this.audioService
								.getCurrentPosition();

				// -1 means the service has no position yet; the text then reads 0:00.
				if (position != -1) {
					Audioplayer_1581484383_1be20d5c06.this.seekBar
							.setProgress(
									position);
					Audioplayer_1581484383_1be20d5c06.this.setCurrentTimeText(
							TimeFormatter.format(position));
				} else {
					Audioplayer_1581484383_1be20d5c06.this.seekBar
							.setProgress(
									position);
					Audioplayer_1581484383_1be20d5c06.this.setCurrentTimeText(
							"0:00");
				}

				// Posting through the seek bar runs the next update on the UI thread;
				// refreshPlaybackUi starts a new chain when playback resumes.
				if (Audioplayer_1581484383_1be20d5c06.this.audioService
						.isPlaying()) {
					Audioplayer_1581484383_1be20d5c06.this.seekBar
							.postDelayed(
									Audioplayer_1581484383_1be20d5c06.this.progressUpdater, TASK_INTERVAL);
				}
			}
		}
	};

	@Override
	public void onItemClick(final int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}

		this.playTrack(position);

		// Analytics values are computed but not recorded.
		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onCreateItemContextMenu(final ContextMenu menu, final int position) {
		// The group id of each entry encodes the action and its item id carries the row position,
		// which onContextItemSelected reads back: 6 track info, 1 ringtone, 2 notification, 3
		// alarm, 4 share.
		if (this.playlist == null || !this.playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = this.playlist.getItem(position);

		// Track info is offered only when the row has an item; the header falls back to a generic
		// title otherwise.
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry appears only when hasCellularPhone reports a phone and the menu flag
		// is set.
		if (this.ringtoneMenuEnabled && hasCellularPhone()) {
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

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1581484383_1be20d5c06_activity_title);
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
		// Asks the shared checker whether the parent screen can be reached, using the "material"
		// key.
		return parentReachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Builds the "listening to" text for the given item from its title, album,
	 * artist and extra details, or from its uri when it has no title.
	 */
	private String describeTrack(final AudioItem item) {
		// Builds "title (album, artist, stream)" from the non-empty parts: title "Song", empty
		// album, artist "Band", stream "Live" gives "Song (Band, Live)". A url item then gets a
		// space and its uri appended; an untitled item falls back to its uri alone.
		String description = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String shoutcast = item.shoutcast;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasShoutcast = (shoutcast != null && shoutcast.length() > 0);

				description = title;

				if (hasAlbum || hasArtist || hasShoutcast) {
					description = title + " (";

					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasShoutcast) {
							description += ", " + shoutcast;
						}
					} else if (hasArtist) {
						description += artist;
						if (hasShoutcast) {
							description += ", " + shoutcast;
						}
					} else if (hasShoutcast) {
						description += shoutcast;
					}

					description += ")";
				}
				
				// The uri is added only in the titled branch; an untitled item already uses the
				// uri as its whole description.
				if (item.isUrl()) {
					if (description.length() > 0) {
						description += ' ';
					}
					description += item.uri;
				}
			} else if (item.uri != null && item.uri.length() > 0) {
				description = item.uri;
			}
		}

		// Even a null item yields the listening_to text, formatted with an empty description.
		return getString(R.string.listening_to, description);
	}

	private void requestRingtonePermission(final int type, final int position) {
		// The pending fields are recorded first so onRequestPermissionsResult knows which sound
		// and track to set once the system answers.
		this.pendingPermissionType = type;
		this.pendingPermissionTrack = position;

		// Storage permission is checked because SetRingtoneService is handed the item; with it
		// granted the sound is set at once, otherwise a rationale dialog or a direct request comes
		// first.
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Permission is not yet granted. Explain why the user should
				// respond
				// to the permission request.
				String message = getString(
						R.string.file_save_permission_request);
				// OK requests the permission with the pending type as request code; Cancel and
				// dismissal clear the pending state so a later result doesn't set a sound.
				showPermissionDialog(
						message,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
												final int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Yes, start the system process to request
										// permission.
										ActivityCompat.requestPermissions(Audioplayer_1581484383_1be20d5c06.this,
												new String[]{
														android.Manifest
																.permission
																.WRITE_EXTERNAL_STORAGE
												},
												Audioplayer_1581484383_1be20d5c06.this.pendingPermissionType
										);
										// Returning here keeps the pending type and track for
										// onRequestPermissionsResult.
										return;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										// No, cancel the operation and clear the
										// pending
										// permission state;
										Audioplayer_1581484383_1be20d5c06.this.pendingPermissionType =
												-1;
										Audioplayer_1581484383_1be20d5c06.this.pendingPermissionTrack =
												-1;
								}
							}

						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(final DialogInterface dialog) {
								// No, cancel the operation and clear the pending
								// permission
								// state;
								Audioplayer_1581484383_1be20d5c06.this.pendingPermissionType =
										-1;
								Audioplayer_1581484383_1be20d5c06.this.pendingPermissionTrack =
										-1;
							}
						}
				);
			} else {
				// No explanation is needed, we can request the permission.
				ActivityCompat
						.requestPermissions(this,
								new String[]{
										android.Manifest.permission
												.WRITE_EXTERNAL_STORAGE
								},
								type
						);
			}
		} else {
			// Permission is already granted.
			switch (type) {
				// Types other than 1 to 3 set nothing but still clear the pending state below.
				case 1:
					setAsRingtone(
							position,
							RingtoneManager.TYPE_RINGTONE
					);
					break;
				case 2:
					setAsRingtone(
							position,
							RingtoneManager.TYPE_NOTIFICATION
					);
					break;
				case 3:
					setAsRingtone(
							position,
							RingtoneManager.TYPE_ALARM
					);
					break;
				default:
					break;
			}

			// Clear pending status.
			this.pendingPermissionType = -1;
			this.pendingPermissionTrack = -1;
		}

	}

	/**
	 * Asks the playlist manager service to load the saved playlist file.
	 *
	 * @param maxAge The maximum allowed age of the saved playlist in
	 *               milliseconds.
	 */
	private void loadPlaylist(final long maxAge) {
		// The manager service answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
		// triggers expandPlaylist; onCreate passes one day as maxAge, or 0 when the track info
		// dialog was showing or pending.
		Intent intent = new Intent(
				ACTION_LOAD_PLAYLIST,
				null,
				this,
				Audioplayer_1581484383_1be20d5c06_PlaylistManager.class
		);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME
		);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge
		);
		startService(intent);
	}

	private void showTrackInfo(final AudioItem item, final ItemResult result) {
		// Clearing the task and item first marks the fetch finished, so the progress dialog's
		// cancel listener no longer cancels anything and onSaveInstanceState stops saving the
		// item.
		this.metadataTask = null;
		this.pendingTrackInfoItem = null;

		if (this.handler != null) {
			// Posting through the activity's Handler moves the dialog work onto the thread the
			// Handler was created on, so the task's callback may deliver from anywhere.
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					// The progress dialog is removed, not just dismissed, so the next showDialog
					// builds a fresh one and its cancel listener starts clean.
					removeDialog(DIALOG_TASK_PROGRESS);

					// ItemResult.empty() is compared by identity and means no stream data; the
					// dialog then shows only the item's title. With data, a non-empty song title
					// is added after a blank line, and status, listeners and bitrate fill the
					// stream section. A status of 0 reads as offline.
					if (result != null && result != ItemResult.empty()) {
						String newline =
								System.getProperty("line.separator");
						Audioplayer_1581484383_1be20d5c06.this.trackInfoTitle =
								(result.getSongTitle().length() > 0) ?
										item.title + newline + newline +
												result.getSongTitle() :
										item.title;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoShoutcast =
								Audioplayer_1581484383_1be20d5c06.this
										.getString(
												result.status != 0 ?
														R.string.metadata_status_online :
														R.string.metadata_status_offline
										) + newline +
										Audioplayer_1581484383_1be20d5c06.this
												.getString(
														R.string.metadata_current_listeners,
														result.currentListeners,
														result.uniqueListeners
												) + newline +
										Audioplayer_1581484383_1be20d5c06.this
												.getString(
														R.string.metadata_peak_listeners,
														result.peakListeners
												) + newline +
										Audioplayer_1581484383_1be20d5c06.this
												.getString(
														R.string.metadata_max_listeners,
														result.maxListeners
												) + newline +
										Audioplayer_1581484383_1be20d5c06.this
												.getString(
														R.string.metadata_bitrate,
														result.bitrate
												);
					} else {
						Audioplayer_1581484383_1be20d5c06.this.trackInfoTitle =
								item.title;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoShoutcast =
								"";
					}

					// Artist, album and year are cleared for this path because only stream data is
					// known; onPrepareDialog hides empty sections.
					Audioplayer_1581484383_1be20d5c06.this.trackInfoArtist =
							"";
					Audioplayer_1581484383_1be20d5c06.this.trackInfoAlbum = "";
					Audioplayer_1581484383_1be20d5c06.this.trackInfoYear = "";

					Audioplayer_1581484383_1be20d5c06.this.trackInfoDescription =
							item.description;
					// Scroll is reset so the new dialog opens at the top of its description.
					Audioplayer_1581484383_1be20d5c06.this.trackInfoScrollY =
							0;
					Audioplayer_1581484383_1be20d5c06.this.showingTrackInfo =
							true;

					// showDialog builds DIALOG_TRACK_INFO once and calls onPrepareDialog each
					// time, which copies the trackInfo fields into its views.
					Audioplayer_1581484383_1be20d5c06.this
							.showDialog(DIALOG_TRACK_INFO);

					Audioplayer_1581484383_1be20d5c06.this.isNewHtml(
							item.uri);
				}

			});
		}
	}

	private void updateShuffleIndicator(final Playlist.ShuffleMode mode) {
		// SHUFFLE keeps the current drawable and uses the full defaultTint; SEQUENTIAL and any
		// other mode set the shuffle icon with the dimmer activeTint.
		ImageButton shuffleIndicator =
				(ImageButton) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_shuffle_black_24dp
							)
					);
					shuffleIndicator.setColorFilter(this.activeTint,
							PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					shuffleIndicator.setColorFilter(this.defaultTint,
							PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_shuffle_black_24dp
							)
					);
					shuffleIndicator.setColorFilter(this.activeTint,
							PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void setShuffleMode(final Playlist.ShuffleMode shuffleMode,
								final String toastText) {
		// Shuffling happens when the mode is set, so the list order changes immediately rather
		// than on the next track.
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;

		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}

		// The service's list is updated too; it is reshuffled only when hasSameOrder says its
		// order differs from this playlist, so a list both sides share is not shuffled a second
		// time.
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
					(this.playlist == null ||
							!servicePlaylist.hasSameOrder(this.playlist))) {
				servicePlaylist.shuffle();
			}
		}

		this.updateShuffleIndicator(shuffleMode);

		SharedPreferences prefs = this.getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Saved as name() and read back with valueOf, so renaming an enum constant would
				// make readShufflePref throw IllegalArgumentException on stored data.
				editor.putString(KEY_SHUFFLE_MODE, shuffleMode.name());
				editor.commit();
			}
		}

		// Menu selections pass null and so change the mode without a toast; the indicator button
		// passes a message.
		if (toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}
	}

	private void updateRepeatIndicator(final Playlist.RepeatMode mode) {
		ImageView repeatIndicator =
				(ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			// OFF shows the repeat icon in activeTint; ALL_TRACKS shows it in defaultTint;
			// ONE_TRACK switches to the repeat-one icon in defaultTint.
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_repeat_black_24dp
							)
					);
					repeatIndicator.setColorFilter(this.activeTint,
							PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_repeat_black_24dp
							)
					);
					repeatIndicator.setColorFilter(
							ThemeUtils.getAttrColor(
									this, R.attr.colorPrimary
							)
					);
					repeatIndicator.setColorFilter(this.defaultTint,
							PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_repeat_one_black_24dp
							)
					);
					repeatIndicator.setColorFilter(this.defaultTint,
							PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_repeat_black_24dp
							)
					);
					repeatIndicator.setColorFilter(this.activeTint,
							PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * @param repeatMode The {@link Playlist.RepeatMode} value to
	 *                   use.
	 * @param toastText  When not <strong>null</strong>, the string value to
	 *                   display in the {@link Toast} message.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode,
							   final String toastText) {
		// The service is told through setRepeatMode, while the local playlist field is set
		// directly; both are needed because the two may be different objects.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}

		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}

		this.updateRepeatIndicator(repeatMode);

		// Save current repeat state.
		SharedPreferences prefs = this.getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}
	}

	private void showPermissionDialog(final String message,
									  final DialogInterface.OnClickListener onOkClicked,
									  final DialogInterface.OnCancelListener onCancelClicked) {
		// Both buttons share one listener, which tells them apart by the which argument; back or
		// an outside touch goes to the cancel listener instead.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onOkClicked)
				.setNegativeButton(android.R.string.cancel, onOkClicked)
				.setOnCancelListener(onCancelClicked)
				.create()
				.show();
	}

	private void updatePlayPauseButtons(final boolean playing) {
		// Pause is shown only while the service is playing this activity's playlist; exactly one
		// of the two buttons is visible at a time.
		boolean showPause = playing && this.isPlayingThisPlaylist();

		// Buttons are looked up lazily because onStop doesn't hold them and the controls stub is
		// inflated in onCreate.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton
					.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton
					.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isNewHtml(final String html) {
		// A null uri is never new; any other uri is new unless it equals the last failed stream
		// message.
		return html != null && !html.equals(this.lastBadHtml);
	}

	private boolean isCachedFilePresent(final String path) {
		// False without a bound cache service or with a null or empty name; otherwise the name is
		// resolved to a full path by the cache service before File.exists is checked.
		return this.cacheService != null && path != null && path.length() > 0
				&& new File(this.cacheService.getFilePath(path)).exists();
	}

	private void requestWriteSettingsPermission(final int type,
												final int position) {
		// The pending state is kept while the system settings screen is open; onActivityResult
		// with RESPONSE_CODE_WRITE_SETTINGS then continues into requestRingtonePermission.
		this.pendingPermissionType = type;
		this.pendingPermissionTrack = position;

		String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Yes, start the system settings screen to request
							// permission.
							Intent intent = new Intent(
									"android.settings.action.MANAGE_WRITE_SETTINGS");
							// The package: uri opens the settings page of this app rather than the
							// general list.
							intent.setData(Uri.parse(
									"package:com.ixlerel.dev6716.app167948"));

							startActivityForResult(intent,
									RESPONSE_CODE_WRITE_SETTINGS);
							return;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							// No, cancel the operation and clear the pending
							// permission state;
							Audioplayer_1581484383_1be20d5c06.this.pendingPermissionType =
									-1;
							Audioplayer_1581484383_1be20d5c06.this.pendingPermissionTrack =
									-1;
					}
				}

			}, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// No, cancel the operation and clear the pending permission
					// state;
					Audioplayer_1581484383_1be20d5c06.this.pendingPermissionType =
							-1;
					Audioplayer_1581484383_1be20d5c06.this.pendingPermissionTrack =
							-1;
				}
			}
		);
	}

	/**
	 * Shows the specified {@code text} using a {@link Toast} object. If the
	 * internal Toast object hasn't been instantiated yet, a new Toast is
	 * created and the internal reference is updated.
	 *
	 * @param text The {@link String} to use for the message displayed in the
	 *             Toast.
	 */
	private void showToast(final String text) {
		// Empty or null text is ignored; one Toast is reused so repeated calls update the same
		// toast instead of building a new one each time.
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * @param color The color to use for tinting icons and text, or -1 to take
	 *              it from the toolbar theme.
	 */
	private void applyThemeColors(int color) {
		// -1 takes the tint from the toolbar theme's text color; if no toolbar theme is set (id
		// 0), defaultTint keeps its previous value.
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				this.defaultTint = ThemeUtils.getTextColor(ThemeUtils
						.getThemedContext(this, toolbarTheme));
			}
		} else {
			this.defaultTint = color;
		}

		// activeTint starts as defaultTint and becomes the theme's inactive variant when a toolbar
		// theme exists; the shuffle and repeat indicators are later repainted per mode.
		this.activeTint = this.defaultTint;
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			this.activeTint = ThemeUtils
					.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.defaultTint);
		}

		ImageView tintedView = (ImageView) findViewById(R.id.play);
		if (tintedView != null) {
			tintedView.setColorFilter(this.defaultTint, PorterDuff.Mode.SRC_IN);
		}

		tintedView = (ImageView) findViewById(R.id.pause);
		if (tintedView != null) {
			tintedView.setColorFilter(this.defaultTint, PorterDuff.Mode.SRC_IN);
		}

		TextView titleText =
				(TextView) findViewById(R.id.track_title);
		if (titleText != null) {
			titleText.setTextColor(this.defaultTint);
		}

		TextView currentTimeText =
				(TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setTextColor(this.defaultTint);
		}

		tintedView = (ImageView) findViewById(R.id.prev);
		if (tintedView != null) {
			tintedView.setColorFilter(this.defaultTint, PorterDuff.Mode.SRC_IN);
		}

		tintedView = (ImageView) findViewById(R.id.next);
		if (tintedView != null) {
			tintedView.setColorFilter(this.defaultTint, PorterDuff.Mode.SRC_IN);
		}

		tintedView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (tintedView != null) {
			tintedView
					.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
		}

		tintedView = (ImageView) findViewById(R.id.indicator_repeat);
		if (tintedView != null) {
			tintedView
					.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTimeText =
				(TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setTextColor(this.defaultTint);
		}
	}

	/**
	 * Configures the system to use the item at {@code index} for the specified
	 * {@code type}.
	 *
	 * @param index The index of the item to set as the ringtone.
	 * @param type  The type of ringtone, either
	 *              {@link RingtoneManager#TYPE_RINGTONE}
	 *              {@link RingtoneManager#TYPE_NOTIFICATION} or
	 *              {@link RingtoneManager#TYPE_ALARM}.
	 */
	private void setAsRingtone(final int index, final int type) {
		// Checks run in order: external storage mounted, a playlist, a valid item, not a live
		// stream, phone capability for ringtones; each failure shows its own toast, and success
		// hands the item to SetRingtoneService.
		if (this.isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem item = null;

				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				}

				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								getString(
										R.string.unable_to_set_live_stream,
										this.getRingtoneTypeName(type)
								),
								Toast.LENGTH_LONG
						)
								.show();
					} else {
						// Passes when the device has a phone or the type is not a ringtone; a
						// device without a phone may still set notification and alarm sounds, but
						// a ringtone shows the wifi toast.
						if (!(!this.hasCellularPhone()) ||
								type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM",
									item
							);
							// The playlist folder goes with the item so the service can locate a
							// file that the item names relative to that folder.
							intent.putExtra(
									"com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER",
									this.playlist.folder
							);
							intent.putExtra(
									"com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE",
									type
							);
							this.startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG
							)
									.show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG
					)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(
							R.string.unable_to_set_no_external_storage,
							this.getRingtoneTypeName(type)
					),
					Toast.LENGTH_LONG
			)
					.show();
		}
	}

	private void setTotalTimeText(final String text) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (this.totalTimeView != null) {
			this.totalTimeView.setText(text);
		}
	}

	/**
	 * Play the track at the specified {@code position}.
	 *
	 * @param position The position of the track to play.
	 */
	private void playTrack(final int position) {
		if (this.playlist != null) {
			// The index is set before the item is read so the adapter and the list both mark the
			// requested row.
			this.playlist.setCurrentIndex(position);
		}

		AudioListAdapter adapter =
				(AudioListAdapter) this.recyclerView.getAdapter();
		AudioItem item = null;

		// The item is taken from the adapter, which holds the same playlist; with no item or no
		// service bound, nothing plays.
		if (adapter != null) {
			item = adapter.getItem(position);
		}

		if (item != null && this.audioService != null) {
			// The service is handed this playlist each time, making this activity's list the one
			// it plays.
			this.audioService.setPlaylist(this.playlist);
			this.audioService.startPosition = 0;
			this.audioService.setAutoResume(false);

			Intent intent = new Intent(this.audioService.getPlayAction(), null,
					this, this.audioService.getClass());
			intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Cleared so that refreshPlaybackUi() reads the title from the
			// service again.
			this.titleView = null;

			// If not yet bound, the same play intent is used to bind, and onServiceConnected
			// refreshes the UI; otherwise the UI is refreshed now.
			if (!this.serviceBound) {
				this.bindRequested = true;
				bindService(intent, this.playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				this.refreshPlaybackUi();
			}
		}
	}

	private void setCurrentTimeText(final String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	private static String getEventName() {
		// Yields "audio" + "_event", that is "audio_event".
		return "Audio".toLowerCase() +
				ANALYTICS_EVENT_SUFFIX;
	}

	private String getRingtoneTypeName(final int type) {
		// Maps the three RingtoneManager types to their display names; any other type throws
		// IllegalArgumentException, so callers must pass only those constants.
		int nameRes = R.string.ringtone;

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
				throw new IllegalArgumentException(
						"Invalid type: " + type
				);
		}

		return getString(nameRes);
	}

	/**
	 * Sets the title of the current track. If the title {@link TextView} hasn't
	 * been wired yet, this looks for the view again.
	 *
	 * @param text The title of the current track at the time this method was
	 *             called.
	 */
	private void setTrackTitle(final String text) {
		// statusText remembers the last title shown; other code compares it with the no_track
		// string, and it is saved across recreation.
		this.statusText = text;
		if (this.titleView == null) {
			this.titleView = (TextView) findViewById(R.id.track_title);
		}

		if (this.titleView != null) {
			this.titleView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager service to expand the playlist from the track
	 * resources and save it afterwards, and starts the refresh spinner.
	 */
	private void expandPlaylist() {
		// The manager service receives a starting playlist through a static setter and the four
		// resource array ids through the intent, expands and saves the result, and reports
		// PLAYLIST_EXPANDED or an ERROR status.
		Intent intent = new Intent(
				ACTION_EXPAND_PLAYLIST,
				null,
				this.getApplicationContext(),
				Audioplayer_1581484383_1be20d5c06_PlaylistManager.class);

		Playlist.PlaylistExpander expander =
				new Playlist.PlaylistExpander(this);
		expander.name = ASSET_PLAYLIST_FOLDER + "/playlist_1";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		// The current shuffle and repeat modes go into the expander so the rebuilt list keeps the
		// user's choices.
		expander.shuffleMode = this.getShuffleMode();
		expander.repeatMode = this.getRepeatMode();
		expander.ownerClassName = this.getClass().getName();

		// The template is handed over through the manager's static current-playlist slot rather
		// than through the intent.
		Audioplayer_1581484383_1be20d5c06_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1581484383_1be20d5c06_track_files);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1581484383_1be20d5c06_track_titles);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1581484383_1be20d5c06_track_descriptions);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1581484383_1be20d5c06_track_types);
		intent.putExtra("com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
						SAVED_PLAYLIST_FILENAME
		);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true
		);

		this.startService(intent);

		// The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
		this.startRefreshSpinner();
	}

	private void refreshList() {
		if (this.recyclerView == null) {
			return;
		}

		// The adapter is created on the first call, with this activity as context, click listener
		// and context menu listener; later calls only swap in the current playlist.
		if (this.recyclerView.getAdapter() == null) {
			this.recyclerView.setAdapter(
					new AudioListAdapter(
							this, this, this,
							this.playlist,
							R.layout.audio_list_row_audioplayer_1581484383_1be20d5c06
					)
			);
		} else {
			AudioListAdapter adapter =
					(AudioListAdapter) this.recyclerView.getAdapter();

			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}

		// The saved scroll position is applied after every list change.
		restoreListScroll();

		// An auto-play request starts only when the service is stopped, or paused on a different
		// playlist; a service paused on this same list keeps its track, and the request is dropped
		// either way.
		if (this.playlist != null && this.audioService != null) {
			if (this.autoPlayTrack >= 0) {
				// Another activity is requesting this activity to
				// start playing.
				boolean sameAsCurrent = this.playlist
						.isSameAs(this.audioService.getPlaylist());

				if (this.audioService.isStopped() ||
						(this.audioService.isPaused() &&
								!sameAsCurrent)
						) {
					this.playTrack(this.autoPlayTrack);
				}

				this.autoPlayTrack = -1;
				this.autoPlayPending = false;
			} else if (this.autoPlayPending) {
				boolean sameAsCurrent = this.playlist
						.isSameAs(this.audioService.getPlaylist());

				if (this.audioService.isStopped() ||
						(this.audioService.isPaused() &&
								!sameAsCurrent)
						) {
					this.playTrack(0);
				}

				this.autoPlayPending = false;
			}
		}
	}

	private SharedPreferences getPrefs() {
		// Opens the private file named by ACTIVITY_ID, which holds the repeat and shuffle modes.
		return this.getSharedPreferences(ACTIVITY_ID, Context.MODE_PRIVATE);
	}

	/**
	 * When the preference cannot be read, the repeat mode of this activity's
	 * {@link Playlist} is used, else that of the internal
	 * {@link AudioService}, else {@link Playlist.RepeatMode#OFF}.
	 *
	 * @return The {@link Playlist.RepeatMode} value found in a {@link
	 * SharedPreferences} instance or
	 * from a {@link Playlist}.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		// readRepeatPref yields null only when getPrefs returns null; a missing key reads as OFF,
		// so the playlist, service and OFF fallbacks apply only in that case.
		Playlist.RepeatMode mode = this.readRepeatPref();

		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.repeatMode;
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Same order as getRepeatMode: stored preference, then playlist, then service, then
		// SEQUENTIAL.
		Playlist.ShuffleMode mode = this.readShufflePref();

		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.shuffleMode;
			} else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private Playlist.RepeatMode readRepeatPref() {
		Playlist.RepeatMode mode = null;

		SharedPreferences prefs = this.getPrefs();
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
			// name.
			mode = Playlist.RepeatMode.valueOf(
					prefs.getString(KEY_REPEAT_MODE,
							Playlist.RepeatMode.OFF.name()
					)
			);
		}

		return mode;
	}

	private Playlist.ShuffleMode readShufflePref() {
		Playlist.ShuffleMode mode = null;

		SharedPreferences prefs = this.getPrefs();
		if (prefs != null) {
			mode = Playlist.ShuffleMode.valueOf(
					prefs.getString(KEY_SHUFFLE_MODE,
							Playlist.ShuffleMode.SEQUENTIAL
									.name()
					)
			);
		}

		return mode;
	}

	private void restoreListScroll() {
		// Uses the activity's own preferences file, not the one getPrefs opens; a missing entry
		// scrolls to the top.
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);

			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListState() {
		if (this.layoutManager != null) {
			// The first fully visible row is saved; NO_POSITION, as with an empty list or no row
			// fully in view, is stored as 0.
			int listIndex = this.layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}

			SharedPreferences prefs =
					this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					// The playlist state name and current index are saved next to the scroll
					// position.
					if (this.playlist != null) {
						editor.putString(
								"playerState",
								this.playlist.state.name()
						);
						editor.putInt(
								"currentTrack",
								this.playlist.getCurrentIndex()
						);
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingThisPlaylist() {
		// False whenever the service or the playlist is missing; otherwise it asks whether the
		// service's playlist is the same list as this one.
		boolean same = false;

		if (this.audioService != null && this.playlist != null) {
			same = this.playlist.isSameAs(this.audioService.getPlaylist());
		}

		return same;
	}

	/**
	 * @return <strong>true</strong> if the application may modify system
	 * settings; always <strong>true</strong> below Android M.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		// Below Android M every app may write system settings, so only M and later ask
		// Settings.System.canWrite.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}

		return canWrite;
	}

	/**
	 * @return <strong>true</strong> if the telephony service is unavailable or
	 * the device phone type is not {@link TelephonyManager#PHONE_TYPE_NONE}.
	 */
	private boolean hasCellularPhone() {
		// A missing telephony service counts as a phone; only a reported PHONE_TYPE_NONE means no
		// phone.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ||
				tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * @return <strong>true</strong> if the primary external storage (or shared
	 * storage) is mounted with read/write access.
	 * @see Environment#getExternalStorageState()
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void startRefreshSpinner() {
		// Without a menu item yet, refreshSpinning records the request so onCreateOptionsMenu can
		// start the spinner once the item exists.
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, new android.widget.ProgressBar(this));
			this.refreshSpinning = false;
		} else {
			this.refreshSpinning = true;
		}
	}

	private void stopRefreshSpinner() {
		// Removing the action view restores the plain refresh icon; the flag is cleared so a later
		// menu rebuild doesn't restart the spinner.
		if (this.refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, null);
		}

		this.refreshSpinning = false;
	}

	/**
	 * Call this method to synchronize the UI based on the
	 * {@link #audioService AudioService}
	 * state and configuration.
	 */
	private void refreshPlaybackUi() {
		// The seek bar is looked up on every call because onStop drops it; without it nothing is
		// updated.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (this.seekBar != null) {
			// Controls are active only while the service plays this activity's playlist; otherwise
			// everything is reset to zero and no_track.
			if (this.audioService != null && this.isPlayingThisPlaylist()) {
				this.seekBar.setEnabled(true);

				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is reloaded from the service when no title view is held, no status
					// is known, or the status still reads no_track; playTrack drops titleView to
					// force this.
					if (this.titleView == null || this.statusText == null ||
							this.statusText.equals(
									this.getString(R.string.no_track))
							) {
						this.setTrackTitle(
								this.audioService.getNowPlayingText()
						);
					}

					// -1 means no position yet and shows as 0:00, the same rule progressUpdater
					// follows.
					int position = this.audioService.getCurrentPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						this.setCurrentTimeText(
								TimeFormatter.format(position)
						);
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText(
								"0:00"
						);
					}

					int duration = this.audioService.getDuration();

					this.setTotalTimeText(
							duration != -1 ?
									TimeFormatter.format(duration) :
									"0:00"
					);

					// Starts the progress polling while the track plays.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.progressUpdater,
												 TASK_INTERVAL
						);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onProgressChanged(SeekBar seekBar,
														  int progress,
														  boolean fromUser) {
								// Only user drags seek, and only when the service plays this
								// playlist; the time text follows the drag in both cases.
								if (fromUser &&
										Audioplayer_1581484383_1be20d5c06.this.audioService !=
												null) {
									if (Audioplayer_1581484383_1be20d5c06.this.isPlayingThisPlaylist()) {
										Audioplayer_1581484383_1be20d5c06.this.audioService.seekTo(
												progress);
									}

									Audioplayer_1581484383_1be20d5c06.this.setCurrentTimeText(
											TimeFormatter.format(progress));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						}
				);

				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				this.updatePlayPauseButtons(false);

				this.setCurrentTimeText(
						"0:00"
				);
				this.setTotalTimeText(
						"0:00"
				);
				this.setTrackTitle(this.getString(R.string.no_track));

				// Stops a pause blink that would otherwise keep toggling the time view.
				this.resetTitleBlink();

				RecyclerView.Adapter adapter =
						this.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void savePlaylist() {
		Intent intent = new Intent(
				ACTION_SAVE_PLAYLIST,
				null,
				this,
				Audioplayer_1581484383_1be20d5c06_PlaylistManager.class
		);
		intent.putExtra(
				"com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME
		);

		// The playlist is handed to the manager through its static slot before the SAVE request is
		// sent.
		Audioplayer_1581484383_1be20d5c06_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	/**
	 * Ensures that the {@link TextView} used for displaying the current position
	 * of a track is visible and the {@link BlinkController} is reset.
	 */
	private void resetTitleBlink() {
		if (this.blinkController != null) {
			// The blink is stopped and the view forced visible so it can't be left hidden midway
			// through a blink.
			if (this.currentTimeView != null) {
				this.blinkController.stop();
				this.currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESPONSE_CODE_WRITE_SETTINGS) {
			// Back from the settings screen, a granted write permission continues with the storage
			// check for the pending sound; a refusal clears the pending state.
			if (canWriteSettings()) {
				if (this.pendingPermissionType != -1 && this.pendingPermissionTrack != -1) {
					requestRingtonePermission(this.pendingPermissionType, this.pendingPermissionTrack);
				}
			} else {
				this.pendingPermissionType = -1;
				this.pendingPermissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		int id = view.getId();
		if (id == R.id.play) {
			// Play needs a bound service; it restarts this playlist from its current index, or 0
			// without a playlist, at position 0.
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.startPosition = 0;
				Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
						this.audioService.getClass());
				intent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX",
						this.playlist != null ? this.playlist.getCurrentIndex() : 0);
				intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
				startService(intent);
				getEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getPauseAction(), null, this,
						this.audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this,
						this.audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// isPlayingThisPlaylist being true implies a non-null service; otherwise only the
			// local index moves and the list is redrawn, or a toast reports that there is no
			// playlist.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(this.audioService.getPreviousAction(), null, this,
						this.audioService.getClass()));
				return;
			}
			if (this.playlist != null) {
				this.playlist.previous();
				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(this.audioService.getNextAction(), null, this,
						this.audioService.getClass()));
				return;
			}
			if (this.playlist != null) {
				this.playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.indicator_shuffle) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				return;
			}
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else if (id == R.id.indicator_repeat) {
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// An item id of -1 carries no row position and goes to the base class.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		// Track info only records the item and shows the progress dialog; onPrepareDialog then
		// starts the fetch.
		if (groupId == 6) {
			if (this.playlist != null) {
				AudioItem selected = this.playlist.getItem(itemId);
				if (selected != null) {
					this.pendingTrackInfoItem = selected;
					showDialog(DIALOG_TASK_PROGRESS);
				}
			}
			return true;
		}

		switch (groupId) {
			case 1:
				if (this.ringtoneMenuEnabled) {
					// Write-settings permission is checked first, then storage permission inside
					// requestRingtonePermission; both steps carry the sound type and row.
					if (canWriteSettings()) {
						requestRingtonePermission(1, itemId);
					} else {
						requestWriteSettingsPermission(1, itemId);
					}
				}
				break;
			case 2:
				if (this.notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(2, itemId);
					} else {
						requestWriteSettingsPermission(2, itemId);
					}
				}
				break;
			case 3:
				if (this.alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestRingtonePermission(3, itemId);
					} else {
						requestWriteSettingsPermission(3, itemId);
					}
				}
				break;
			case 4:
				if (this.shareMenuEnabled) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem selected = this.playlist.getItem(itemId);
						if (selected != null) {
							String text = describeTrack(selected);
							// Share text is built from the row's item, with the app-name fallback
							// when it comes back empty.
							String shareText = text.length() == 0
									? getString(R.string.listening_to, AppColors.getName(this, this.defaultColor))
									: text;
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 11:
				// Download the track and play it when done.
				if (this.playlist != null) {
					AudioItem selected = this.playlist.getItem(itemId);
					if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
						// Two fresh request codes keep the play and load PendingIntents from
						// matching each other or earlier ones.
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = this.playlist;
						String title = selected.title;
						Intent playIntent = new Intent("com.ixlerel.dev6716.app167948.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", itemId);
						playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID",
									currentPlaylist.id);
						}
						// The play request carries the row index, player type 0, playlist id,
						// manager action prefix, optional title, and a PendingIntent that loads
						// the saved playlist file.
						playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1581484383_1be20d5c06_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1581484383_1be20d5c06_PlaylistManager.buildLoadIntent(this,
								SAVED_PLAYLIST_FILENAME);
						playIntent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null) {
							// With the cache service bound, the download is started directly and
							// runs the play intent when done; otherwise a DOWNLOAD intent with
							// autoplay set starts the service.
							if (this.cacheService != null) {
								this.cacheService.download(selected.uri, false, true, playPendingIntent);
							} else {
								Intent downloadIntent = new Intent(
										"com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI",
										selected.uri);
								downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT",
										playPendingIntent);
								startService(downloadIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12:
				// Queue the track for download.
				if (this.playlist != null) {
					AudioItem selected = this.playlist.getItem(itemId);
					// Queued downloads are not followed by playback; live streams and
					// non-downloadable items are skipped.
					if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
						if (this.cacheService == null) {
							Intent downloadIntent = new Intent(
									"com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI",
									selected.uri);
							downloadIntent.putExtra("com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							this.cacheService.downloadWithDefaults(selected.uri);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; there is no start-intent fallback here.
				if (this.playlist != null && this.cacheService != null) {
					AudioItem selected = this.playlist.getItem(itemId);
					if (selected != null) {
						this.cacheService.cancelDownload(selected.uri);
					}
				}
				break;
			case 14:
			case 15:
				playTrack(itemId);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			case 16:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing.
				if (this.audioService != null && this.playlist != null
						&& this.playlist.isSameAs(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(itemId)) {
					this.audioService.startPosition = 0;
					this.audioService.setAutoResume(false);
					startService(new Intent(this.audioService.getPauseAction(), null, this,
							this.audioService.getClass()));
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null
						&& this.playlist.isSameAs(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(itemId)) {
					this.audioService.startPosition = 0;
					this.audioService.setAutoResume(false);
					startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}
				break;
			case 18:
				// Rewind the track to its beginning.
				if (this.audioService != null && this.playlist != null) {
					boolean changed = false;
					// Rewind seeks the service to 0 only when this row is playing; otherwise only
					// the stored progress is reset, which needs the cache service.
					if (this.playlist.isSameAs(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(itemId)) {
						this.audioService.startPosition = 0;
						this.audioService.setAutoResume(false);
						this.audioService.seekTo(0);
						if (this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
						}
						changed = true;
					} else if (this.cacheService != null) {
						this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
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
						// Deletion goes to the bound cache service, or to a DELETE intent that
						// starts it.
						if (this.cacheService == null) {
							Intent deleteIntent = new Intent(
									"com.ixlerel.dev6716.app167948.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev6716.app167948.extra.FROM_URI",
									selected.uri);
							startService(deleteIntent);
						} else {
							this.cacheService.deleteCached(selected.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The local broadcast manager is fetched first because onStart registers all receivers
		// with it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1581484383_1be20d5c06_activity_title);

		// The controls are inflated before the buttons are looked up. With an inflated id of
		// View.NO_ID, the inflated root keeps the id its layout gives it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			// A stub that inflates nothing is hidden.
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up after the stub is inflated; a missing view simply gets no
		// listener.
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

		// recyclerView must exist in the layout; setHasFixedSize tells it row changes don't alter
		// its own size.
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		if (this.defaultColor == -1) {
			this.defaultColor = AppColors.resolve(this);
		}

		// Becomes true when the dialog was showing or a fetch was pending, in which case the saved
		// playlist is loaded with a maximum age of 0.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = trackInfoPending;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingTrackInfoItem != null) {
				trackInfoPending = true;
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
				setTrackTitle(this.statusText);
			}
			this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// Auto-play is taken from the launching intent each time the activity is created.
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		this.autoPlayPending = false;

		// When no load is in progress, an expandable playlist is requested from the manager
		// service; a fixed one is built right away from the four resource arrays.
		if (!Audioplayer_1581484383_1be20d5c06_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1581484383_1be20d5c06_track_types,
					R.array.Audioplayer_1581484383_1be20d5c06_track_files);
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				// Example: a fresh start with no dialog passes EXPANSION_CACHE_MILLISECS,
				// 86,400,000 ms.
				loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? EXPANSION_CACHE_MILLISECS : 0L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = ASSET_PLAYLIST_FOLDER + "/playlist_1";
				Playlist.PlaylistExpander filled = expander.fromResources(this,
						R.array.Audioplayer_1581484383_1be20d5c06_track_files,
						R.array.Audioplayer_1581484383_1be20d5c06_track_titles,
						R.array.Audioplayer_1581484383_1be20d5c06_track_descriptions,
						R.array.Audioplayer_1581484383_1be20d5c06_track_types);
				filled.source = Playlist.PlaylistSource.AUTOMATIC;
				filled.shuffleMode = getShuffleMode();
				filled.repeatMode = getRepeatMode();
				filled.ownerClassName = getClass().getName();
				this.playlist = filled.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				// While a load is already running, only a fresh start recomputes both flags, and
				// the spinner starts if that run is an expansion; the result arrives through the
				// receiver registered in onStart.
				this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1581484383_1be20d5c06_track_types,
						R.array.Audioplayer_1581484383_1be20d5c06_track_files);
			}
			if (Audioplayer_1581484383_1be20d5c06_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Volume keys control music playback while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
		// -1 takes colors from the toolbar theme; onToolbarSwatchReady later reapplies them with
		// the swatch's foreground color.
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				// The inflated view is kept for onPrepareDialog and onSaveInstanceState.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// OK and cancel both clear showingTrackInfo so the dialog isn't
								// restored after recreation.
								Audioplayer_1581484383_1be20d5c06.this.showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								Audioplayer_1581484383_1be20d5c06.this.showingTrackInfo = false;
							}
						})
						.create();
				break;
			case DIALOG_TASK_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Cancelling acts only while a fetch runs: the task is cancelled, the item
						// dropped and the dialog removed so the next request builds a new one.
						if (Audioplayer_1581484383_1be20d5c06.this.metadataTask != null) {
							Audioplayer_1581484383_1be20d5c06.this.metadataTask.cancel(true);
							Audioplayer_1581484383_1be20d5c06.this.metadataTask = null;
							Audioplayer_1581484383_1be20d5c06.this.pendingTrackInfoItem = null;
							Audioplayer_1581484383_1be20d5c06.this.removeDialog(DIALOG_TASK_PROGRESS);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// When visible, share is always shown as an action with its icon; otherwise the item is
		// removed from the menu.
		if (this.shareActionVisible) {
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
		// The refresh item stays only for expandable playlists, and a spinner requested before the
		// menu existed starts now.
		if (this.refreshNeeded) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.refreshSpinning) {
				startRefreshSpinner();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// A running fetch is cancelled so it does not deliver into a destroyed activity.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingTrackInfoItem = null;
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
			case R.id.refresh:
				// List position is saved before the expansion replaces the list, so refreshList
				// can restore it.
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.repeat_mode_all:
				// Repeat menu items count as handled only with a playlist; otherwise the base
				// class receives them.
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
			case R.id.share: {
				String text = "";
				// The service's now-playing text is preferred, ignoring the no_track placeholder,
				// and a url item's uri is appended; without a service track, the playlist's
				// current item is described instead.
				if (this.audioService != null && this.audioService.hasTrack()) {
					String nowPlaying = this.audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0
							&& !nowPlaying.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem currentItem = this.audioService.getCurrentItem();
					if (currentItem != null && currentItem.isUrl()) {
						if (text.length() > 0) {
							text = text + " ";
						}
						text = text + currentItem.uri;
					}
				} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					text = describeTrack(this.playlist.getCurrentItem());
				}
				String shareText = text.length() == 0
						? getString(R.string.listening_to, AppColors.getName(this, this.defaultColor))
						: text;
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", shareText);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				// Shuffle items apply the mode but return false, so the base class also sees them.
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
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
		super.onPause();
		// The scroll position and track state are saved each time the activity leaves the
		// foreground.
		saveListState();
		this.retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section (artist, album, year, stream, description) shows its heading, line and
			// text only when its value is non-empty, and hides all three otherwise.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title shows the track_has_no_title text.
					titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0
							? this.trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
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
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position once laid out.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, Audioplayer_1581484383_1be20d5c06.this.trackInfoScrollY);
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
			}
		} else if (id == DIALOG_TASK_PROGRESS) {
			// Live streams use MetadataFetchTask unless the uri matches the last failed message;
			// assets use AssetMetadataTask; anything else goes by uri to FileMetadataTask.
			final AudioItem trackItem = this.pendingTrackInfoItem;
			if (trackItem != null) {
				if (trackItem.type.isLiveStream()) {
					if (isNewHtml(trackItem.uri)) {
						this.pendingTrackInfoItem = trackItem;
						MetadataFetchTask streamTask = new MetadataFetchTask(new MetadataFetchTask.ResultListener() {
							@Override
							public void onResult(ItemResult result) {
								showTrackInfo(trackItem, result);
							}

							@Override
							public void onError(String message, int code) {
								// Only codes -1 and -3 record the message, which later makes
								// isNewHtml skip that stream.
								if (code == -1 || code == -3) {
									Audioplayer_1581484383_1be20d5c06.this.lastBadHtml = message;
								}
							}
						});
						this.metadataTask = streamTask;
						streamTask.execute(new String[]{trackItem.uri});
						return;
					}
					// A stream known to fail shows the dialog at once with no stream data.
					showTrackInfo(trackItem, ItemResult.empty());
					return;
				}

				this.pendingTrackInfoItem = trackItem;
				InfoListener metadataListener = new InfoListener() {
					@Override
					public void onInfo(TrackInfo info) {
						// An empty title falls back to the item's; album, artist or year may be
						// null, and onPrepareDialog hides those sections.
						String title = info.title, album = info.album, artist = info.artist, year = info.year;
						Audioplayer_1581484383_1be20d5c06.this.metadataTask = null;
						Audioplayer_1581484383_1be20d5c06.this.pendingTrackInfoItem = null;
						removeDialog(DIALOG_TASK_PROGRESS);
						Audioplayer_1581484383_1be20d5c06.this.trackInfoTitle =
								title != null && title.length() > 0 ? title : trackItem.title;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoAlbum = album;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoArtist = artist;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoYear = year;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoShoutcast = "";
						Audioplayer_1581484383_1be20d5c06.this.trackInfoDescription = trackItem.description;
						Audioplayer_1581484383_1be20d5c06.this.trackInfoScrollY = 0;
						Audioplayer_1581484383_1be20d5c06.this.showingTrackInfo = true;
						showDialog(DIALOG_TRACK_INFO);
					}
				};

				// Asset paths are the playlist folder plus the item uri, so folder "songs" and uri
				// "a.mp3" give "songs/a.mp3". A null or empty folder leaves the uri alone.
				if (trackItem.isAsset()) {
					AssetMetadataTask assetTask = new AssetMetadataTask(metadataListener);
					this.metadataTask = assetTask;
					try {
						String fileName = trackItem.uri;
						String folder = this.playlist != null ? this.playlist.folder : null;
						String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						// openFd throws IOException, for example for a missing asset or one stored
						// compressed; the catch then shows the item with no stream data.
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						this.metadataTask = null;
						this.pendingTrackInfoItem = null;
						if (this.handler != null) {
							this.handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(trackItem, ItemResult.empty());
								}
							});
						}
						return;
					}
				}

				FileMetadataTask remoteTask = new FileMetadataTask(metadataListener);
				this.metadataTask = remoteTask;
				remoteTask.execute(new String[]{trackItem.uri});
				return;
			}

			// Without a pending item the progress dialog has nothing to wait for and is removed
			// after this callback returns, with the error toast.
			if (this.handler != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_TASK_PROGRESS);
						Toast.makeText(Audioplayer_1581484383_1be20d5c06.this, R.string.unable_to_get_track_info,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check marks are set each time the menu opens, from the persisted modes.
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
				int checkedId = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Granted results set the stored track as the sound the request code names; a
				// denial sets nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(this.pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(this.pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(this.pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Pending state is cleared whatever the result, including codes handled by the base class.
		this.pendingPermissionType = -1;
		this.pendingPermissionTrack = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to the screen, an expandable playlist is expanded again when the stored status
		// is EXPANDED, or reloaded with a one-day maximum age when it is SAVED; other statuses do
		// nothing.
		if (this.playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1581484383_1be20d5c06_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(EXPANSION_CACHE_MILLISECS);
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
		// Marks a configuration change; onPause resets the flag.
		this.retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate, including "LastBad7Html" as written.
		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The live scroll position is captured only while the dialog is showing; otherwise none is
		// saved and onCreate reads 0.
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
		outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
		outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The player type is read from preferences on every start.
		this.playerType = PodcastPreferences.getPlayerType(this);
		// Both flags guard the bind so a bind that hasn't connected yet isn't repeated.
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev6716.app167948.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0);
			bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and removed in onStop; the null checks keep
		// it from being registered twice.
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev6716.app167948.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
			}
		}
		// Runs even before the service connects; until then the controls show the disabled,
		// no_track state.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable playlist is saved unless a save is already running.
		if (this.playlistExpandable && !Audioplayer_1581484383_1be20d5c06_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (this.cacheTask != null) {
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}
		if (this.serviceBound) {
			// bindRequested is cleared with serviceBound so the next onStart binds again.
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.cacheBound) {
			unbindService(this.cacheConnection);
			this.cacheBound = false;
		}
		if (this.audioServiceReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		// Views are dropped so setTrackTitle and refreshPlaybackUi look them up again after
		// restart.
		this.titleView = null;
		this.seekBar = null;
		stopRefreshSpinner();
	}

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
		// A background of -1 means no swatch, so the control bar keeps its color; the foreground
		// is always passed on, where -1 again means the theme's color.
		if (backgroundColor != -1) {
			this.toolbarSwatchColor = backgroundColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(this.toolbarSwatchColor);
			}
		}
		applyThemeColors(foregroundColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Processes updates sent by the {@link AudioService} instance to reflect
	 * its playback state and track info in this UI.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored while the service plays some other playlist.
			if (!Audioplayer_1581484383_1be20d5c06.this.isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals(action)) {
				String stateName =
						intent.getStringExtra(
								"com.ixlerel.dev6716.app167948.extra.STATE"
						);
				intent.getIntExtra(
						"com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE",
						0
				);

				// valueOf throws if the state extra is missing or not a PlaybackState name.
				switch (AudioService.PlaybackState
						.valueOf(stateName)) {
					// Preparing shows the new title and the pause button, and zeroes progress
					// before the track starts.
					case Preparing:

						if (Audioplayer_1581484383_1be20d5c06.this.audioService !=
								null) {
							Audioplayer_1581484383_1be20d5c06.this.setTrackTitle(
									Audioplayer_1581484383_1be20d5c06.this.audioService.getNowPlayingText());
						}

						Audioplayer_1581484383_1be20d5c06.this.updatePlayPauseButtons(
								true);
						Audioplayer_1581484383_1be20d5c06.this
								.resetTitleBlink();

						if (Audioplayer_1581484383_1be20d5c06.this.seekBar !=
								null) {
							Audioplayer_1581484383_1be20d5c06.this.seekBar.setProgress(0);
						}

						Audioplayer_1581484383_1be20d5c06.this.setCurrentTimeText(
								"0:00"
						);

						break;
					// Playing does a full refresh, which also restarts progress polling.
					case Playing:
						Audioplayer_1581484383_1be20d5c06.this.refreshPlaybackUi();

						Audioplayer_1581484383_1be20d5c06.this.updatePlayPauseButtons(
								true);
						Audioplayer_1581484383_1be20d5c06.this
								.resetTitleBlink();

						break;
					// Paused swaps to the play button and starts blinking the time.
					case Paused:

						Audioplayer_1581484383_1be20d5c06.this.updatePlayPauseButtons(
								false);

						if (Audioplayer_1581484383_1be20d5c06.this.blinkController !=
								null) {
							Audioplayer_1581484383_1be20d5c06.this.blinkController
									.start();
						}

						break;
					case Stopped:

						if (Audioplayer_1581484383_1be20d5c06.this.seekBar ==
								null) {
							Audioplayer_1581484383_1be20d5c06.this.seekBar =
									(SeekBar) Audioplayer_1581484383_1be20d5c06.this
											.findViewById(R.id.seekbar);
						}

						if (Audioplayer_1581484383_1be20d5c06.this.seekBar !=
								null) {
							Audioplayer_1581484383_1be20d5c06.this.seekBar.setProgress(0);
						}

						Audioplayer_1581484383_1be20d5c06.this.setCurrentTimeText(
								"0:00"
						);
						Audioplayer_1581484383_1be20d5c06.this.updatePlayPauseButtons(
								false);
						Audioplayer_1581484383_1be20d5c06.this
								.resetTitleBlink();

						// A stopped track clears a real title but leaves the no_track text in
						// place.
						if (Audioplayer_1581484383_1be20d5c06.this.statusText != null &&
								!Audioplayer_1581484383_1be20d5c06.this.statusText.equals(
										Audioplayer_1581484383_1be20d5c06.this.getString(
												R.string.no_track))
								) {
							Audioplayer_1581484383_1be20d5c06.this.setTrackTitle("");
						}

						break;
					default:
						break;
				}

				// Rows are redrawn after every state change so they show the new playing state.
				RecyclerView.Adapter adapter =
						Audioplayer_1581484383_1be20d5c06.this.recyclerView
								.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals(action)) {
				// Set the progress position.
				if (Audioplayer_1581484383_1be20d5c06.this.seekBar != null) {
					// A missing position is treated as 0.
					int seekPosition = intent.getIntExtra(
							"com.ixlerel.dev6716.app167948.extra.SEEK_POSITION",
							0
					);

					Audioplayer_1581484383_1be20d5c06.this.seekBar
							.setProgress(seekPosition);

					Audioplayer_1581484383_1be20d5c06.this.setCurrentTimeText(
							TimeFormatter.format(seekPosition));
				}
			} else if ("com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
					action)) {
				String text = intent.getStringExtra(
						"com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT"
				);

				// Empty text becomes no_track; a real text arriving while stopped is blanked,
				// matching the Stopped case.
				if (text == null ||
						text.length() == 0) {
					text = Audioplayer_1581484383_1be20d5c06.this.getString(
							R.string.no_track);
				} else if (Audioplayer_1581484383_1be20d5c06.this.audioService !=
						null &&
						Audioplayer_1581484383_1be20d5c06.this.audioService.getState() == AudioService.PlaybackState.Stopped &&
						Audioplayer_1581484383_1be20d5c06.this.statusText != null &&
						!Audioplayer_1581484383_1be20d5c06.this.statusText.equals(
								Audioplayer_1581484383_1be20d5c06.this.getString(
										R.string.no_track))
						) {
					text = "";
				}

				Audioplayer_1581484383_1be20d5c06.this.setTrackTitle(text);
			} else if ("com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			} else if ("com.ixlerel.dev6716.app167948.broadcast.ERROR".equals(
					action)) {
				String text = intent.getStringExtra(
						"com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE"
				);

				// Error messages take the title's place until the next title update.
				if (text != null) {
					Audioplayer_1581484383_1be20d5c06.this.setTrackTitle(text);
				}
			}
		}
	}

	/**
	 * In the background, reconciles the cache records of every playlist item with the files on
	 * disk and with the service's playback state, and returns whether any record changed;
	 * onPostExecute then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

		Audioplayer_1581484383_1be20d5c06 activity;

		@Override
		protected final Boolean doInBackground(final Void... params) {
			Playlist currentPlaylist = this.activity.playlist;
			boolean changed = false;

			if (currentPlaylist != null && this.activity.cacheService != null) {
				// keepFiles says whether cached files are kept; queueFiles whether queued items
				// may start downloading.
				boolean keepFiles = CachePrefs.isCacheEnabled();
				boolean queueFiles = CachePrefs.isAutoDownloadEnabled();

				if (this.activity.audioService != null) {
					// Playback states are only applied when the service plays
					// this activity's playlist.
					boolean sameList =
							this.activity.playlist.isSameAs(
									this.activity.audioService.getPlaylist()
							);
					// The current item is looked up only when the service plays this playlist;
					// otherwise the empty item is used, and the later sameList check keeps it from
					// matching.
					AudioItem currentItem =
							sameList ?
									this.activity.audioService.getCurrentItem() :
									AudioItem.empty();
					int size = this.activity.playlist.size();

					// Cancellation, as from onStop, is checked between items so the loop stops
					// early.
					for (int x = 0; x < size && !this.isCancelled(); ++x) {
						AudioItem item = this.activity.playlist.getItem(x);

						if (item == null) {
							continue;
						}

						String uri = item.uri;
						boolean current = item.isSameAs(currentItem);

						// Check if the data is already in the cache database.
						if (this.activity.cacheService.hasItem(uri)) {
							CacheItem cacheItem =
									this.activity.cacheService.getCacheItem(uri);

							// A record marked downloaded is cleared when caching is off or its
							// file is gone; one with state DOWNLOADED but no flag is either marked
							// downloaded, when the file exists and files are kept, or reset to
							// NONE.
							if (cacheItem.downloaded) {
								if (!(keepFiles && this.activity.isCachedFilePresent(cacheItem.fileName))) {
									this.activity.cacheService.setDownloaded(uri, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepFiles && this.activity.isCachedFilePresent(cacheItem.fileName)) {
									this.activity.cacheService.setDownloaded(uri, true);
								} else {
									this.activity.cacheService.setStatus(
											uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}

							CacheItem.CacheState state = cacheItem.state;
							// Queued items start downloading only when auto-download is on; a
							// PLAYING or STREAMING record on a track that isn't current is set to
							// STOPPED.
							if (queueFiles && state == CacheItem.CacheState.QUEUED) {
								// Only cache/download non-stream.
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									this.activity.cacheService.downloadWithDefaults(item.uri);
								}
							} else if ((state == CacheItem.CacheState.PLAYING ||
									state == CacheItem.CacheState.STREAMING) && (!sameList || !current)) {
								this.activity.cacheService.setStatus(
										uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}

						// The current track's record mirrors the service: STREAMING or PLAYING
						// while playing, PAUSED while paused; any other state leaves it and
						// changed untouched.
						if (sameList && current) {
							if (this.activity.audioService.isPlaying()) {
								this.activity.cacheService.setStatus(
										uri,
										this.activity.audioService.isStreaming() ?
												CacheItem.CacheState.STREAMING :
												CacheItem.CacheState.PLAYING
								);
							} else if (this.activity.audioService.isPaused()) {
								this.activity.cacheService.setStatus(
										uri,
										CacheItem.CacheState.PAUSED
								);
							} else {
								continue;
							}
							changed = true;
						}
					}
				} else {
					// Without a service only the file reconciliation runs; playback states are
					// left as they are.
					int size = this.activity.playlist.size();

					for (int x = 0; x < size && !this.isCancelled(); ++x) {
						AudioItem item = this.activity.playlist.getItem(x);

						if (item == null) {
							continue;
						}

						String uri = item.uri;

						// Check if the data is already in the cache database.
						if (!this.activity.cacheService.hasItem(uri)) {
							continue;
						}

						CacheItem cacheItem =
								this.activity.cacheService.getCacheItem(uri);
						if (cacheItem.downloaded) {
							if (keepFiles && this.activity.isCachedFilePresent(cacheItem.fileName)) {
								continue;
							}
							this.activity.cacheService.setDownloaded(uri, false);
						} else {
							if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
								continue;
							}
							if (keepFiles && this.activity.isCachedFilePresent(cacheItem.fileName)) {
								this.activity.cacheService.setDownloaded(uri, true);
							} else {
								this.activity.cacheService.setStatus(
										uri, CacheItem.CacheState.NONE);
							}
						}
						changed = true;
					}
				}
			}

			return changed;
		}

		@Override
		protected final void onCancelled() {
			// Do nothing.
		}

		@Override
		protected final void onPostExecute(final Boolean result) {
			// The list is redrawn only for a finished, uncancelled run that changed something.
			if (!this.isCancelled() && result &&
					this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter =
						this.activity.recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
		}

	}

	/**
	 * Applies playlists loaded, expanded or reported by the playlist manager
	 * service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Hands a newly loaded list to the service, carrying over its current track when the
		 * service was playing an equivalent list; an unrelated list the service is playing is left
		 * alone.
		 */
		private void updateServicePlaylist(final Playlist list) {
			if (Audioplayer_1581484383_1be20d5c06.this.audioService != null &&
					list != null) {
				Playlist servicePlaylist =
						Audioplayer_1581484383_1be20d5c06.this.audioService
								.getPlaylist();

				if (servicePlaylist != null) {
					Playlist.sync();
					// The comparison is with this.playlist, which the callers have already
					// replaced with list.
					if (!servicePlaylist
							.matches(Audioplayer_1581484383_1be20d5c06.this.playlist)) {
						if (!servicePlaylist.isSameAs(list)) {
							return;
						}

						// Carry the service's current track over to the new list.
						int index = servicePlaylist.getCurrentIndex();

						// If the service's index doesn't point to its current item, that item is
						// searched in the new list, first as an item, then by uri. Example: index
						// 3 holds another track after a reload, the playing track is found at 5,
						// and the list's current index becomes 5.
						if (index == -1 ||
								!AudioItem
										.areSame(
												servicePlaylist.getItem(index),
												Audioplayer_1581484383_1be20d5c06.this.audioService.getCurrentItem()
										)) {
							AudioItem currentItem =
									Audioplayer_1581484383_1be20d5c06.this.audioService
											.getCurrentItem();

							if (currentItem != null) {
								index = list.indexOf(currentItem);
								if (index == -1) {
									index =
											list.indexOfUri(currentItem.uri);
								}
							} else {
								index = -1;
							}
						}

						if (list.isValidIndex(index)) {
							list.setCurrentIndex(index);
						}
					}

					// The new list takes the service's playback state so the rows show it.
					list.state =
							Audioplayer_1581484383_1be20d5c06.this.audioService
									.getState();
				}

				Audioplayer_1581484383_1be20d5c06.this.audioService.setPlaylist(list);
				Audioplayer_1581484383_1be20d5c06.this.audioService.startPosition = 0;
			}
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before playlist is replaced, since afterwards the comparison would be
				// with the new object.
				boolean sameAsCurrent = false;

				if (Audioplayer_1581484383_1be20d5c06.this.audioService != null &&
						(Audioplayer_1581484383_1be20d5c06.this.audioService
								.getPlaylist() == null ||
								Audioplayer_1581484383_1be20d5c06.this.audioService
										.getPlaylist()
										.isSameAs(Audioplayer_1581484383_1be20d5c06.this.playlist))
						) {
					sameAsCurrent = true;
				}

				// Modes are read before replacing the list and reapplied to it, so the loaded file
				// can't override the user's choices.
				Playlist.RepeatMode repeatMode = Audioplayer_1581484383_1be20d5c06.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = Audioplayer_1581484383_1be20d5c06.this.getShuffleMode();

				Playlist loaded = Audioplayer_1581484383_1be20d5c06_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					Audioplayer_1581484383_1be20d5c06.this.playlist = loaded;
					Audioplayer_1581484383_1be20d5c06.this.playlist.repeatMode = repeatMode;
					Audioplayer_1581484383_1be20d5c06.this.playlist.shuffleMode = shuffleMode;
					this.updateServicePlaylist(Audioplayer_1581484383_1be20d5c06.this.playlist);
					Audioplayer_1581484383_1be20d5c06.this.refreshList();
					Audioplayer_1581484383_1be20d5c06.this.updateShuffleIndicator(Audioplayer_1581484383_1be20d5c06.this.getShuffleMode());
					Audioplayer_1581484383_1be20d5c06.this.updateRepeatIndicator(
							Audioplayer_1581484383_1be20d5c06.this.getRepeatMode());

					// Resave settings.
					Audioplayer_1581484383_1be20d5c06.this.savePlaylist();

					// When the service had no list or this same list, the loaded one is handed to
					// it again.
					if (sameAsCurrent) {
						Audioplayer_1581484383_1be20d5c06.this.audioService.setPlaylist(Audioplayer_1581484383_1be20d5c06.this.playlist);
						Audioplayer_1581484383_1be20d5c06.this.audioService.startPosition = 0;
					}

					Audioplayer_1581484383_1be20d5c06.this.refreshPlaybackUi();

					// A paused track starts blinking again after the list is rebuilt.
					if (Audioplayer_1581484383_1be20d5c06.this.audioService != null &&
							Audioplayer_1581484383_1be20d5c06.this.isPlayingThisPlaylist()) {
						AudioService.PlaybackState currentState =
								Audioplayer_1581484383_1be20d5c06.this
										.audioService.getState();

						if (currentState == AudioService.PlaybackState.Paused) {
							if (Audioplayer_1581484383_1be20d5c06.this.blinkController !=
									null) {
								Audioplayer_1581484383_1be20d5c06.this.blinkController
										.start();
							}
						}
					}
				}

				return;
			} else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// Expand automatically.
				expandPlaylist();
				return;
			} else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {

				// Same handling as a load, without a resave, since the expansion request asked the
				// manager to save.
				boolean sameAsCurrent = false;

				if (Audioplayer_1581484383_1be20d5c06.this.audioService != null &&
						(Audioplayer_1581484383_1be20d5c06.this.audioService
								.getPlaylist() == null ||
								Audioplayer_1581484383_1be20d5c06.this.audioService
										.getPlaylist()
										.isSameAs(Audioplayer_1581484383_1be20d5c06.this.playlist))
						) {
					sameAsCurrent = true;
				}

				Playlist.RepeatMode repeatMode = Audioplayer_1581484383_1be20d5c06.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = Audioplayer_1581484383_1be20d5c06.this.getShuffleMode();

				Playlist loaded = Audioplayer_1581484383_1be20d5c06_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					Audioplayer_1581484383_1be20d5c06.this.playlist = loaded;
					Audioplayer_1581484383_1be20d5c06.this.playlist.repeatMode = repeatMode;
					Audioplayer_1581484383_1be20d5c06.this.playlist.shuffleMode = shuffleMode;
					this.updateServicePlaylist(Audioplayer_1581484383_1be20d5c06.this.playlist);
					Audioplayer_1581484383_1be20d5c06.this.refreshList();
					Audioplayer_1581484383_1be20d5c06.this.updateShuffleIndicator(Audioplayer_1581484383_1be20d5c06.this.getShuffleMode());
					Audioplayer_1581484383_1be20d5c06.this.updateRepeatIndicator(Audioplayer_1581484383_1be20d5c06.this.getRepeatMode());

					if (sameAsCurrent) {
						Audioplayer_1581484383_1be20d5c06.this.audioService.setPlaylist(Audioplayer_1581484383_1be20d5c06.this.playlist);
						Audioplayer_1581484383_1be20d5c06.this.audioService.startPosition = 0;
					}
				}

				// The spinner stops even when no playlist was produced.
				stopRefreshSpinner();
			} else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Do nothing.
			} else if ("com.ixlerel.dev6716.app167948.Audioplayer_1581484383_1be20d5c06.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent.getStringExtra(
						"com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws if the status is not a PlaylistStatus name; only
					// ERROR_EXPANDING stops the spinner.
					switch (PlaylistStatus.valueOf(status)) {
						case ERROR_EXPANDING:
							stopRefreshSpinner();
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
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Do nothing.
			} else if ("com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals(action)) {
				// Do nothing.
			}
		}
	}
}
