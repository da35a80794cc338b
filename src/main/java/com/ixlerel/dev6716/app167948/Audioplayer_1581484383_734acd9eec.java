/*
 * Shows one playlist of audio tracks and drives playback through a bound AudioService, with an
 * AudioCacheService that keeps per-track download state. onStart binds both services and registers
 * three local broadcast receivers, and onStop releases them. The playlist is either built at once
 * from resource arrays or loaded and expanded by the PlaylistManager service. Its broadcasts
 * replace the playlist field and pass it on through syncServicePlaylist and refreshList. Buttons,
 * list taps and context-menu entries send action intents to the services, and AudioService state
 * broadcasts update the seek bar, title and play/pause buttons. Shuffle and repeat modes live in a
 * shared preferences file, and the track info dialogs 2 and 3 are filled by background metadata
 * tasks.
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
import android.widget.AdapterView;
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
 * Serves as the click listener for every transport button and as AudioListAdapter's item-click and
 * context-menu callback, so taps on rows and on controls all end up in this one instance and share
 * its playlist and service references.
 */
public class Audioplayer_1581484383_734acd9eec extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener
	{

	/**
	 * The item group ids of the context menu; onContextItemSelected switches on them. The
	 * ringtone, notification and alarm values are also passed to requestPermissions as request
	 * codes and matched again in onRequestPermissionsResult, so they must stay distinct from each
	 * other and from REQUEST_WRITE_SETTINGS.
	 */
	private final static int MENU_GROUP_RINGTONE = 1;
	private final static int MENU_GROUP_NOTIFICATION = 2;
	private final static int MENU_GROUP_ALARM = 3;
	private final static int MENU_GROUP_SHARE = 4;
	private final static int MENU_GROUP_GETTING_INFO = 6;
	private final static int MENU_GROUP_DOWNLOADS = 11;
	/**
	 * For entries in groups 11 to 19 the item id also carries the list position, and
	 * onContextItemSelected uses that position to look up the track.
	 */
	private final static int MENU_TRACK_DOWNLOAD = 12;
	private final static int MENU_TRACK_DOWNLOAD_REMOVE = 13;
	private final static int MENU_GROUP_SET_TRACK = 14;
	private final static int MENU_GROUP_INITIAL_VALUES = 15;
	private final static int MENU_TRACK_PAUSE = 16;
	private final static int MENU_TRACK_STOP = 17;
	private final static int MENU_TRACK_RESET_CACHED = 18;
	private final static int MENU_TRACK_DELETE_CACHED = 19;

	/**
	 * Request code for the system write-settings screen; onActivityResult checks for it before it
	 * resumes the pending set-as-sound request.
	 */
	private final static int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Keys in the activity's private preferences that saveListScroll writes. restoreListScroll
	 * reads back LIST_INDEX to scroll the list.
	 */
	private final static String LIST_INDEX = "listIndex";
	private final static String PLAYER_STATE = "playerState";
	private final static String CURRENT_TRACK = "currentTrack";
	/**
	 * Name of the file that PlaylistManager loads from, saves to, and writes after expanding; the
	 * load, save and expand intents all pass it.
	 */
	private final static String PLAYLIST_FILENAME = "Audioplayer_1581484383_734acd9eec_playlist.json";
	/**
	 * On connection the cache service is pointed at CACHE_FILENAME, and the entries in
	 * TEMP_CACHE_FILENAME are merged into it and that file is deleted.
	 */
	private final static String CACHE_FILENAME = "audio_cache.dat";
	private final static String TEMP_CACHE_FILENAME = "Audioplayer_1581484383_734acd9eec_cache.dat";

	/**
	 * Bundle keys that onSaveInstanceState writes and onCreate reads back, so the track info
	 * dialog, a running info fetch, the status line and the menu flags survive recreation.
	 */
	private final static String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String STATE_LAST_BAD_HTML = "LastBad7Html";
	private final static String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String STATE_STATUS_TEXT = "StatusText";
	private final static String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private final static String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	private static boolean enabled = true;
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable passes it
	 * this activity and "material".
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

	/**
	 * -1 means not yet resolved; onCreate resolves it through AppColors.resolve. The share actions
	 * pass it to AppColors.getName for the fallback text when no track can be described.
	 */
	int themeIndex = -1;
	private int accentColor;
	/**
	 * Mirrors the text last passed to setTrackTitle, even while the view is missing. It is saved
	 * in the bundle and compared with R.string.no_track to decide whether a new title may replace
	 * it.
	 */
	private String statusText;
	/**
	 * serviceBound is set only once the connection callback arrives. serviceBindRequested is set
	 * when bindService is called, so onStart does not bind a second time while a connection is
	 * pending; onStop clears both.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested = false;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * A new CacheSyncTask is created on every cache service connection, and onStop cancels the
	 * running one.
	 */
	private CacheSyncTask cacheTask;
	private CacheLoadTask cacheLoadTask;
	/**
	 * May stay null until a PlaylistManager broadcast arrives when the playlist is expandable;
	 * most handlers check it before use.
	 */
	private Playlist playlist;

	/**
	 * Track Info dialog
	 */
	private View trackInfoView;
	/**
	 * Text shown in track info dialog 2. showTrackInfo fills these fields, onPrepareDialog renders
	 * them, and the bundle keeps them so the dialog can be rebuilt after rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info dialog 3 is loading, and the task that loads it. The item goes into the
	 * bundle so onCreate can tell that a fetch was running, and the task is cancelled when dialog
	 * 3 is cancelled or the activity is destroyed.
	 */
	AudioItem pendingItem;
	BlinkTask pendingTask;
	/**
	 * Written in the metadata task's onError callback and read by isNewHtml; volatile makes a
	 * write from another thread visible to the main thread.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * Asks for track 0 to start once both the playlist and the service exist; onServiceConnected
	 * and refreshList consume it and clear it.
	 */
	private boolean autoPlayPending;
	private boolean activityPaused;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The refresh menu item, present only while needRefreshAction keeps it in the menu.
	 * showRefreshItem puts a spinner on it, or sets startProgressWhenReady when the menu is not
	 * built yet, so onCreateOptionsMenu can add the spinner later.
	 */
	private MenuItem refreshItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 is open; its OK and cancel listeners clear it. onCreate reads it back to
	 * choose a zero max age for the playlist load.
	 */
	boolean showingTrackInfo;

	// Views
	private SeekBar seekBar;
	/**
	 * These view references are looked up on demand by their setters. onStop and playTrack clear
	 * trackTitleView, and onStop clears seekBar, so the next use finds the current view again.
	 */
	private TextView currentTimeView, totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton, pauseButton;

	// Permission results
	private int pendingRequestCode = -1;
	/**
	 * The pending set-as-sound request, kept while the user is in a permission prompt: the menu
	 * group (used as the request code) and the list position. -1 means nothing pending, and every
	 * dismissal path resets both to -1.
	 */
	private int pendingPermissionGroup = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	// Icon colors
	private int defaultIconColor = -536870913;
	/**
	 * Starting tint values only; applyThemeColors replaces both during onCreate. accentColorValue
	 * becomes the inactive variant that marks shuffle or repeat as off.
	 */
	private int accentColorValue = -536870913;

	// ListView option flags
	private boolean showRingtoneOption = true;
	/**
	 * Flags that decide whether each context-menu entry and the share toolbar action are offered;
	 * onContextItemSelected checks them again before it acts.
	 */
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareOption = true;
	private boolean showShareAction = true;

	// BlinkController stuff
	private boolean blinkVisible = false;

	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it,
	 * such as showTrackInfo's dialog work, run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It wins over
	 * autoPlayPending and is cleared once it has been used.
	 */
	private int pendingAutoPlayTrack = -1;

	private ServiceConnection playServiceConnection = new ServiceConnection()
		{
		// Unwraps the binder to the AudioService, refreshes the controls, and reconciles
		// playlists. If the service already holds a non-empty playlist that isSameAs ours, that
		// instance is adopted; if it holds none or an empty one, the service gets ours. Any
		// pending autoplay runs last.
		@Override
		public void onServiceConnected( ComponentName name, IBinder service )
			{
			audioService = (AudioService)( (ServiceBinder)service ).serviceRef.get();
			serviceBound = true;

			updateSeekBar();

			// Update UI
			if ( audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused )
				{
				startBlink();
				}

			// Set playlist if not playing yet
			if ( playlist != null && audioService != null )
				{
				Playlist playlist = audioService.getPlaylist();

				if ( playlist != null && playlist.size() != 0 )
					{
					// Adopting the service's instance means the list then shows the index and
					// state of what is actually playing, and later changes made here reach the
					// service directly.
					if ( Audioplayer_1581484383_734acd9eec.this.playlist.isSameAs( playlist ) )
						{
						Audioplayer_1581484383_734acd9eec.this.playlist = playlist;
						audioService.startPosition = 0;
						audioService.setAutoResume( false );

						AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();

						if ( adapter != null )
							{
							adapter.setPlaylist( playlist );
							}
						}
					}
				else
					{
					// The service had no playlist or an empty one, so it receives ours. Start
					// position 0 and no auto-resume mean a later play begins the track from the
					// start.
					audioService.setPlaylist( Audioplayer_1581484383_734acd9eec.this.playlist );
					audioService.startPosition = 0;
					audioService.setAutoResume( false );
					}

				// Auto-play
				if ( pendingAutoPlayTrack >= 0 )
					{
					playTrack( pendingAutoPlayTrack );

					pendingAutoPlayTrack = -1;
					autoPlayPending = false;
					}
				else if ( autoPlayPending )
					{
					playTrack( 0 );

					autoPlayPending = false;
					}
				}

			updateModeIndicators();
			}

		@Override
		public void onServiceDisconnected( ComponentName name )
			{
			serviceBound = false;
			}
		};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
		{
		// Points the cache at CACHE_FILENAME, folds in the temporary cache file, and then starts a
		// background CacheSyncTask that checks each playlist item's cache state against the files
		// on disk.
		@Override
		public void onServiceConnected( ComponentName name, IBinder service )
			{
			audioCacheService = (AudioCacheService)( (ServiceBinder)service ).serviceRef.get();
			cacheBound = true;

			audioCacheService.setCurrentFile( CACHE_FILENAME );
			audioCacheService.mergeAndDelete( TEMP_CACHE_FILENAME );

			cacheTask = new CacheSyncTask();
			// The task reaches the playlist and services through this field, so it must be set
			// before execute.
			cacheTask.activity = Audioplayer_1581484383_734acd9eec.this;
			cacheTask.execute();
			}

		@Override
		public void onServiceDisconnected( ComponentName name )
			{
			cacheBound = false;
			cacheLoadTask = null;
			}
		};

	/**
	 * Each tick flips the current-time label. blinkVisible starts false, so the first tick hides
	 * the label and the second shows it again; stopBlink makes it visible whatever the phase.
	 */
	private BlinkController blinker = new BlinkController( new Runnable()
		{
		@Override
		public void run()
			{
			if ( currentTimeView != null )
				{
				currentTimeView.setVisibility( blinkVisible ? View.VISIBLE : View.INVISIBLE );

				blinkVisible = !blinkVisible;
				}
			}
		} );

	private Runnable progressUpdater = new Runnable()
		{
		// Copies the service position to the seek bar and time label, then posts itself again
		// after 1000 ms only while the service reports playing. Pausing therefore ends the loop,
		// and it also ends once onStop clears seekBar. A position of -1 shows 0:00.
		@Override
		public void run()
			{
			if ( audioService != null && seekBar != null )
				{
				int currentPosition = audioService.getCurrentPosition();

				if ( currentPosition != -1 )
					{
					seekBar.setProgress( currentPosition );
					setCurrentTime( TimeFormatter.format( currentPosition ) );
					}
				else
					{
					seekBar.setProgress( currentPosition );
					setCurrentTime( "0:00" );
					}

				if ( audioService.isPlaying() )
					{
					seekBar.postDelayed( progressUpdater, 1000L );
					}
				}
			}
		};

	/**
	 * Builds share text as the title followed by the album, artist and year that are present, in
	 * parentheses, then the URI for URL items. For example, title "Song", artist "A", year "1999"
	 * and no album gives "Song (A, 1999)". Without a title only the URI is used, and the result is
	 * wrapped in R.string.listening_to.
	 */
	private String describeTrack( AudioItem item )
		{
		String description = "";

		if ( item != null )
			{
			String title = item.title;

			if ( title != null && title.length() > 0 )
				{
				// Append metadata

				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if ( hasAlbum || hasArtist || hasYear )
					{
					title += " (";

					if ( hasAlbum )
						{
						title += album;

						if ( hasArtist )
							{
							title += ", " + artist;
							}

						if ( hasYear )
							{
							title += ", " + year;
							}
						}
					else
						{
						if ( hasArtist )
							{
							title += artist;

							if ( hasYear )
								{
								title += ", " + year;
								}
							}
						else if ( hasYear )
							{
							title += year;
							}
						}

					title += ")";
					}

				if ( item.isUrl() )
					{
					if ( title.length() > 0)
						title += " ";

					title += item.uri;
					}

				description = title;
				}
			else
				{
				String url = item.uri;

				if ( url != null && url.length() > 0 )
					{
					description = item.uri;
					}
				}
			}

		return getString( R.string.listening_to, description );
		}

	/**
	 * Records the request first, because the permission and dialog callbacks finish it later.
	 * Without WRITE_EXTERNAL_STORAGE it shows the rationale dialog or asks directly, and the grant
	 * arrives in onRequestPermissionsResult with the same code. If the permission is already held
	 * it calls setAsSound at once and clears the pending pair.
	 */
	private void ensureStoragePermission( int code, int index )
		{
		pendingRequestCode = code;
		pendingPermissionGroup = index;

		int permissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );

		if ( permissionCheck != PackageManager.PERMISSION_GRANTED )
			{
			if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
				{
				showConfirmDialog(
						getString( R.string.file_save_permission_request ),
						new DialogInterface.OnClickListener()
							{
							@Override
							public void onClick( DialogInterface dialog, int which )
								{
								switch ( which )
									{
									case DialogInterface.BUTTON_POSITIVE:
										{
										// Reads the field rather than the parameter because the
										// click arrives after this method has returned; the field
										// still holds the same code unless another request
										// replaced it.
										ActivityCompat.requestPermissions( Audioplayer_1581484383_734acd9eec.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode );

										break;
										}
									case DialogInterface.BUTTON_NEGATIVE:
										{
										pendingRequestCode = -1;
										pendingPermissionGroup = -1;

										break;
										}
									default:
										{
										pendingRequestCode = -1;
										pendingPermissionGroup = -1;

										break;
										}
									}
								}
							},
						new DialogInterface.OnCancelListener()
							{
							@Override
							public void onCancel( DialogInterface dialog )
								{
								pendingRequestCode = -1;
								pendingPermissionGroup = -1;
								}
							} );
				}
			else
				{
				ActivityCompat.requestPermissions( Audioplayer_1581484383_734acd9eec.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, code );
				}
			}
		else
			{
			// Maps each menu group to its RingtoneManager type; any other code just clears the
			// pending state.
			switch ( code )
				{
				case MENU_GROUP_RINGTONE: setAsSound( index, RingtoneManager.TYPE_RINGTONE ); break;
				case MENU_GROUP_NOTIFICATION: setAsSound( index, RingtoneManager.TYPE_NOTIFICATION ); break;
				case MENU_GROUP_ALARM: setAsSound( index, RingtoneManager.TYPE_ALARM ); break;
				default: break;
				}

			pendingRequestCode = -1;
			pendingPermissionGroup = -1;
			}
		}

	private void startPlaylistLoad( long maxAge )
		{
		// Asks PlaylistManager to load the saved playlist file, accepting it only within maxAge
		// milliseconds. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast to PlaylistManagerReceiver, and NOT_LOADED leads to expandPlaylist.
		Intent loadIntent = new Intent( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.LOAD", null, this, Audioplayer_1581484383_734acd9eec_PlaylistManager.class );
		loadIntent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
		loadIntent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( loadIntent );
		}

	/**
	 * May be called from a metadata listener, so all dialog work is posted to the main thread.
	 * pending state is cleared first so a later cancel of dialog 3 no longer touches the finished
	 * task. info holds the tags of a file or asset, and is null for a stream.
	 */
	private void showTrackInfo( final AudioItem item, final ItemResult result, final TrackInfo info )
		{
		pendingTask = null;
		pendingItem = null;

		if ( mainHandler != null )
			{
			mainHandler.post( new Runnable()
				{
				@Override
				public void run()
					{
					// Removes progress dialog 3 rather than dismissing it, so the next
					// showDialog(3) creates it again and onPrepareDialog starts a fresh fetch.
					removeDialog( 3 );

					String shoutcast;
					String LINE_SEPARATOR = System.getProperty("line.separator");

					// Compared by reference with the shared empty result; any other result is
					// treated as stream data and adds a stats section.
					if ( result != null && result != ItemResult.empty() )
						{
						// When the stream reports a song, the title becomes the item title, a
						// blank line, and then the song title.
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + LINE_SEPARATOR + LINE_SEPARATOR + result.getSongTitle() : item.title;

						// One line per statistic: online or offline status, current and unique
						// listeners, peak, maximum and bitrate, all joined with the platform line
						// separator.
						shoutcast = getString( result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline ) + LINE_SEPARATOR +
						            getString( R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners ) + LINE_SEPARATOR +
						            getString( R.string.metadata_peak_listeners, result.peakListeners ) + LINE_SEPARATOR +
						            getString( R.string.metadata_max_listeners, result.maxListeners ) + LINE_SEPARATOR +
						            getString( R.string.metadata_bitrate, result.bitrate );
						}
					else
						{
						trackInfoTitle = item.title;
						shoutcast = "";
						}

					trackInfoShoutcast = shoutcast;
					// Without tags, artist, album and year are cleared, so their sections stay
					// hidden in this dialog.
					trackInfoArtist = info != null ? info.artist : "";
					trackInfoAlbum = info != null ? info.album : "";
					trackInfoYear = info != null ? info.year : "";
					trackInfoDescription = item.description;
					// New info starts at the top; a saved scroll offset applies only to a dialog
					// rebuilt after recreation.
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					// showDialog(2) leads to onPrepareDialog, which reads the fields set above, so
					// they must be assigned before this call.
					showDialog( 2 );

					isNewHtml( item.uri );
					}
				} );
			}
		}

	private boolean cachedFileExists( String fileName )
		{
		// False when the cache service is unbound or the name is null or empty; otherwise checks
		// that the file exists at the path the service gives for that name.
		return audioCacheService != null && fileName != null && fileName.length() > 0 && new File( audioCacheService.getFilePath( fileName ) ).exists();
		}

	private void syncServicePlaylist( Playlist newPlaylist )
		{
		// Gives a newly loaded or expanded playlist to the service while keeping its place. When
		// the service's list no longer matches the old one and isSameAs the new one, the playing
		// item's index is carried over. When it matches neither, the method returns and the
		// service keeps its list.
		if ( audioService != null && newPlaylist != null )
			{
			Playlist servicePlaylist = audioService.getPlaylist();

			if ( servicePlaylist != null )
				{
				Playlist.sync();

				if ( !servicePlaylist.matches( (Object)playlist ) )
					{
					if ( !servicePlaylist.isSameAs( newPlaylist ) )
						{
						return;
						}

					int index = servicePlaylist.getCurrentIndex();

					// The service list's own index is kept only if the item at that index is the
					// one the service is playing; otherwise the playing item is searched for in
					// the new list, first as an item and then by URI.
					if ( index == -1 || !AudioItem.areSame( servicePlaylist.getItem( index ), audioService.getCurrentItem() ) )
						{
						AudioItem currentItem = audioService.getCurrentItem();

						if ( currentItem != null )
							{
							index = newPlaylist.indexOf( currentItem );

							if ( index == -1 )
								{
								index = newPlaylist.indexOfUri( currentItem.uri );
								}
							}
						else
							{
							index = -1;
							}
						}

					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if ( newPlaylist.isValidIndex( index ) )
						{
						newPlaylist.setCurrentIndex( index );
						}
					}

				// The playback state is copied even when the service's list matches the old one,
				// so the list rows show the same state as the service.
				newPlaylist.state = audioService.getState();
				}

			// Start position 0 keeps a later play from resuming partway into a track taken from
			// the old list.
			audioService.setPlaylist( newPlaylist );
			audioService.startPosition = 0;
			}
		}

	@Override
	protected String getActivityTitleForAnalytics()
		{
		return getString( R.string.Audioplayer_1581484383_734acd9eec_activity_title );
		}

	@Override
	protected String getActivityTypeForAnalytics()
		{
		return "Audio";
		}

	@Override
	protected boolean getHandleCustomWindowColor()
		{
		return false;
		}

	/**
	 * The base activity receives the parent class names from a string array resource.
	 */
	@Override
	public String[] getParentClassNamesArray()
		{
		return getResources().getStringArray( R.array.activity_000_classes );
		}

	@Override
	protected boolean isDetailActivity()
		{
		return false;
		}

	/**
	 * Delegates to the static checker shared by all instances, with the "material" style.
	 */
	@Override
	protected boolean isParentReachable()
		{
		return parentChecker.isReachable( this, "material" );
		}

	@Override
	protected boolean isToolbarEnabled()
		{
		return true;
		}

	/**
	 * Handles the return from the system write-settings screen. If permission was granted and a
	 * set-as-sound request is pending, it continues with the storage step; otherwise it drops the
	 * request. Every result is still passed to super.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
		{
		if ( requestCode == REQUEST_WRITE_SETTINGS )
			{
			if ( canWriteSettings() )
				{
				if ( pendingRequestCode != -1 && pendingPermissionGroup != -1 )
					{
					ensureStoragePermission( pendingRequestCode, pendingPermissionGroup );
					}
				}
			else
				{
				pendingRequestCode = -1;
				pendingPermissionGroup = -1;
				}
			}

		super.onActivityResult( requestCode, resultCode, data );
		}

	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		}

	@Override
	public void onClick( View v )
		{
		if ( v != null )
			{
			switch ( v.getId() )
				{
				case R.id.play:
					{
					if ( audioService != null )
						{
						audioService.setPlaylist( playlist );
						audioService.startPosition = 0;

						// Uses the action strings of the bound service and targets its class, so
						// the command reaches the running service instance through startService.
						Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
						intent.putExtra( "com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", ( playlist != null ) ? playlist.getCurrentIndex() : 0 );
						intent.putExtra( "com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0 );

						startService( intent );

						analyticsEventName();
						getActivityTitleForAnalytics();
						}

					break;
					}
				case R.id.pause:
					{
					if ( audioService != null )
						{
						Intent pauseIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
						startService( pauseIntent );
						}

					break;
					}
				case R.id.stop:
					{
					if ( audioService != null )
						{
						Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
						startService( stopIntent );
						}

					break;
					}
				case R.id.prev:
					{
					// When the service is playing another list, the button only moves the
					// highlighted row here and produces no audio change.
					if ( isPlayingThisPlaylist() )
						{
						Intent prevIntent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
						startService( prevIntent );
						}
					else
						{
						if ( playlist != null )
							{
							playlist.previous();

							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if ( adapter != null )
								{
								adapter.notifyDataSetChanged();
								}
							}
						else
							{
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
							}
						}

					break;
					}
				case R.id.next:
					{
					if ( isPlayingThisPlaylist() )
						{
						Intent nextIntent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
						startService( nextIntent );
						}
					else
						{
						if ( playlist != null )
							{
							playlist.next( Playlist.AdvanceReason.MANUAL );

							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if ( adapter != null )
								{
								adapter.notifyDataSetChanged();
								}
							}
						else
							{
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
							}
						}

					break;
					}
				case R.id.indicator_shuffle:
					{
					if ( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL )
						{
						setShuffleMode( Playlist.ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
						}
					else
						{
						setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
						}

					break;
					}
				case R.id.indicator_repeat:
					{
					switch ( getRepeatMode() )
						{
						case OFF: setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) ); break;
						case ONE_TRACK: setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) ); break;
						case ALL_TRACKS: setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) ); break;
						default: break;
						}

					break;
					}
				default:
					{
					break;
					}
				}
			}
		}

	@Override
	public boolean onContextItemSelected( MenuItem item )
		{
		int i = item.getItemId();

		if ( i != AdapterView.INVALID_POSITION )
			{
			int type = item.getGroupId();

			switch ( type )
				{
				case MENU_GROUP_RINGTONE:
					{
					if ( showRingtoneOption )
						{
						if ( canWriteSettings() )
							{
							ensureStoragePermission( MENU_GROUP_RINGTONE, i );
							}
						else
							{
							requestWriteSettingsPermission( MENU_GROUP_RINGTONE, i );
							}
						}

					break;
					}
				case MENU_GROUP_NOTIFICATION:
					{
					if ( showNotificationOption )
						{
						if ( canWriteSettings() )
							{
							ensureStoragePermission( MENU_GROUP_NOTIFICATION, i );
							}
						else
							{
							requestWriteSettingsPermission( MENU_GROUP_NOTIFICATION, i );
							}
						}

					break;
					}
				case MENU_GROUP_ALARM:
					{
					if ( showAlarmOption )
						{
						if ( canWriteSettings() )
							{
							ensureStoragePermission( MENU_GROUP_ALARM, i );
							}
						else
							{
							requestWriteSettingsPermission( MENU_GROUP_ALARM, i );
							}
						}

					break;
					}
				case MENU_GROUP_SHARE:
					{
					if ( showShareOption )
						{
						Intent intent = null;

						if ( playlist != null )
							{
							AudioItem selectedItem = playlist.getItem( i );

							if ( selectedItem != null )
								{
								// The share text falls back to the app name from the theme index
								// when describeTrack gives an empty string.
								String text = describeTrack( selectedItem );
								if ( text.length() == 0 )
									text = getString( R.string.listening_to, AppColors.getName( this, themeIndex ) );

								intent = new Intent( Intent.ACTION_SEND );
								intent.setType( "text/plain" );
								intent.putExtra( Intent.EXTRA_TEXT, text );
								}
							else
								{
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
								}
							}
						else
							{
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
							}

						if ( intent != null ) startActivity( intent );
						}
					break;
					}
				case MENU_GROUP_GETTING_INFO:
					{
					if ( playlist != null )
						{
						AudioItem selectedItem = playlist.getItem( i );

						if ( selectedItem != null )
							{
							// Dialog 3 reads pendingItem in onPrepareDialog, so it is set before
							// showDialog.
							pendingItem = selectedItem;

							showDialog( 3 );
							}
						}

					break;
					}
				case MENU_GROUP_DOWNLOADS:
					{
					// Get the currently selected item
					if ( playlist != null )
						{
						AudioItem selectedItem = playlist.getItem( i );

						// Builds a PendingIntent that plays track i after the download ends, with
						// the playlist id, manager prefix, title and a nested PendingIntent to
						// reload the playlist. Live streams and non-downloadable items are
						// skipped.
						if ( selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream() )
							{
							// Each PendingIntent gets its own request code from
							// RequestCodes.next(). PendingIntents that differ only in extras would
							// otherwise match and share one record, and a later download would
							// overwrite this one's extras.
							int requestCode = RequestCodes.next();

							Playlist playlist = this.playlist;
							String title = selectedItem.title;

							// Create playback intent
							Intent playbackIntent = new Intent( "com.ixlerel.dev6716.app167948.audio.action.PLAY", null, this, AudioService.class );
							playbackIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", i );
							playbackIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0 );

							if ( playlist != null )
								{
								playbackIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.PLAYLIST_ID", playlist.id );
								}
							playbackIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1581484383_734acd9eec_PlaylistManager.getActionPrefix() );
							if ( title != null && !title.isEmpty() )
								{
								playbackIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.TITLE", title );
								}

							// Load intent
							Intent loadIntent = Audioplayer_1581484383_734acd9eec_PlaylistManager.createLoadIntent( this, PLAYLIST_FILENAME );

							// PendingIntent
							playbackIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService( this, RequestCodes.next(), loadIntent, 0 ) );
							PendingIntent pendingIntent = PendingIntent.getService( this, requestCode, playbackIntent, 0 );

							if ( pendingIntent != null )
								{
								// Delegate to CacheService
								if ( audioCacheService != null )
									{
									// Uses the bound cache service when it exists; otherwise the
									// same request goes out as a DOWNLOAD intent, which also
									// starts the cache service.
									audioCacheService.download( selectedItem.uri, false, true, pendingIntent );
									}
								else
									{
									Intent downloadIntent = new Intent( "com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
									downloadIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.FROM_URI", selectedItem.uri );
									downloadIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.AUTOPLAY", true );
									downloadIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.AUTOPLAY_INTENT", pendingIntent );
									startService( downloadIntent );
									}

								analyticsEventName();
								getActivityTitleForAnalytics();
								}
							else
								{
								Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
								}
							}
						}

					break;
					}
				case MENU_TRACK_DOWNLOAD:
					{
					// Get the currently selected item
					if ( playlist != null )
						{
						AudioItem selectedItem = playlist.getItem( i );

						if ( selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream() )
							{
							// Delegate to CacheService
							if ( audioCacheService != null )
								{
								// A plain download with the service defaults and no autoplay;
								// outside the bound case it is sent as a DOWNLOAD intent with
								// AUTOPLAY false.
								audioCacheService.downloadWithDefaults( selectedItem.uri );
								}
							else
								{
								Intent downloadIntent = new Intent( "com.ixlerel.dev6716.app167948.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
								downloadIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.FROM_URI", selectedItem.uri );
								downloadIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.AUTOPLAY", false );
								startService( downloadIntent );
								}
							}
						}

					break;
					}
				case MENU_TRACK_DOWNLOAD_REMOVE:
					{
					// Get the currently selected item
					if ( playlist != null && this.audioCacheService != null )
						{
						AudioItem selectedItem = playlist.getItem( i );

						if ( selectedItem != null )
							{
							// Only possible while the cache service is bound, since this branch
							// has no intent-based path.
							audioCacheService.cancelDownload( selectedItem.uri );
							}
						}

					break;
					}
				case MENU_GROUP_SET_TRACK:
					{
					playTrack( i );

					analyticsEventName();
					getActivityTitleForAnalytics();

					break;
					}
				case MENU_GROUP_INITIAL_VALUES:
					{
					playTrack( i );

					analyticsEventName();
					getActivityTitleForAnalytics();

					break;
					}
				case MENU_TRACK_PAUSE:
					{
					// Pause and stop act only when the row is the current index of the playlist
					// the service is playing, so they cannot stop a track from another list.
					if ( audioService != null && playlist != null && playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( i ) )
						{
						audioService.startPosition = 0;
						audioService.setAutoResume( false );

						Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
						startService( intent );
						}

					break;
					}
				case MENU_TRACK_STOP:
					{
					if ( audioService != null && playlist != null && playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( i ) )
						{
						audioService.startPosition = 0;
						audioService.setAutoResume( false );

						Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
						startService( intent );
						}

					break;
					}
				case MENU_TRACK_RESET_CACHED:
					{
					// Resets the saved progress of this track to 0; if it is the track now
					// playing, the service also seeks to 0. The list is redrawn only when one of
					// the two paths changed something.
					if ( audioService != null && playlist != null )
						{
						boolean advanceAndUpdate = false;

						if ( playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( i ) )
							{
							audioService.startPosition = 0;
							audioService.setAutoResume( false );
							audioService.seekTo( 0 );

							if ( audioCacheService != null )
								{
								audioCacheService.setProgress( playlist.getUri( i ), 0 );
								}

							advanceAndUpdate = true;
							}
						else if ( audioCacheService != null )
							{
							audioCacheService.setProgress( playlist.getUri( i ), 0 );
							advanceAndUpdate = true;
							}

						if ( advanceAndUpdate )
							{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if ( adapter != null )
								{
								adapter.notifyDataSetChanged();
								}
							}
						}

					break;
					}
				case MENU_TRACK_DELETE_CACHED:
					{
					if ( playlist != null )
						{
						// Get the currently selected item
						AudioItem selectedItem = playlist.getItem( i );

						if ( selectedItem != null )
							{
							// Delegate to CacheService
							if ( audioCacheService != null )
								{
								// Removes the cached copy through the bound service, or through a
								// DELETE intent when the service is not bound.
								audioCacheService.deleteCached( selectedItem.uri );
								}
							else
								{
								Intent deleteIntent = new Intent( "com.ixlerel.dev6716.app167948.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
								deleteIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.FROM_URI", selectedItem.uri );
								startService( deleteIntent );
								}
							}
						}

					break;
					}
				default:
					{
					return super.onContextItemSelected( item );
					}
				}

			// Every handled group returns true here; unknown groups returned super's result
			// earlier in the switch.
			return true;
			}

		return super.onContextItemSelected( item );
		}

	@Override
	public void onCreate( Bundle savedInstanceState )
		{
		super.onCreate( savedInstanceState );

		broadcastManager = LocalBroadcastManager.getInstance( this );

		setToolbarTitle( R.string.Audioplayer_1581484383_734acd9eec_activity_title );

		// Inflate views
		ViewStub viewStub = (ViewStub)findViewById( R.id.music_controls );
		if ( viewStub != null )
			{
			viewStub.setLayoutResource( R.layout.music_controls );
			// NO_ID keeps the id from the layout's own root instead of the stub's id.
			viewStub.setInflatedId( View.NO_ID );

			View inflated = viewStub.inflate();

			if ( inflated == null )
				{
				viewStub.setVisibility( View.GONE );
				}
			}

		if ( playButton == null )
			{
			playButton = (ImageButton)findViewById( R.id.play );
			}
		if ( playButton != null )
			{
			playButton.setOnClickListener( this );
			}

		if ( pauseButton == null )
			{
			pauseButton = (ImageButton)findViewById( R.id.pause );
			}
		if ( pauseButton != null )
			{
			pauseButton.setOnClickListener( this );
			}

		ImageButton prevButton = (ImageButton)findViewById( R.id.prev );
		if ( prevButton != null )
			{
			prevButton.setOnClickListener( this );
			}
		ImageButton nextButton = (ImageButton)findViewById( R.id.next );
		if ( nextButton != null )
			{
			nextButton.setOnClickListener( this );
			}

		ImageButton shuffleButton = (ImageButton)findViewById( R.id.indicator_shuffle );
		if ( shuffleButton != null )
			{
			shuffleButton.setOnClickListener( this );
			}
		ImageButton repeatButton = (ImageButton)findViewById( R.id.indicator_repeat );
		if ( repeatButton != null )
			{
			repeatButton.setOnClickListener( this );
			}

		// Create a layout manager for the recycler view
		recyclerView = (RecyclerView)findViewById( R.id.recycler );
		// recyclerView is used without a null check here and in later methods, so the layout must
		// contain R.id.recycler.
		recyclerView.setHasFixedSize( true );
		layoutManager = new LinearLayoutManager( this );
		recyclerView.setLayoutManager( layoutManager );

		if ( themeIndex == -1 )
			{
			themeIndex = AppColors.resolve( this );
			}

		// Restore instance state
		boolean needGettingTrackInfo = false;

		if ( savedInstanceState != null )
			{
			showingTrackInfo = savedInstanceState.getBoolean( STATE_SHOWING_TRACK_INFO );
			lastBadHtml = savedInstanceState.getString( STATE_LAST_BAD_HTML );
			pendingItem = (AudioItem)savedInstanceState.getParcelable( STATE_GETTING_TRACK_INFO );
			// A non-null item means an info fetch was running when the state was saved.
			needGettingTrackInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString( STATE_TRACK_INFO_TITLE );
			trackInfoAlbum = savedInstanceState.getString( STATE_TRACK_INFO_ALBUM );
			trackInfoArtist = savedInstanceState.getString( STATE_TRACK_INFO_ARTIST );
			trackInfoYear = savedInstanceState.getString( STATE_TRACK_INFO_YEAR );
			trackInfoShoutcast = savedInstanceState.getString( STATE_TRACK_INFO_SHOUTCAST );
			trackInfoDescription = savedInstanceState.getString( STATE_TRACK_INFO_DESCRIPTION );
			trackInfoScrollY = savedInstanceState.getInt( STATE_TRACK_INFO_SCROLL_Y, 0 );

			// Status text
			statusText = savedInstanceState.getString( STATE_STATUS_TEXT );
			if ( statusText != null )
				{
				setTrackTitle( statusText );
				}

			// Restore other state
			startProgressWhenReady = savedInstanceState.getBoolean( STATE_START_PROGRESS_WHEN_READY );
			needRefreshAction = savedInstanceState.getBoolean( STATE_NEED_REFRESH_ACTION );
			playlistExpandable = savedInstanceState.getBoolean( STATE_PLAYLIST_EXPANDABLE );
			}

		Intent intent = getIntent();

		if ( intent != null )
			{
			pendingAutoPlayTrack = intent.getIntExtra( "AutoPlayTrack", -1 );
			intent.getBooleanExtra( "fromNotification", false );
			}

		autoPlayPending = false;

		// Determine if the playlist is expandable

		if ( !Audioplayer_1581484383_734acd9eec_PlaylistManager.isLoadingOrExpanding( this ) )
			{
			playlistExpandable = Playlist.isExpandable( this, R.array.Audioplayer_1581484383_734acd9eec_track_types, R.array.Audioplayer_1581484383_734acd9eec_track_files );

			if ( playlistExpandable )
				{
				needRefreshAction = true;

				// A max age of 0 is used while dialog 2 or 3 has to be restored; otherwise
				// 86400000 ms, which is 24 hours, is used as the max age.
				long maxAge = ( showingTrackInfo || needGettingTrackInfo ) ? 0L : 86400000L;
				startPlaylistLoad( maxAge );
				}
			else
				{
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander( this );
				builder.name = "Audioplayer_1581484383_734acd9eec/playlist_2";

				Playlist.PlaylistExpander resourceBuilder = builder.fromResources( this,
						R.array.Audioplayer_1581484383_734acd9eec_track_files,
						R.array.Audioplayer_1581484383_734acd9eec_track_titles,
						R.array.Audioplayer_1581484383_734acd9eec_track_descriptions,
						R.array.Audioplayer_1581484383_734acd9eec_track_types );
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				// Built synchronously, so refreshList can set up the adapter at once; autoplay
				// waits until the service connects.
				playlist = resourceBuilder.build();

				refreshList();
				}
			}
		else
			{
			// Only a fresh start recomputes the flags; after recreation the restored values are
			// kept. During an expansion the spinner is shown, or held back until the menu exists.
			if ( savedInstanceState == null ) needRefreshAction = playlistExpandable = Playlist.isExpandable( this, R.array.Audioplayer_1581484383_734acd9eec_track_types, R.array.Audioplayer_1581484383_734acd9eec_track_files );

			if ( Audioplayer_1581484383_734acd9eec_PlaylistManager.isExpanding( this ) )
				{
				showRefreshItem();
				}
			}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		// Initialize ads on the default banner at the bottom of the screen
		AdManager.loadAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ) );

		Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();

		if ( display != null )
			{
			displayRotation = display.getRotation();
			}

		// -1 makes applyThemeColors take the text color from the toolbar theme;
		// onToolbarSwatchReady calls it again later with a real color.
		applyThemeColors( -1 );
		}

	@Override
	protected Dialog onCreateDialog( int id )
		{
		Dialog dialog;

		switch ( id )
			{
			case 2:
				{
				trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );

				dialog = new android.support.v7.app.AlertDialog.Builder( this )
					.setCancelable( true )
					.setView( trackInfoView )
					.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
						{
						@Override
						public void onClick( DialogInterface dialog, int which )
							{
							// Clearing the flag keeps onCreate and onSaveInstanceState from
							// restoring a dialog the user closed.
							showingTrackInfo = false;
							}
						} )
					.setOnCancelListener( new DialogInterface.OnCancelListener()
						{
						@Override
						public void onCancel( DialogInterface dialog )
							{
							showingTrackInfo = false;
							}
						} )
					.create();

				break;
				}
			case 3:
				{
				dialog = new ProgressDialog( this );

				ProgressDialog progressDialog = (ProgressDialog)dialog;
				progressDialog.setMessage( getString( R.string.getting_track_info ) );
				progressDialog.setIndeterminate( true );
				progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
					{
					@Override
					public void onCancel( DialogInterface dialog )
						{
						if ( pendingTask != null )
							{
							pendingTask.cancel( true );
							pendingTask = null;
							pendingItem = null;
							removeDialog( 3 );
							}
						}
					} );

				break;
				}
			default:
				{
				dialog = super.onCreateDialog( id );

				break;
				}
			}

		return dialog;
		}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
		{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );

		// Share action
		if ( showShareAction )
			{
			MenuItem item = menu.findItem( R.id.share );

			if ( item != null )
				{
				item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

				if ( item != null )
					{
					item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
					item.setIcon( R.drawable.ic_share_black_24dp );
					}
				}
			}
		else
			{
			menu.removeItem( R.id.share );
			}

		// Refresh action
		if ( needRefreshAction )
			{
			refreshItem = menu.findItem( R.id.refresh );

			if ( startProgressWhenReady )
				{
				showRefreshItem();
				}
			}
		else
			{
			refreshItem = null;
			menu.removeItem( R.id.refresh );
			}

		// Overflow menu
		return super.onCreateOptionsMenu( inflater, menu, false );
		}

	@Override
	public void onDelayedAdLoad()
		{
		super.onDelayedAdLoad();

		// Initialize ads on the default banner at the bottom of the screen
		AdManager.loadAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ) );
		}

	@Override
	public void onDestroy()
		{
		if ( pendingTask != null )
			{
			pendingTask.cancel( true );
			pendingTask = null;
			}

		pendingItem = null;
		audioService = null;

		super.onDestroy();
		}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
		{
		boolean handled = false;

		switch ( item.getItemId() )
			{
			case R.id.share:
				{
				String text = "";

				if ( audioService != null && audioService.hasTrack() )
					{
					String title = audioService.getNowPlayingText();

					// A title equal to the no-track text is not shared as if it were a song.
					if ( title != null && title.length() > 0 && !title.equals( getString( R.string.no_track ) ) )
						text = getString( R.string.listening_to, title );

					AudioItem currentItem = audioService.getCurrentItem();

					if ( currentItem != null && currentItem.isUrl() )
						{
						if ( text.length() > 0 ) text += " ";

						text += currentItem.uri;
						}
					}
				else if ( playlist != null && playlist.getCurrentIndex() != -1 )
					{
					text = describeTrack( playlist.getCurrentItem() );
					}

				if ( text.length() == 0 )
					text = getString( R.string.listening_to, AppColors.getName( this, themeIndex ) );

				Intent shareIntent = new Intent( Intent.ACTION_SEND );
				shareIntent.setType( "text/plain" );
				shareIntent.putExtra( Intent.EXTRA_TEXT, text );
				startActivity( shareIntent );

				handled = true;

				break;
				}
			case R.id.refresh:
				{
				saveListScroll();
				expandPlaylist();

				analyticsEventName();
				getActivityTitleForAnalytics();

				handled = true;

				break;
				}
			case R.id.stop:
				{
				if ( audioService != null )
					{
					Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( stopIntent );
					}

				handled = true;

				break;
				}
			case R.id.shuffle_mode_off:
				{
				setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, null );

				break;
				}
			case R.id.shuffle_mode_on:
				{
				setShuffleMode( Playlist.ShuffleMode.SHUFFLE, null );

				break;
				}
			case R.id.repeat_mode_off:
				{
				if ( playlist != null )
					{
					setRepeatMode( Playlist.RepeatMode.OFF, null );
					handled = true;
					}

				break;
				}
			case R.id.repeat_mode_single:
				{
				if ( playlist != null )
					{
					setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
					handled = true;
					}

				break;
				}

			case R.id.repeat_mode_all:
				{
				if ( playlist != null )
					{
					setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
					handled = true;
					}

				break;
				}

			case R.id.goto_current_track:
				{
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();

				handled = true;

				break;
				}
			default:
				{
				break;
				}
			}

		return handled || super.onOptionsItemSelected( item );
		}

	@Override
	public void onPause()
		{
		super.onPause();

		saveListScroll();

		activityPaused = false;
		}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
		{
		super.onPrepareDialog( id, dialog );

		if ( id == 2 )
			{
			if ( showingTrackInfo )
				{
				if ( trackInfoView != null )
					{
					TextView titleView = (TextView)trackInfoView.findViewById( R.id.title_text );
					if ( titleView != null )
						titleView.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString( R.string.track_has_no_title ) );

					View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
					View artistLine = trackInfoView.findViewById( R.id.artist_line );
					TextView artistText = (TextView)trackInfoView.findViewById( R.id.artist_text );

					if ( trackInfoArtist != null && trackInfoArtist.length() > 0 )
						{
						if ( artistHeading != null ) artistHeading.setVisibility( View.VISIBLE );
						if ( artistLine != null ) artistLine.setVisibility( View.VISIBLE );
						if ( artistText != null )
							{
							artistText.setText( trackInfoArtist );
							artistText.setVisibility( View.VISIBLE );
							}
						}
					else
						{
						if ( artistHeading != null ) artistHeading.setVisibility( View.GONE );
						if ( artistLine != null ) artistLine.setVisibility( View.GONE );
						if ( artistText != null ) artistText.setVisibility( View.GONE );
						}

					View albumHeading = trackInfoView.findViewById( R.id.album_heading );
					View albumLine = trackInfoView.findViewById( R.id.album_line );
					TextView albumText = (TextView)trackInfoView.findViewById( R.id.album_text );

					if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 )
						{
						if ( albumHeading != null ) albumHeading.setVisibility( View.VISIBLE );
						if ( albumLine != null ) albumLine.setVisibility( View.VISIBLE );
						if ( albumText != null )
							{
							albumText.setText( trackInfoAlbum );
							albumText.setVisibility( View.VISIBLE );
							}
						}
					else
						{
						if ( albumHeading != null ) albumHeading.setVisibility( View.GONE );
						if ( albumLine != null ) albumLine.setVisibility( View.GONE );
						if ( albumText != null ) albumText.setVisibility( View.GONE );
						}

					View yearHeading = trackInfoView.findViewById( R.id.year_heading );
					View yearLine = trackInfoView.findViewById( R.id.year_line );
					TextView yearText = (TextView)trackInfoView.findViewById( R.id.year_text );

					if ( trackInfoYear != null && trackInfoYear.length() > 0 )
						{
						if ( yearHeading != null ) yearHeading.setVisibility( View.VISIBLE );
						if ( yearLine != null ) yearLine.setVisibility( View.VISIBLE );
						if ( yearText != null )
							{
							yearText.setText( trackInfoYear );
							yearText.setVisibility( View.VISIBLE );
							}
						}
					else
						{
						if ( yearHeading != null ) yearHeading.setVisibility( View.GONE );
						if ( yearLine != null ) yearLine.setVisibility( View.GONE );
						if ( yearText != null ) yearText.setVisibility( View.GONE );
						}

					View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
					View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
					TextView shoutcastText = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );

					if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 )
						{
						if ( shoutcastHeading != null ) shoutcastHeading.setVisibility( View.VISIBLE );
						if ( shoutcastLine != null ) shoutcastLine.setVisibility( View.VISIBLE );
						if ( shoutcastText != null )
							{
							shoutcastText.setText( trackInfoShoutcast );
							shoutcastText.setVisibility( View.VISIBLE );
							}
						}
					else
						{
						if ( shoutcastHeading != null ) shoutcastHeading.setVisibility( View.GONE );
						if ( shoutcastLine != null ) shoutcastLine.setVisibility( View.GONE );
						if ( shoutcastText != null ) shoutcastText.setVisibility( View.GONE );
						}

					View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
					View descriptionLine = trackInfoView.findViewById( R.id.description_line );
					TextView descriptionText = (TextView)trackInfoView.findViewById( R.id.description_text );

					if ( trackInfoDescription != null && trackInfoDescription.length() > 0 )
						{
						if ( descriptionHeading != null ) descriptionHeading.setVisibility( View.VISIBLE );
						if ( descriptionLine != null ) descriptionLine.setVisibility( View.VISIBLE );
						if ( descriptionText != null )
							{
							descriptionText.setText( trackInfoDescription );
							descriptionText.setVisibility( View.VISIBLE );

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
							if ( scrollView != null )
								{
								// Posted so the scroll happens after layout; an immediate scrollTo
								// on unmeasured text could be limited to the old height.
								scrollView.post( new Runnable()
									{
									@Override
									public void run()
										{
										scrollView.scrollTo( 0, trackInfoScrollY );
										}
									} );
								}

							return;
							}
						}
					else
						{
						if ( descriptionHeading != null ) descriptionHeading.setVisibility( View.GONE );
						if ( descriptionLine != null ) descriptionLine.setVisibility( View.GONE );
						if ( descriptionText != null ) descriptionText.setVisibility( View.GONE );
						}
					}
				}
			}
		else if ( id == 3 )
			{
			final AudioItem item = pendingItem;

			if ( item != null )
				{
				if ( item.type.isLiveStream() )
					{
					// isNewHtml compares the URI with lastBadHtml. When they are equal, no fetch
					// is started and the dialog shows the item without stream stats.
					if ( isNewHtml( item.uri ) )
						{
						pendingItem = item;

						MetadataFetchTask.ResultListener listener = new MetadataFetchTask.ResultListener()
							{
							@Override
							public void onResult( ItemResult result )
								{
								showTrackInfo( item, result, null );
								}

							@Override
							public void onError( String message, int code )
								{
								// Error codes -3 and -1 store the message in lastBadHtml, which
								// isNewHtml later compares against a stream URI.
								if ( code == -3 || code == -1 ) lastBadHtml = message;
								}
							};

						MetadataFetchTask streamTask = new MetadataFetchTask( listener );
						pendingTask = streamTask;
						streamTask.execute( new String[] { item.uri } );

						return;
						}

					showTrackInfo( item, ItemResult.empty(), null );

					return;
					}

				pendingItem = item;

				InfoListener listener = new InfoListener()
					{
					@Override
					public void onInfo( TrackInfo info )
						{
						showTrackInfo( item, ItemResult.empty(), info );
						}
					};

				if ( item.isAsset() )
					{
					AssetMetadataTask assetMetadataTask = new AssetMetadataTask( listener );
					pendingTask = assetMetadataTask;

					try
						{
						String url = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Assets are opened relative to the playlist folder; for example folder
						// "audio" and uri "a.mp3" give "audio/a.mp3". An empty folder uses the uri
						// unchanged.
						String path = folder != null && !"".equals( folder ) ? folder + "/" + url : url;

						assetMetadataTask.execute( new AssetFileDescriptor[] { getAssets().openFd( path ) } );

						return;
						}
					catch ( IOException ioe )
						{
						// openFd throws when the asset cannot be opened, for example when it is
						// missing. The dialog is then shown without tags so the progress dialog
						// does not stay open.
						ioe.printStackTrace();

						pendingTask = null;
						pendingItem = null;

						if ( mainHandler != null )
							{
							mainHandler.post( new Runnable()
								{
								@Override
								public void run()
									{
									showTrackInfo( item, ItemResult.empty(), null );
									}
								} );
							}

						return;
						}
					}

				FileMetadataTask fileMetadataTask = new FileMetadataTask( listener );
				pendingTask = fileMetadataTask;
				fileMetadataTask.execute( new String[] { item.uri } );

				return;
				}

			// No pending item, as after recreation without a saved fetch, so the failure task is
			// posted instead.
			if ( mainHandler != null )
				{
				mainHandler.post( new TrackInfoFailedTask( this ) );
				}
			}
		}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
		{
		// Shuffle mode
		MenuItem shuffleItem = menu.findItem( R.id.shuffle_mode );
		if ( shuffleItem != null )
			{
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();

			if ( shuffleSubMenu != null )
				{
				int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem modeItem = shuffleSubMenu.findItem( id );

				if ( modeItem != null )
					{
					modeItem.setChecked( true );
					}
				}
			}

		// Repeat mode
		MenuItem repeatItem = menu.findItem( R.id.repeat_mode );
		if ( repeatItem != null )
			{
			SubMenu repeatSubMenu = repeatItem.getSubMenu();

			if ( repeatSubMenu != null )
				{
				int id = R.id.repeat_mode_off;

				switch ( getRepeatMode() )
					{
					case OFF: id = R.id.repeat_mode_off; break;
					case ONE_TRACK: id = R.id.repeat_mode_single; break;
					case ALL_TRACKS: id = R.id.repeat_mode_all; break;
					default: break;
					}

				MenuItem modeItem = repeatSubMenu.findItem( id );

				if ( modeItem != null )
					{
					modeItem.setChecked( true );
					}
				}
			}

		return super.onPrepareOptionsMenu( menu );
		}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
		{
		switch ( requestCode )
			{
			case MENU_GROUP_RINGTONE:
				{
				// If request is cancelled, the result arrays are empty.
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
					{
					setAsSound( pendingPermissionGroup, RingtoneManager.TYPE_RINGTONE );
					}

				break;
				}
			case MENU_GROUP_NOTIFICATION:
				{
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
					{
					setAsSound( pendingPermissionGroup, RingtoneManager.TYPE_NOTIFICATION );
					}

				break;
				}
			case MENU_GROUP_ALARM:
				{
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
					{
					setAsSound( pendingPermissionGroup, RingtoneManager.TYPE_ALARM );
					}

				break;
				}

			default:
				{
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
				break;
				}
			}

		pendingRequestCode = -1;
		pendingPermissionGroup = -1;
		}

	@Override
	protected void onRestart()
		{
		super.onRestart();

		if ( playlistExpandable )
			{
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1581484383_734acd9eec_PlaylistManager.getStatus( this );

			if ( status == PlaylistStatus.EXPANDED )
				{
				expandPlaylist();
				}
			else if ( status == PlaylistStatus.SAVED )
				{
				startPlaylistLoad( 86400000L );
				}
			}
		}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
		{
		super.onRestoreInstanceState( savedInstanceState );
		}

	@Override
	public void onResume()
		{
		super.onResume();
		}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
		{
		// Set when the activity hands over a retained object for a configuration change.
		activityPaused = true;

		return super.onRetainCustomNonConfigurationInstance();
		}

	@Override
	public void onSaveInstanceState( Bundle outState )
		{
		super.onSaveInstanceState( outState );

		// Save task state
		if ( pendingItem != null )
			{
			outState.putParcelable( STATE_GETTING_TRACK_INFO, pendingItem );
			}

		outState.putString( STATE_LAST_BAD_HTML, lastBadHtml );

		// Save dialog presence
		outState.putBoolean( STATE_SHOWING_TRACK_INFO, showingTrackInfo );

		if ( showingTrackInfo && trackInfoView != null )
			{
			View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( scrollView != null )
				{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt( STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY );
				}
			}

		// Save other stuff
		outState.putString( STATE_TRACK_INFO_TITLE, trackInfoTitle );
		outState.putString( STATE_TRACK_INFO_ALBUM, trackInfoAlbum );
		outState.putString( STATE_TRACK_INFO_ARTIST, trackInfoArtist );
		outState.putString( STATE_TRACK_INFO_YEAR, trackInfoYear );
		outState.putString( STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast );
		outState.putString( STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription );

		outState.putBoolean( STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady );
		outState.putBoolean( STATE_NEED_REFRESH_ACTION, needRefreshAction );
		outState.putBoolean( STATE_PLAYLIST_EXPANDABLE, playlistExpandable );

		outState.putString( STATE_STATUS_TEXT, statusText );
		}

	@Override
	public void onStart()
		{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType( this );

		if ( !serviceBound && !serviceBindRequested )
			{
			serviceBindRequested = true;

			Intent audioIntent = new Intent( "com.ixlerel.dev6716.app167948.audio.action.START", null, this, AudioService.class );
			audioIntent.putExtra( "com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0 );

			// BIND_AUTO_CREATE creates the service if it is not running. The connection callback
			// arrives later, so audioService stays null until then.
			bindService( audioIntent, playServiceConnection, Context.BIND_AUTO_CREATE );
			}

		if ( !cacheBound )
			{
			bindService( new Intent( this, AudioCacheService.class ), cacheServiceConnection, Context.BIND_AUTO_CREATE );
			}

		if ( audioServiceReceiver == null )
			{
			// Filter
			IntentFilter intentFilter = new IntentFilter( "com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );

			// Receiver
			audioServiceReceiver = new AudioServiceReceiver();

			if ( audioServiceReceiver != null )
				{
				broadcastManager.registerReceiver( audioServiceReceiver, intentFilter );
				}
			}

		if ( ringtoneReceiver == null )
			{
			// Filter
			IntentFilter intentFilter = new IntentFilter( "com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );

			// Receiver
			ringtoneReceiver = new SetRingtoneReceiver();

			if ( ringtoneReceiver != null )
				{
				broadcastManager.registerReceiver( ringtoneReceiver, intentFilter );
				}
			}

		if ( playlistReceiver == null )
			{
			// Filter
			IntentFilter intentFilter = new IntentFilter( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );

			// Receiver
			playlistReceiver = new PlaylistManagerReceiver();

			if ( playlistReceiver != null )
				{
				broadcastManager.registerReceiver( playlistReceiver, intentFilter );
				}
			}

		// Before the service connects this disables the bar and shows the no-track state;
		// onServiceConnected calls it again.
		updateSeekBar();
		}

	@Override
	public void onStop()
		{
		super.onStop();

		if ( playlistExpandable && !Audioplayer_1581484383_734acd9eec_PlaylistManager.isSavingOrExpanding( this ) )
			{
			savePlaylist();
			}

		if ( cacheTask != null )
			{
			cacheTask.cancel( true );
			cacheTask = null;
			}

		if ( serviceBound )
			{
			// Unbinding without onServiceDisconnected leaves audioService set; serviceBound and
			// serviceBindRequested are cleared here so the next onStart binds again.
			unbindService( playServiceConnection );

			serviceBound = false;
			serviceBindRequested = false;
			}

		if ( cacheBound )
			{
			unbindService( cacheServiceConnection );
			cacheBound = false;
			}

		if ( audioServiceReceiver != null )
			{
			broadcastManager.unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
			}

		if ( ringtoneReceiver != null )
			{
			broadcastManager.unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
			}

		if ( playlistReceiver != null )
			{
			broadcastManager.unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
			}

		trackTitleView = null;
		seekBar = null;

		hideRefreshItem();
		}

	@Override
	protected void onToolbarSwatchReady( int swatchColor, int textColor )
		{
		if ( swatchColor != -1 )
			{
			this.accentColor = swatchColor;

			// Set the music controls background color

			LinearLayout controlsContainer = (LinearLayout)findViewById( R.id.music_controls );
			if ( controlsContainer != null )
				{
				controlsContainer.setBackgroundColor( accentColor );
				}
			}

		applyThemeColors( textColor );
		}

	@Override
	protected void onUserLeaveHint()
		{
		}

	@Override
	protected void setContentView()
		{
		setContentView( R.layout.audio_main );
		}

	@Override
	public void onItemClick( int position )
		{
		// Validate input
		if ( position < 0 )
			{
			return;
			}

		// Select the AudioItem
		playTrack( position );

		analyticsEventName();
		getActivityTitleForAnalytics();
		}

	@Override
	public void onCreateItemContextMenu( ContextMenu menu, int position )
		{
		if ( playlist != null && playlist.isValidIndex( position ) )
			{
			AudioItem audioItem = playlist.getItem( position );

			if ( audioItem != null )
				{
				menu.setHeaderTitle( audioItem.title );

				menu.add( MENU_GROUP_GETTING_INFO, position, 0, R.string.audio_context_menu_track_info );
				}
			else
				{
				menu.setHeaderTitle( R.string.audio_context_menu_title );
				}

			if ( showRingtoneOption && hasTelephony() )
				{
				menu.add( MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone );
				}

			if ( showNotificationOption )
				{
				menu.add( MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound );
				}

			if ( showAlarmOption )
				{
				menu.add( MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound );
				}

			if ( showShareOption )
				{
				menu.add( MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share );
				}
			}
		}

	/**
	 * Returns "audio_event", derived from the activity type string.
	 */
	private static String analyticsEventName()
		{
		return "Audio".toLowerCase() + "_event";
		}

	private SharedPreferences getModePreferences()
		{
		// A private preferences file shared by every activity that opens this name; it holds the
		// REPEAT_MODE and PLAYLIST_MODE keys.
		return getSharedPreferences( "com.ixlerel.dev6716.app167948.AudioActivity", MODE_PRIVATE );
		}

	/**
	 * The stored preference wins. loadRepeatMode already defaults a missing key to OFF, so the
	 * playlist, service and OFF fallbacks apply only when it returns null.
	 */
	private Playlist.RepeatMode getRepeatMode()
		{
		Playlist.RepeatMode mode = loadRepeatMode();

		if ( mode == null )
			{
			// Default behavior
			if ( playlist != null )
				{
				mode = playlist.repeatMode;
				}
			else if ( audioService != null )
				{
				mode = audioService.getRepeatMode();
				}
			else
				{
				mode = Playlist.RepeatMode.OFF;
				}
			}

		return mode;
		}

	/**
	 * Same order as getRepeatMode: the stored preference first, then the playlist, the service,
	 * and finally SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode()
		{
		Playlist.ShuffleMode mode = loadShuffleMode();

		if ( mode == null )
			{
			// Default behavior
			if ( playlist != null )
				{
				mode = playlist.shuffleMode;
				}
			else if ( audioService != null )
				{
				mode = audioService.getShuffleMode();
				}
			else
				{
				mode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}

		return mode;
		}

	private Playlist.RepeatMode loadRepeatMode()
		{
		Playlist.RepeatMode mode = null;

		SharedPreferences sharedPreferences = getModePreferences();

		if ( sharedPreferences != null )
			{
			String loadedMode = sharedPreferences.getString( "REPEAT_MODE", Playlist.RepeatMode.OFF.name() );
			// valueOf throws IllegalArgumentException if the stored text is not the name of a
			// RepeatMode constant.
			mode = Playlist.RepeatMode.valueOf( loadedMode );
			}

		return mode;
		}

	private Playlist.ShuffleMode loadShuffleMode()
		{
		Playlist.ShuffleMode mode = null;

		SharedPreferences sharedPreferences = getModePreferences();

		if ( sharedPreferences != null )
			{
			String loadedMode = sharedPreferences.getString( "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() );
			// Same as loadRepeatMode: valueOf throws if the stored text does not name a
			// ShuffleMode constant.
			mode = Playlist.ShuffleMode.valueOf( loadedMode );
			}

		return mode;
		}

	/**
	 * Scrolls to the saved first row, or to row 0 when nothing was saved.
	 */
	private void restoreListScroll()
	    {
	    // Restore the scroll position
		SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
		if ( sharedPreferences != null )
			{
			int listIndex = sharedPreferences.getInt( LIST_INDEX, 0 );
			if ( layoutManager != null )
				{
				layoutManager.scrollToPosition( listIndex );
				}
			}
		}

	private void saveListScroll()
	    {
	    // Remember ListView scroll position
		if ( layoutManager != null )
		    {
			// When no row is fully visible, such as with an empty list, NO_POSITION is stored as
			// 0.
			int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if ( scrollPosition == RecyclerView.NO_POSITION )
			    {
				scrollPosition = 0;
			    }

		    // Save the current scroll position
		    SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
		    if ( sharedPreferences != null )
		        {
		        SharedPreferences.Editor editor = sharedPreferences.edit();
		        if ( editor != null )
		            {
		            // From top of view
					editor.putInt( LIST_INDEX, scrollPosition );

					// Playlist state
		            if ( playlist != null )
					    {
			            editor.putString( PLAYER_STATE, playlist.state.name() );
			            editor.putInt( CURRENT_TRACK, playlist.getCurrentIndex() );
					    }

					// commit writes synchronously, so the values are on disk before onPause
					// returns.
					editor.commit();
		            }
			    }
		    }
	    }

	/**
	 * Zeroes the bar and the time label, finding the bar first if onStop cleared it.
	 */
	private void resetSeekBar()
		{
		if ( seekBar == null )
			{
			seekBar = (SeekBar)findViewById( R.id.seekbar );
			}
		if ( seekBar != null )
			{
			seekBar.setProgress( 0 );
			}

		setCurrentTime( "0:00" );
		}

	/**
	 * True only when both the service and the playlist exist and the service's playlist isSameAs
	 * this one; broadcasts, seek-bar updates and prev/next all depend on it.
	 */
	private boolean isPlayingThisPlaylist()
	    {
		return audioService != null &&
		       playlist != null &&
		       playlist.isSameAs( audioService.getPlaylist() );
	    }

	private boolean canWriteSettings()
	    {
		// Before API 23 this permission is granted at install time, so the check passes.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
			return Settings.System.canWrite( this );
			}

		return true;
	    }

	private boolean hasTelephony()
	    {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );

		// A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE, as on a device
		// without a phone radio, returns false and hides the ringtone option.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	    }

	private void startBlink()
		{
		if ( blinker != null )
			{
			blinker.start();
			}
		}

	private static boolean isExternalStorageMounted()
		{
		String state = Environment.getExternalStorageState();

		// A read-only mount does not count, so setAsSound refuses that case as well.
		return Environment.MEDIA_MOUNTED.equals( state );
		}

	private void playTrack( int position )
		{
		// Set playlist position

		if ( playlist != null )
			{
			playlist.setCurrentIndex( position );
			}

		// Get the AudioItem

		AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? adapter.getItem( position ) : null;

		// Start playback if the item and the service are available

		if ( audioItem != null && audioService != null )
			{
			audioService.setPlaylist( playlist );
			audioService.startPosition = 0;
			audioService.setAutoResume( false );

			// Start playback

			Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
			intent.putExtra( "com.ixlerel.dev6716.app167948.extra.TRACK_INDEX", position );

			startService( intent );

			// Cleared so the next title update finds the view again instead of writing to a stale
			// one.
			trackTitleView = null;

			if ( !serviceBound )
				{
				serviceBindRequested = true;
				bindService( intent, playServiceConnection, Context.BIND_AUTO_CREATE );
				}
			else
				{
				updateSeekBar();
				}
			}
		}

	private void expandPlaylist()
		{
		// Gives the manager a playlist that has only the name, source, modes and owner, then asks
		// it to expand from the resource arrays and save the result to PLAYLIST_FILENAME. The
		// spinner stays on until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
		Intent intent = new Intent( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1581484383_734acd9eec_PlaylistManager.class );

		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander( this );
		builder.name = "Audioplayer_1581484383_734acd9eec/playlist_2";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		Audioplayer_1581484383_734acd9eec_PlaylistManager.setCurrentPlaylist( builder.build() );

		intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1581484383_734acd9eec_track_files );
		intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1581484383_734acd9eec_track_titles );
		intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581484383_734acd9eec_track_descriptions );
		intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1581484383_734acd9eec_track_types );
		intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
		intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
		startService( intent );

		showRefreshItem();
		}

	private void refreshList()
		{
		// Creates the adapter on the first call and afterwards only swaps its playlist. A pending
		// autoplay runs only when the service is stopped, or paused on a list that is not isSameAs
		// this one. For example, when it is paused on this same list, nothing starts, but the
		// flags are still cleared.
		if ( recyclerView == null )
			{
			return;
			}

		// Update adapter
		if ( recyclerView.getAdapter() == null )
		    {
			recyclerView.setAdapter( new AudioListAdapter( this, this, this, playlist, R.layout.audio_list_row_audioplayer_1581484383_734acd9eec ) );
		    }
		else
			{
			AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
			if ( adapter != null )
				{
				adapter.setPlaylist( playlist );
				}
			}

		// Restore scroll
		restoreListScroll();

		// Handle pending autoplay
		if ( playlist != null && audioService != null )
			{
			if ( pendingAutoPlayTrack >= 0 )
				{
				boolean playingNewList = playlist.isSameAs( audioService.getPlaylist() );

				if ( audioService.isStopped() || ( audioService.isPaused() && !playingNewList ) )
					{
					playTrack( pendingAutoPlayTrack );
					}

				autoPlayPending = false;
				pendingAutoPlayTrack = -1;
				}
			else if ( autoPlayPending )
				{
				boolean playingNewList = playlist.isSameAs( audioService.getPlaylist() );

				if ( audioService.isStopped() || ( audioService.isPaused() && !playingNewList ) )
					{
					playTrack( 0 );
					}

				autoPlayPending = false;
				}
			}
		}

	private void savePlaylist()
	    {
	    // The shared current playlist is set before the SAVE intent is sent, and the intent
	    // carries only the file name.
	    Intent intent = new Intent( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.action.SAVE", null, this, Audioplayer_1581484383_734acd9eec_PlaylistManager.class );
	    intent.putExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
		Audioplayer_1581484383_734acd9eec_PlaylistManager.setCurrentPlaylist( playlist );
	    startService( intent );
	    }

	private void showRefreshItem()
	    {
		// With the menu item present its action view becomes a spinner; otherwise the request is
		// remembered and onCreateOptionsMenu applies it.
		if ( refreshItem != null )
			{
			android.support.v4.view.MenuItemCompat.setActionView( refreshItem, new android.widget.ProgressBar( this ) );
			startProgressWhenReady = false;
			}
		else
			{
			startProgressWhenReady = true;
			}
	    }

	private void hideRefreshItem()
	    {
		// Also clears the deferred request, so a menu built later shows no spinner.
		if ( refreshItem != null )
			{
			android.support.v4.view.MenuItemCompat.setActionView( refreshItem, null );
			}

		startProgressWhenReady = false;
	    }

	/**
	 * Applies the effective modes, which come from preferences first, to both indicator buttons.
	 */
	private void updateModeIndicators()
		{
		updateShuffleIndicator( getShuffleMode() );
		updateRepeatIndicator( getRepeatMode() );
		}

	/**
	 * Looks the label up only once; later calls reuse the cached view.
	 */
	private void setTotalTime( String time )
		{
		if ( totalTimeView == null )
			{
			totalTimeView = (TextView)findViewById( R.id.time_total );
			}
		if ( totalTimeView != null )
            {
            totalTimeView.setText( time );
            }
		}

	private void setCurrentTime( String time )
		{
		if ( currentTimeView == null )
			{
			currentTimeView = (TextView)findViewById( R.id.time_current );
			}
		if ( currentTimeView != null )
            {
            currentTimeView.setText( time );
            }
		}

	/**
	 * Restores visibility, since the blinker may have stopped on its hidden phase; nothing happens
	 * before the time label has been looked up.
	 */
	private void stopBlink()
	    {
		if ( blinker != null && currentTimeView != null )
			{
			blinker.stop();
			currentTimeView.setVisibility( View.VISIBLE );
			}
	    }

	private void setAsSound( int position, int type )
	    {
	    // Ensure the shared storage is available
	    if ( !isExternalStorageMounted() )
	        {
	        Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, ringtoneTypeName( type ) ), Toast.LENGTH_LONG ).show();

	        return;
	        }

	    if ( playlist == null )
	        {
	        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();

	        return;
	        }

	    AudioItem selectedItem = playlist.isValidIndex( position ) ? playlist.getItem( position ) : null;

	    if ( selectedItem != null )
		    {
			// Don't allow for live streams
		    if ( selectedItem.type.isLiveStream() )
			    {
			    Toast.makeText( this, getString( R.string.unable_to_set_live_stream, ringtoneTypeName( type ) ), Toast.LENGTH_LONG ).show();

			    return;
			    }

		    if ( !hasTelephony() && type == RingtoneManager.TYPE_RINGTONE )
		        {
				Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();

			    return;
		        }

		    // Send the request to the processing service
		    Intent intent = new Intent( this, SetRingtoneService.class );
		    intent.putExtra( "com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_ITEM", selectedItem );
		    intent.putExtra( "com.ixlerel.dev6716.app167948.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
		    intent.putExtra( "com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_TYPE", type );
		    startService( intent );
		    }
		else
			{
			Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
			}
	    }

	/**
	 * Turns a RingtoneManager type into its display name for error toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName( int type )
	    {
		int resId;

		switch ( type )
			{
			case RingtoneManager.TYPE_RINGTONE: resId = R.string.ringtone; break;
			case RingtoneManager.TYPE_NOTIFICATION: resId = R.string.notification_sound; break;
			case RingtoneManager.TYPE_ALARM: resId = R.string.alarm_sound; break;
			default: throw new IllegalArgumentException( "Invalid type: " + type );
			}

	    return getString( resId );
	    }

	private void setTrackTitle( String title )
		{
		// statusText is updated even when the view is missing, so the text can still be saved and
		// restored.
		statusText = title;

		if ( trackTitleView == null )
			{
			trackTitleView = (TextView)findViewById( R.id.track_title );
			}
		if ( trackTitleView != null )
            {
            trackTitleView.setText( title );
            }
		}

	private void updatePlayPauseButtons( boolean playing )
		{
		// Shows pause only while playing this playlist, and play otherwise, so exactly one of the
		// two is visible when both views exist.
		boolean isPlaying = playing && isPlayingThisPlaylist();

		if ( playButton == null )
			{
			playButton = (ImageButton)findViewById( R.id.play );
			}
		if ( playButton != null )
			{
			if ( isPlaying )
				{
				playButton.setVisibility( View.GONE );
				}
			else
				{
				playButton.setVisibility( View.VISIBLE );
				}
			}

		if ( pauseButton == null )
			{
			pauseButton = (ImageButton)findViewById( R.id.pause );
			}
		if ( pauseButton != null )
            {
			if ( isPlaying )
				{
				pauseButton.setVisibility( View.VISIBLE );
				}
			else
				{
				pauseButton.setVisibility( View.GONE );
				}
            }
		}

	private void setShuffleMode( Playlist.ShuffleMode mode, String text )
		{
		// Update playlist state
		if ( playlist != null )
			{
			playlist.shuffleMode = mode;

			if ( mode == Playlist.ShuffleMode.SHUFFLE )
				{
				playlist.shuffle();
				}
			}

		// Update service playlist state
		Playlist svcPlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;

		if ( svcPlaylist != null )
			{
			svcPlaylist.shuffleMode = mode;

			if ( mode == Playlist.ShuffleMode.SHUFFLE )
				{
				// With no local playlist to compare against, the service list is always shuffled.
				boolean shuffle = this.playlist != null ? !svcPlaylist.hasSameOrder( this.playlist ) : true;

				if ( shuffle )
					{
					svcPlaylist.shuffle();
					}
				}
			}

		// Update indicator
		updateShuffleIndicator( mode );

		// Save state
		SharedPreferences preferences = getModePreferences();

		if ( preferences != null )
			{
			SharedPreferences.Editor editor = preferences.edit();

			if ( editor != null )
				{
				editor.putString( "PLAYLIST_MODE", mode.name() );
				// Stored under the same key that loadShuffleMode reads, so getShuffleMode returns
				// this mode from now on.
				editor.commit();
				}
			}

		// Show Toast
		if ( text != null && text.length() > 0 )
			{
			showToast( text );
			}
		}

	private void setRepeatMode( Playlist.RepeatMode mode, String text )
		{
		// Update service state
		if ( audioService != null )
			{
			audioService.setRepeatMode( mode );
			}

		// Update playlist state
		if ( playlist != null )
			{
			playlist.repeatMode = mode;
			}

		// Update indicator
		updateRepeatIndicator( mode );

		// Save state
		SharedPreferences sharedPreferences = getModePreferences();

		if ( sharedPreferences != null )
			{
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if ( editor != null )
				{
				editor.putString( "REPEAT_MODE", mode.name() );
				editor.commit();
				}
			}

		// Show Toast
		if ( text != null && text.length() > 0 )
			{
			showToast( text );
			}
		}

	private void updateShuffleIndicator( Playlist.ShuffleMode mode )
		{
		// SEQUENTIAL uses the dimmed accentColorValue tint, and SHUFFLE uses the full icon color.
		ImageButton imageButton = (ImageButton)findViewById( R.id.indicator_shuffle );

		if ( imageButton != null )
			{
			int color;

			switch ( mode )
				{
				case SEQUENTIAL:
					{
					imageButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp  ) );
					color = accentColorValue;

					break;
					}
				case SHUFFLE:
					{
					color = defaultIconColor;

					break;
					}
				default:
					{
					imageButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp  ) );
					imageButton.setColorFilter( accentColorValue, PorterDuff.Mode.SRC_IN );

					return;
					}
				}

			imageButton.setColorFilter( color, PorterDuff.Mode.SRC_IN );
			}
		}

	private void updateRepeatIndicator( Playlist.RepeatMode mode )
		{
		// OFF shows the dimmed repeat icon; ONE_TRACK shows the repeat-one icon and ALL_TRACKS the
		// repeat icon, both in the full icon color.
		ImageView imageView = (ImageView)findViewById( R.id.indicator_repeat );

		if ( imageView != null )
			{
			int color;

			switch ( mode )
				{
				case OFF:
					{
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp  ) );
					color = accentColorValue;

					break;
					}
				case ONE_TRACK:
					{
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_one_black_24dp ) );
					color = defaultIconColor;

					break;
					}
				case ALL_TRACKS:
					{
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp  ) );
					imageView.setColorFilter( ThemeUtils.getAttrColor( this, R.attr.colorPrimary ) );
					color = defaultIconColor;

					break;
					}
				default:
					{
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp  ) );
					imageView.setColorFilter( accentColorValue, PorterDuff.Mode.SRC_IN );

					return;
					}
				}

			imageView.setColorFilter( color, PorterDuff.Mode.SRC_IN );
			}
		}

	private void updateSeekBar()
		{
		// Looks the bar up again on every call. When the service is playing this playlist, it sets
		// the maximum to the duration, shows the position and total, starts the one-second updater
		// while playing, and attaches the drag listener. Otherwise everything goes back to the
		// no-track state.
		seekBar = (SeekBar)findViewById( R.id.seekbar );

		if ( seekBar != null )
			{
			if ( audioService != null && isPlayingThisPlaylist() )
				{
				seekBar.setEnabled( true );

				if ( audioService.hasTrack() )
					{
					seekBar.setMax( audioService.getDuration() );

					// The service title is used only when the view is not yet cached or the status
					// is unset or R.string.no_track, so a shown error message is not replaced by
					// the track name.
					if ( trackTitleView == null || ( statusText == null || statusText.equals( getString( R.string.no_track ) ) ) )
						{
						setTrackTitle( audioService.getNowPlayingText() );
						}

					int currentPosition = audioService.getCurrentPosition();

					if ( currentPosition != -1 )
						{
						seekBar.setProgress( currentPosition );
						setCurrentTime( TimeFormatter.format( currentPosition ) );
						}
					else
						{
						seekBar.setProgress( 0 );
						setCurrentTime( "0:00" );
						}

					int duration = audioService.getDuration();
					setTotalTime( duration != -1 ? TimeFormatter.format( duration ) : "0:00" );

					if ( audioService.isPlaying() )
						{
						seekBar.postDelayed( progressUpdater, 1000L );
						}
					}
				else
					{
					seekBar.setProgress( 0 );
					}

				seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
					{
					@Override
					public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
						{
						// fromUser separates drags from the updater's setProgress calls, so
						// programmatic updates never seek the service.
						if ( fromUser && Audioplayer_1581484383_734acd9eec.this.audioService != null )
							{
							if ( isPlayingThisPlaylist() )
								{
								Audioplayer_1581484383_734acd9eec.this.audioService.seekTo( progress );
								}

							setCurrentTime( TimeFormatter.format( progress ) );
							}
						}

					@Override
					public void onStartTrackingTouch( SeekBar seekBar )
						{
						}

					@Override
					public void onStopTrackingTouch( SeekBar seekBar )
						{
						}
					} );

				updatePlayPauseButtons( audioService.isPlaying() );
				}
			else
				{
				seekBar.setEnabled( false );
				seekBar.setProgress( 0 );

				updatePlayPauseButtons( false );

				setCurrentTime( "0:00" );
				setTotalTime( "0:00" );
				setTrackTitle( getString( R.string.no_track ) );

				stopBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if ( adapter != null )
				    {
					adapter.notifyDataSetChanged();
				    }
				}
			}
		}

	private boolean isNewHtml( String html )
		{
		// A null string counts as already seen, so no fetch is started for it.
		return html != null && !html.equals( lastBadHtml );
		}

	private void requestWriteSettingsPermission( final int pendingRequest, final int pendingGroup )
		{
		// Records the request and, on OK, opens the system write-settings screen for this package.
		// The answer comes back to onActivityResult under REQUEST_WRITE_SETTINGS, and every other
		// dismissal clears the pending pair.
		pendingRequestCode = pendingRequest;
		pendingPermissionGroup = pendingGroup;

		showConfirmDialog(
				getString( R.string.write_settings_permission_request ),
				new DialogInterface.OnClickListener()
					{
					@Override
					public void onClick( DialogInterface dialog, int which )
						{
						switch ( which )
							{
							case DialogInterface.BUTTON_POSITIVE:
								{
								Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
								intent.setData( Uri.parse( "package:com.ixlerel.dev6716.app167948" ) );
								startActivityForResult( intent, REQUEST_WRITE_SETTINGS );

								break;
								}
							case DialogInterface.BUTTON_NEGATIVE:
								{
								pendingRequestCode = -1;
								pendingPermissionGroup = -1;

								break;
								}
							default:
								{
								pendingRequestCode = -1;
								pendingPermissionGroup = -1;

								break;
								}
							}
						}
					},
				new DialogInterface.OnCancelListener()
					{
					@Override
					public void onCancel( DialogInterface dialog )
						{
						pendingRequestCode = -1;
						pendingPermissionGroup = -1;
						}
					} );
		}

	private void showConfirmDialog( String text, DialogInterface.OnClickListener buttonClickListener, DialogInterface.OnCancelListener cancelListener )
		{
		// The same click listener serves OK and Cancel, and it uses the `which` argument to tell
		// them apart.
		new android.support.v7.app.AlertDialog.Builder( this )
			.setMessage( text )
			.setPositiveButton( android.R.string.ok, buttonClickListener )
			.setNegativeButton( android.R.string.cancel, buttonClickListener )
			.setOnCancelListener( cancelListener )
			.create()
			.show();
		}

	private void showToast( String text )
		{
		// Reuses one Toast, so quick repeated mode changes replace the text instead of queuing
		// several toasts.
		if ( text != null && text.length() > 0 )
			{
			if ( toast == null )
			    {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			    }

			if ( toast != null )
				{
				toast.setText( text );
				toast.show();
				}
			}
		}

	private void applyThemeColors( int textColor )
	    {
		// With -1 the text color comes from the toolbar theme, if it defines one; any other value
		// is used as given. accentColorValue starts as the icon color and becomes the theme's
		// inactive variant when a toolbar theme exists. Buttons and labels get the icon color; the
		// shuffle and repeat indicators get the inactive tint.
		if ( textColor == -1 )
		    {
			int toolbarThemeResId = ThemeUtils.getAttrResourceId( this, R.attr.toolbar_theme );
			if ( toolbarThemeResId != 0 )
			    {
			    textColor = ThemeUtils.getTextColor( ThemeUtils.getThemedContext( this, toolbarThemeResId ) );
				defaultIconColor = textColor;
			    }
		    }
		else
			{
			defaultIconColor = textColor;
			}

		accentColorValue = defaultIconColor;

		int toolbarThemeResId = ThemeUtils.getAttrResourceId( this, R.attr.toolbar_theme );
		if ( toolbarThemeResId != 0 )
			{
			accentColorValue = ThemeUtils.getInactiveColor( ThemeUtils.getThemedContext( this, toolbarThemeResId ), defaultIconColor );
			}

		ImageView play = (ImageView)findViewById( R.id.play );
		if ( play != null )
			{
			play.setColorFilter( defaultIconColor, PorterDuff.Mode.SRC_IN );
			}

		ImageView pause = (ImageView)findViewById( R.id.pause );
		if ( pause != null )
			{
			pause.setColorFilter( defaultIconColor, PorterDuff.Mode.SRC_IN );
			}

		TextView trackTitle = (TextView)findViewById( R.id.track_title );
		if ( trackTitle != null )
			{
			trackTitle.setTextColor( defaultIconColor );
			}

		TextView currentTime = (TextView)findViewById( R.id.time_current );
		if ( currentTime != null )
			{
			currentTime.setTextColor( defaultIconColor );
			}

		ImageView prev = (ImageView)findViewById( R.id.prev );
		if ( prev != null )
			{
			prev.setColorFilter( defaultIconColor, PorterDuff.Mode.SRC_IN );
			}

		ImageView next = (ImageView)findViewById( R.id.next );
		if ( next != null )
			{
			next.setColorFilter( defaultIconColor, PorterDuff.Mode.SRC_IN );
			}

		ImageView shuffle = (ImageView)findViewById( R.id.indicator_shuffle );
		if ( shuffle != null )
			{
			shuffle.setColorFilter( accentColorValue, PorterDuff.Mode.SRC_IN );
			}

		ImageView repeat = (ImageView)findViewById( R.id.indicator_repeat );
		if ( repeat != null )
			{
			repeat.setColorFilter( accentColorValue, PorterDuff.Mode.SRC_IN );
			}

		TextView totalTime = (TextView)findViewById( R.id.time_total );
		if ( totalTime != null )
			{
			totalTime.setTextColor( defaultIconColor );
			}
    	}

	/**
	 * Listens for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService; it takes no
	 * action for either.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
		{
		@Override
		public void onReceive( Context context, Intent intent )
			{
			String action = intent.getAction();

			if ( "com.ixlerel.dev6716.app167948.SetRingtoneService.RINGTONE_SET".equals( action ) )
				{
				}
			else if ( "com.ixlerel.dev6716.app167948.SetRingtoneService.ERROR".equals( action ) )
				{
				}
			}
		}

	public class PlaylistManagerReceiver extends BroadcastReceiver
		{
		/**
		 * LOADED and EXPANDED both adopt the manager's playlist with the stored modes, sync it to
		 * the service, refresh the list and indicators, and replace the service's list if it had
		 * none or was playing the old one. LOADED also saves the list again and updates the seek
		 * bar. NOT_LOADED falls back to expansion, and ERROR hides the spinner for
		 * ERROR_EXPANDING.
		 */
		@Override
		public void onReceive( Context context, Intent intent )
			{
			String action = intent.getAction();

			if ( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
				{
				// Evaluated before the playlist field is replaced, so it compares the service
				// against the list shown before the load.
				boolean playingNewList = audioService != null && (
			        audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs( playlist )
			        );

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist playlist = Audioplayer_1581484383_734acd9eec_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null )
				    {
					Audioplayer_1581484383_734acd9eec.this.playlist = playlist;
					Audioplayer_1581484383_734acd9eec.this.playlist.repeatMode = repeatMode;
					Audioplayer_1581484383_734acd9eec.this.playlist.shuffleMode = shuffleMode;

					syncServicePlaylist( Audioplayer_1581484383_734acd9eec.this.playlist );

					refreshList();

					updateModeIndicators();

					savePlaylist();

					// Handle the case that AudioService is already running
					if ( playingNewList )
						{
						audioService.setPlaylist( Audioplayer_1581484383_734acd9eec.this.playlist );
						audioService.startPosition = 0;
						}

					updateSeekBar();

					// Update UI
					if ( audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused )
						{
						startBlink();
						}
				    }
			    }
			else if ( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
			    {
				// The playlist didn't load, so expand it
				expandPlaylist();
			    }
			else if ( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
			    {
				boolean playingNewList = audioService != null && (
			        audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs( playlist )
			        );

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist playlist = Audioplayer_1581484383_734acd9eec_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null )
				    {
					Audioplayer_1581484383_734acd9eec.this.playlist = playlist;
					Audioplayer_1581484383_734acd9eec.this.playlist.repeatMode = repeatMode;
					Audioplayer_1581484383_734acd9eec.this.playlist.shuffleMode = shuffleMode;

					syncServicePlaylist( Audioplayer_1581484383_734acd9eec.this.playlist );

					refreshList();

					updateModeIndicators();

					// Handle the case that AudioService is already running
					if ( playingNewList )
						{
						audioService.setPlaylist( Audioplayer_1581484383_734acd9eec.this.playlist );
						audioService.startPosition = 0;
						}
					}

				hideRefreshItem();
			    }
			else if ( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
			    {
			    }
			else if ( "com.ixlerel.dev6716.app167948.Audioplayer_1581484383_734acd9eec.PlaylistManager.broadcast.ERROR".equals( action ) )
			    {
				String statusString = intent.getStringExtra( "com.ixlerel.dev6716.app167948.PlaylistManager.extra.STATUS" );

				if ( statusString != null )
				    {
					// valueOf throws IllegalArgumentException if the status extra does not name a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf( statusString );

					switch ( status )
					    {
						case ERROR_EXPANDING:
							{
							hideRefreshItem();

							break;
							}
						default:
						    {
						    break;
						    }
					    }
				    }
			    }
			}
		}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
		{
		@Override
		public void onReceive( Context context, Intent intent )
			{
			}
		}

	public class AudioServiceReceiver extends BroadcastReceiver
		{
		/**
		 * Broadcasts are ignored unless the service is playing this playlist, so another list's
		 * playback does not change this screen. STATE_CHANGED sets the buttons, blinking and title
		 * for each state and then redraws the rows. POSITION_CHANGED moves the bar, and text and
		 * error broadcasts update the title.
		 */
		@Override
		public void onReceive( Context context, Intent intent )
			{
			String action = intent.getAction();

			// Prevent irrelevant broadcasts from affecting the UI
			if ( isPlayingThisPlaylist() )
                {
				if ( "com.ixlerel.dev6716.app167948.broadcast.STATE_CHANGED".equals( action ) )
					{
					String stateName = intent.getStringExtra( "com.ixlerel.dev6716.app167948.extra.STATE" );
					intent.getIntExtra( "com.ixlerel.dev6716.app167948.extra.PLAYER_TYPE", 0 );

					// valueOf throws if the STATE extra is missing or does not name a
					// PlaybackState constant.
					switch ( AudioService.PlaybackState.valueOf( stateName ) )
						{
						case Preparing:
							{
							if ( audioService != null )
								setTrackTitle( audioService.getNowPlayingText() );

							updatePlayPauseButtons( true );

							stopBlink();

							if ( seekBar != null )
								{
								seekBar.setProgress( 0 );
								}
							setCurrentTime( "0:00" );

							break;
							}
						case Stopped:
							{
							resetSeekBar();

							updatePlayPauseButtons( false );

							stopBlink();

							// Blanks the title after a stop unless it already shows the no-track
							// text.
							if ( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
							    {
								setTrackTitle( "" );
							    }

							break;
							}
						case Playing:
							{
							updateSeekBar();

							updatePlayPauseButtons( true );

							stopBlink();

							break;
							}
						case Paused:
							{
							updatePlayPauseButtons( false );

							startBlink();

							break;
							}
						default:
							{
							break;
							}
						}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if ( adapter != null )
					    {
						adapter.notifyDataSetChanged();
					    }
					}
				else if ( "com.ixlerel.dev6716.app167948.broadcast.POSITION_CHANGED".equals( action ) )
					{
					if ( seekBar != null )
						{
						int newProgress = intent.getIntExtra( "com.ixlerel.dev6716.app167948.extra.SEEK_POSITION", 0 );
						seekBar.setProgress( newProgress );
						setCurrentTime( TimeFormatter.format( newProgress ) );
						}
					}
				else if ( "com.ixlerel.dev6716.app167948.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
					{
					String text = intent.getStringExtra( "com.ixlerel.dev6716.app167948.extra.NOW_PLAYING_TEXT" );

					// Correct for bad data
					if ( text == null || text.length() == 0 )
						{
						text = getString( R.string.no_track );
						}
					// Correct for stream being stopped
					else if ( audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && ( statusText != null && !statusText.equals( getString( R.string.no_track ) ) ) )
						{
						text = "";
						}

					setTrackTitle( text );
				    }
				else if ( "com.ixlerel.dev6716.app167948.broadcast.TRACK_CHANGED".equals( action ) )
					{
					}
				else if ( "com.ixlerel.dev6716.app167948.broadcast.ERROR".equals( action ) )
					{
					String errorMessage = intent.getStringExtra( "com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE" );
					if ( errorMessage != null )
						{
						setTrackTitle( errorMessage );
						}
					}
                }
			}
		}

	/**
	 * Synchronizes the cache states of the playlist items with the cache service
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object>
		{
		/**
		 * Set by the cache connection before execute; doInBackground reads the playlist and both
		 * services through it off the main thread.
		 */
		Audioplayer_1581484383_734acd9eec activity;

		@Override
		protected final Object doInBackground( Object ... params )
			{
			boolean shouldUpdate = false;

			if ( activity.playlist != null && activity.audioCacheService != null )
	            {
	            boolean deleteFiles = CachePrefs.isCacheEnabled();
	            boolean playQueued = CachePrefs.isAutoDownloadEnabled();

				if ( activity.audioService != null )
					{
					boolean samePlaylist = activity.playlist.isSameAs( activity.audioService.getPlaylist() );
					AudioItem cachedItem;
					// When the service plays another list, the comparison uses AudioItem.empty();
					// isPlayingItem only matters together with samePlaylist below.
					cachedItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int counter = 0;
					int indexCount = activity.playlist.size();
					while ( counter < indexCount && !isCancelled() )
						{
						AudioItem audioItem = activity.playlist.getItem( counter );

						if ( audioItem != null )
							{
							String uriString = audioItem.uri;
							boolean isPlayingItem = audioItem.isSameAs( cachedItem );

							if ( activity.audioCacheService.hasItem( uriString ) )
								{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem( uriString );

								if ( cacheItem.downloaded )
									{
									if ( !( deleteFiles && activity.cachedFileExists( cacheItem.fileName ) ) )
										{
										activity.audioCacheService.setDownloaded( uriString, false );
										shouldUpdate = true;
										}
									}
								else if ( cacheItem.state == CacheItem.CacheState.DOWNLOADED )
									{
									if ( deleteFiles && activity.cachedFileExists( cacheItem.fileName ) )
										{
										activity.audioCacheService.setDownloaded( uriString, true );
										}
									else
										{
										activity.audioCacheService.setStatus( uriString, CacheItem.CacheState.NONE );
										}

									shouldUpdate = true;
									}

								CacheItem.CacheState itemState = cacheItem.state;

								// QUEUED items start downloading only when auto-download is
								// enabled, and never for live streams or non-downloadable items.
								if ( playQueued && itemState == CacheItem.CacheState.QUEUED )
									{
									if ( audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
										{
										activity.audioCacheService.downloadWithDefaults( audioItem.uri );
										}
									}
								else if ( itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING )
									{
									// A PLAYING or STREAMING mark left on an item the service is
									// not playing becomes STOPPED.
									if ( !( samePlaylist && isPlayingItem ) )
										{
										activity.audioCacheService.setStatus( uriString, CacheItem.CacheState.STOPPED );
										shouldUpdate = true;
										}
									}
								}

							if ( samePlaylist && isPlayingItem )
								{
								if ( activity.audioService.isPlaying() )
									{
									// The playing item is marked STREAMING or PLAYING to match the
									// service, or PAUSED when paused.
									CacheItem.CacheState newState = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;

									activity.audioCacheService.setStatus( uriString, newState );
									shouldUpdate = true;
									}
								else if ( activity.audioService.isPaused() )
									{
									activity.audioCacheService.setStatus( uriString, CacheItem.CacheState.PAUSED );
									shouldUpdate = true;
									}
								}
							}

						++counter;
						}
					}
				else
					{
					// Without a bound AudioService only the download flags are reconciled; play
					// states and queued downloads are left untouched.
					int counter = 0;
					int indexCount = activity.playlist.size();
					while ( counter < indexCount && !isCancelled() )
						{
						AudioItem audioItem = activity.playlist.getItem( counter );

						if ( audioItem != null )
							{
							String uriString = audioItem.uri;

							if ( activity.audioCacheService.hasItem( uriString ) )
								{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem( uriString );

								if ( cacheItem.downloaded )
									{
									if ( !( deleteFiles && activity.cachedFileExists( cacheItem.fileName ) ) )
										{
										activity.audioCacheService.setDownloaded( uriString, false );
										shouldUpdate = true;
										}
									}
								else if ( cacheItem.state == CacheItem.CacheState.DOWNLOADED )
									{
									if ( deleteFiles && activity.cachedFileExists( cacheItem.fileName ) )
										{
										activity.audioCacheService.setDownloaded( uriString, true );
										}
									else
										{
										activity.audioCacheService.setStatus( uriString, CacheItem.CacheState.NONE );
										}

									shouldUpdate = true;
									}
								}
							}

						++counter;
						}
					}
	            }
			else if ( activity.playlist != null )
	            {
	            AudioCacheService audioCacheService = activity.audioCacheService;
	            }

			return shouldUpdate;
			}

		@Override
		protected final void onCancelled()
			{
			}

		/**
		 * Redraws the rows only when some entry changed and the task was not cancelled.
		 */
		@Override
		protected final void onPostExecute( Object result )
			{
			Boolean shouldUpdate = (Boolean)result;

			if ( !isCancelled() && shouldUpdate && activity.recyclerView != null )
				{
				// Update list
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if ( adapter != null )
					{
					adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
