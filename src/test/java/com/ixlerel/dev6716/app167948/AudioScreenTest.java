package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The jobs of an audio screen, done as a user does them: the screen is opened from the start
 * screen, driven through its rows, buttons, options and context menus, and its services run as
 * Android would run them (ServiceHost), with the sample tracks served by the stream server
 * stand-in. The sample arrays name it at localhost:8765; the test serves it on a free port and
 * routes that address there as a web proxy, so other runs may use 8765 meanwhile. A subclass per
 * screen names the screen; the tracks used are the screen's first asset, web ("url") and live
 * tracks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AudioScreenTest {
    static final String P = "com.ixlerel.dev6716.app167948.";
    static final int TRACK_INFO = 6, SHARE = 4, DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13,
            PLAY_WEB = 14, PLAY = 15, PAUSE = 16, STOP = 17, START_OVER = 18, DELETE = 19;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceHost host;
    protected StreamServer server;
    /** Where requests to the sample tracks' server go. */
    protected volatile int serverPort;
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    protected ActivityController<? extends Activity> controller;
    protected Activity screen;
    /** The playlist manager's broadcasts since the app (re)started, by name; an error by its status. */
    protected List<String> managerEvents;
    protected String[] titles;
    protected int asset, web, live;

    /** The screen's activity class. */
    protected abstract Class<? extends Activity> screenClass();

    /** The artist tag of the screen's first asset track. */
    protected String assetArtist() {
        return "Sample Artist";
    }

    /** The artist tag of the screen's web track. */
    protected String webArtist() {
        return "Web Artist";
    }

    @Before
    public void setUp() throws Exception {
        // Android points java.io.tmpdir at the app's cache directory; the device has storage.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.getPort() != StreamServer.DEFAULT_PORT ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", serverPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        serverUp();
        newProcess();
        titles = array("_track_titles");
        List<String> types = Arrays.asList(array("_track_types"));
        asset = types.indexOf("asset");
        web = types.indexOf("url");
        live = types.indexOf("live");
    }

    @After
    public void tearDown() {
        // The work the test set going (a load on restart, a save) ends here; a broadcast it sent
        // later would reach the old screen during the next test's set-up, and fail there.
        host.idle();
        server.stop();
        ProxySelector.setDefault(systemProxies);
    }

    private String[] array(String suffix) {
        return app.getResources().getStringArray(app.getResources()
                .getIdentifier(screenClass().getSimpleName() + suffix, "array", app.getPackageName()));
    }

    protected void serverUp() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            serverPort = socket.getLocalPort();
        }
        server = new StreamServer(serverPort, SampleMedia.WWW, "Live_Radio.ogg");
        server.start();
    }

    /** The app runs anew: no services, static maps or broadcasts of before; files and settings stay. */
    protected void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "instance", null);
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        host = new ServiceHost();
        List<String> events = managerEvents = new ArrayList<>();
        String prefix = P + screenClass().getSimpleName() + ".PlaylistManager.broadcast.";
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"})
            filter.addAction(prefix + name);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getAction().substring(prefix.length());
                events.add(name.equals("ERROR") ? intent.getStringExtra(P + "PlaylistManager.extra.STATUS") : name);
            }
        }, filter);
    }

    /** Taps the screen's title on the start screen and opens the screen that starts. */
    protected void open() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ListView list = start.findViewById(android.R.id.list);
        String title = app.getString(app.getResources().getIdentifier(
                screenClass().getSimpleName() + "_activity_title", "string", app.getPackageName()));
        int position = 0;
        while (!title.equals(list.getItemAtPosition(position).toString()))
            position++;
        shadowOf(list).performItemClick(position);
        controller = Robolectric.buildActivity(screenClass(), shadowOf(start).getNextStartedActivity()).setup();
        screen = controller.get();
        idle();
    }

    /** Closes the screen, then ends the app. */
    protected void close() {
        controller.pause().stop().destroy();
        idle();
    }

    /** Closes the screen, ends the app and opens the screen again in a new run of the app. */
    protected void restartApp() {
        close();
        newProcess();
        open();
    }

    /** Lets everything due run, also the layout of the views. */
    protected void idle() {
        host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        host.idle();
    }

    protected void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.idle();
    }

    protected AudioService audio() {
        return host.service(AudioService.class);
    }

    protected View row(int position) {
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(position);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The context menu of a row, as a long press builds it. */
    protected ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        return menu;
    }

    /** The download entries (groups 11, 12, 13, 19) of a row's context menu. */
    protected List<Integer> downloadEntries(int position) {
        List<Integer> groups = new ArrayList<>();
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++)
            if (Arrays.asList(DOWNLOAD_AND_PLAY, DOWNLOAD, CANCEL, DELETE).contains(menu.getItem(i).getGroupId()))
                groups.add(menu.getItem(i).getGroupId());
        return groups;
    }

    /** Long-presses the row and picks the entry of the group; leaves what it starts pending. */
    protected void pick(int position, int group) {
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        fail("Row " + position + " has no entry of group " + group);
    }

    /** An item of the options menu as it shows. */
    protected MenuItem option(int id) {
        Menu menu = shadowOf(screen).getOptionsMenu();
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    protected void choose(int id) {
        screen.onOptionsItemSelected(option(id));
        idle();
    }

    protected AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Asks for a row's track info and returns the info dialog's view once it shows. */
    protected View trackInfo(int position) {
        pick(position, TRACK_INFO);
        host.waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.title_text) != null, 10000);
        return shownDialog().getWindow().getDecorView();
    }

    /**
     * Taps the dialog's OK. Android prepares a screen's dialog each time the screen shows it;
     * Robolectric prepares it only when it makes it, so it is made anew for the next time.
     */
    protected void closeDialog() {
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ReflectionHelpers.<Map<?, ?>>getField(shadowOf(screen), "dialogForId").clear();
    }

    protected File cacheDirectory() {
        return new File(app.getCacheDir(), "audio_cache");
    }

    @Test
    public void listsItsTracksThroughItsManagerAndLoadsThemOnTheNextStart() {
        open();
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(row(i), R.id.row_title));
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
        row(1).performClick();
        idle();
        restartApp();
        assertEquals("PLAYLIST_LOADED", managerEvents.get(0));
        assertFalse(managerEvents.contains("PLAYLIST_EXPANDED"));
        assertEquals(titles[titles.length - 1], text(row(titles.length - 1), R.id.row_title));
        assertTrue(row(1).isActivated());
    }

    @Test
    public void aSavedListOlderThanADayIsExpandedAgain() {
        open();
        close();
        File saved = app.getFileStreamPath(screenClass().getSimpleName() + "_playlist.json");
        assertTrue(saved.setLastModified(System.currentTimeMillis() - Duration.ofHours(25).toMillis()));
        newProcess();
        open();
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
    }

    /** After a CANCEL, the manager reports each job queued behind it cancelled, once. */
    @Test
    @SuppressWarnings("unchecked")
    public void theManagerReportsACancelledExpandOnce() throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(screenClass().getName() + "_PlaylistManager");
        for (Method method : cls.getDeclaredMethods())
            if (method.getName().matches("set\\w*Playlist"))
                method.invoke(null, new Playlist.PlaylistExpander("id", "Title").build());
        String prefix = P + screenClass().getSimpleName() + ".PlaylistManager.action.";
        Service manager = Robolectric.buildService(cls).create().get();
        int startId = 0;
        for (String action : new String[]{"CANCEL", "EXPAND", "LOAD"})
            manager.onStartCommand(new Intent(prefix + action)
                    .putExtra(P + "PlaylistManager.extra.FILENAME", "missing.json"), 0, ++startId);
        host.waitFor(() -> managerEvents.contains("CANCELLED_LOADING"), 10000);
        assertEquals(List.of("CANCELLED_EXPANDING", "CANCELLED_LOADING"), managerEvents);
    }

    @Test
    public void aTapPlaysAndTheControlsPauseResumeSkipAndStop() {
        open();
        AudioService audio = audio();
        row(asset).performClick();
        idle();
        assertTrue(audio.isPlaying());
        assertEquals(titles[asset], text(R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.pause);
        assertTrue(audio.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(audio.isPlaying());
        click(R.id.next);
        assertEquals(titles[asset + 1], text(R.id.track_title));
        click(R.id.prev);
        assertEquals(titles[asset], text(R.id.track_title));
        assertTrue(audio.isPlaying());
        choose(R.id.stop);
        assertTrue(audio.isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void seekingMovesThePlayerAndTheTimesAndAPausedTimeBlinks() {
        open();
        row(asset).performClick();
        idle();
        int duration = audio().getDuration();
        assertEquals(TimeFormatter.format(duration), text(R.id.time_total));
        play(1000);
        assertEquals("0:01", text(R.id.time_current));
        SeekBar bar = screen.findViewById(R.id.seekbar);
        assertEquals(duration, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300, true);
        host.idle();
        assertEquals(300, audio().getCurrentPosition());
        assertEquals("0:00", text(R.id.time_current));
        click(R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            play(500);
            shown.add(time.getVisibility());
        }
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), shown);
        click(R.id.play);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    /** Plays the current track to its end. */
    private void finishTrack() {
        play(audio().getDuration() - audio().getCurrentPosition() + 10);
    }

    @Test
    public void theNextTrackFollowsAsRepeatAndShuffleSay() {
        // The live stream of the stand-in ends after a second here, so the list has an end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(array("_track_files")[live]),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        open();
        int last = titles.length - 1;
        row(0).performClick();
        idle();
        finishTrack();
        assertEquals(titles[1], text(R.id.track_title));
        click(R.id.indicator_repeat);
        finishTrack();
        assertEquals(titles[1], text(R.id.track_title));
        assertTrue(audio().isPlaying());
        click(R.id.indicator_repeat);
        row(last).performClick();
        idle();
        finishTrack();
        assertEquals(titles[0], text(R.id.track_title));
        click(R.id.indicator_repeat);
        row(last).performClick();
        idle();
        finishTrack();
        assertTrue(audio().isStopped());
        click(R.id.indicator_shuffle);
        row(0).performClick();
        idle();
        finishTrack();
        assertEquals(text(row(1), R.id.row_title), text(R.id.track_title));
        assertEquals(audio().getPlaylist().getItem(1), audio().getCurrentItem());
    }

    @Test
    public void shuffleAndRepeatButtonsAndMenusChangeAndKeepTheModes() {
        open();
        click(R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertTrue(option(R.id.shuffle_mode_on).isChecked());
        int[] repeatItems = {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off};
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat);
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(option(repeatItems[i]).isChecked());
        }
        choose(R.id.repeat_mode_all);
        choose(R.id.shuffle_mode_off);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        restartApp();
        assertTrue(option(R.id.repeat_mode_all).isChecked());
        assertTrue(option(R.id.shuffle_mode_off).isChecked());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio().getShuffleMode());
    }

    @Test
    public void shareSendsTheNowPlayingTextAndARowsListeningToText() {
        open();
        row(asset).performClick();
        idle();
        choose(R.id.share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(screen.getString(R.string.listening_to, titles[asset]), sent.getStringExtra(Intent.EXTRA_TEXT));
        pick(web, SHARE);
        sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, titles[web] + " " + array("_track_files")[web]),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsTheListAgainWithASpinner() {
        open();
        managerEvents.clear();
        screen.onOptionsItemSelected(option(R.id.refresh));
        assertNotNull(option(R.id.refresh).getActionView());
        idle();
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
        assertNull(option(R.id.refresh).getActionView());
        assertEquals(titles[0], text(row(0), R.id.row_title));
    }

    @Test
    @Config(qualifiers = "w300dp-h360dp")
    public void rotationKeepsTheListPositionAndModes() {
        open();
        click(R.id.indicator_repeat);
        screen.findViewById(R.id.recycler).scrollTo(0, row(1).getTop());
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        screen = controller.get();
        idle();
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        assertTrue(option(R.id.repeat_mode_single).isChecked());
    }

    /**
     * Android shows the info dialog again on the new screen after a rotation; Robolectric's
     * activity shadow keeps no managed dialogs, so the test does that part, and the new screen
     * fills the dialog from the state it saved.
     */
    @Test
    public void rotationKeepsTheTrackInfoDialog() {
        open();
        String artist = text(trackInfo(asset), R.id.artist_text);
        controller.recreate();
        screen = controller.get();
        idle();
        screen.showDialog(2);
        assertEquals(artist, text(shownDialog().getWindow().getDecorView(), R.id.artist_text));
    }

    /**
     * The progress dialog with nothing to fetch, as after a rotation once the fetch ended. The
     * activity shadow's removeDialog forgets the dialog without the dismiss that Android does.
     */
    @Test
    public void theProgressDialogWithNoPendingItemClosesWithTheErrorToast() {
        open();
        screen.showDialog(3);
        idle();
        assertNull(shadowOf(screen).getDialogById(3));
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetAndAWebFileAndTheServerStatusOfTheLiveStream() {
        open();
        View info = trackInfo(asset);
        assertEquals(titles[asset], text(info, R.id.title_text));
        assertEquals(assetArtist(), text(info, R.id.artist_text));
        assertEquals(View.VISIBLE, info.findViewById(R.id.year_heading).getVisibility());
        closeDialog();
        assertEquals(webArtist(), text(trackInfo(web), R.id.artist_text));
        closeDialog();
        info = trackInfo(live);
        assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void aLiveStreamWhoseServerDoesNotAnswerShowsTheItemAndIsNotAskedAgain() throws Exception {
        open();
        server.stop();
        View info = trackInfo(live);
        assertEquals(titles[live], text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
        closeDialog();
        serverUp();
        info = trackInfo(live);
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    /**
     * For the screens whose track info of an asset that cannot be opened shows the item: its title
     * and description, and no tags.
     */
    protected void checkAnAssetThatCannotBeOpenedShowsTheItemOnly() {
        open();
        ((AudioListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(asset).uri = "missing.ogg";
        View info = trackInfo(asset);
        assertEquals(titles[asset], text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
    }

    /** What the user allows on the system screen for changing system settings. */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void anAssetBecomesRingtoneNotificationAndAlarmSoundAndALiveStreamIsRefused() {
        open();
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int type : types)
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        // The first time, the user allows the app to change system settings, then to use storage.
        writeSettings(AppOpsManager.MODE_IGNORED);
        pick(asset, 1);
        assertEquals(screen.getString(R.string.write_settings_permission_request),
                shadowOf(shownDialog()).getMessage());
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.intent.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest storage = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{0});
        idle();
        pick(asset, 2);
        idle();
        pick(asset, 3);
        idle();
        for (int type : types)
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        pick(live, 3);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadMarksTheRowSurvivesARestartAndIsDeleted() throws Exception {
        open();
        assertEquals(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD), downloadEntries(web));
        pick(web, DOWNLOAD);
        assertEquals(List.of(CANCEL), downloadEntries(web));
        idle();
        assertEquals(List.of(DELETE), downloadEntries(web));
        File[] files = cacheDirectory().listFiles();
        assertEquals(1, files.length);
        assertEquals(Files.readAllBytes(new File(SampleMedia.WWW, "web_tone.ogg").toPath()).length, files[0].length());
        restartApp();
        assertEquals(List.of(DELETE), downloadEntries(web));
        pick(web, DELETE);
        host.waitFor(() -> !files[0].exists() && downloadEntries(web).equals(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD)), 10000);
    }

    /** Shows the screen again, which binds the cache service and syncs the rows with the cache. */
    private void showAgain(List<Integer> entries) {
        controller.pause().stop();
        idle();
        controller.restart().resume();
        host.waitFor(() -> downloadEntries(web).equals(entries), 10000);
    }

    @Test
    public void theCacheSyncResumesAQueuedDownloadAndForgetsAMissingFile() {
        open();
        host.service(AudioCacheService.class).setStatus(array("_track_files")[web], CacheItem.CacheState.QUEUED);
        assertEquals(List.of(CANCEL), downloadEntries(web));
        showAgain(List.of(DELETE));
        for (File file : cacheDirectory().listFiles())
            assertTrue(file.delete());
        showAgain(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD));
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFileWhenItArrives() {
        open();
        pick(web, DOWNLOAD_AND_PLAY);
        idle();
        assertTrue(audio().isPlaying());
        assertEquals(titles[web], audio().getCurrentItem().title);
        assertFalse(audio().isStreaming());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        open();
        CountDownLatch requested = new CountDownLatch(1), over = new CountDownLatch(1);
        ServerSocket stalling = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        serverPort = stalling.getLocalPort();
        // A web server that sends the first bytes of the file, then nothing until the test ends.
        new Thread(() -> {
            try (stalling; Socket client = stalling.accept()) {
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: audio/ogg\r\n"
                        + "Content-Length: 100000\r\n\r\nOggS").getBytes(StandardCharsets.US_ASCII));
                requested.countDown();
                over.await();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        pick(web, DOWNLOAD);
        host.waitFor(() -> requested.getCount() == 0, 10000);
        assertEquals(List.of(CANCEL), downloadEntries(web));
        pick(web, CANCEL);
        host.waitFor(() -> downloadEntries(web).equals(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD)), 10000);
        over.countDown();
        host.waitFor(() -> cacheDirectory().list().length == 0, 10000);
    }

    @Test
    public void playPauseStopAndStartOverActOnTheRow() {
        open();
        AudioService audio = audio();
        pick(asset, PLAY);
        idle();
        assertTrue(audio.isPlaying());
        assertEquals(titles[asset], audio.getCurrentItem().title);
        play(500);
        assertTrue(audio.getCurrentPosition() > 0);
        pick(asset, START_OVER);
        host.idle();
        assertTrue(audio.getCurrentPosition() < 100);
        pick(asset, PAUSE);
        idle();
        assertTrue(audio.isPaused());
        pick(asset, PLAY);
        idle();
        assertTrue(audio.isPlaying());
        pick(asset, STOP);
        idle();
        assertTrue(audio.isStopped());
        pick(web, PLAY_WEB);
        idle();
        assertTrue(audio.isPlaying());
        assertTrue(audio.isStreaming());
    }
}
