/*
 * Each test starts from setUp, which installs a proxy selector, starts a stream server on a free
 * port, begins a fresh app run and reads the screen's track arrays. The helpers then drive the
 * screen: open, pick, trackInfo and closeDialog interleave the activity's lifecycle with host.idle
 * or host.waitFor, so that service work and broadcasts finish before the assertions. The state
 * they share is host, server, serverPort, managerEvents and the current screen. newProcess
 * replaces host and managerEvents, so a restart starts counting events from empty.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What every screen does, done as a user does it: the screen is opened from the start screen and
 * driven through its rows and context menus, and its services run as Android would run them
 * (ServiceHost), with the sample tracks served by the stream server stand-in. The sample arrays
 * name it at localhost:8765; the test serves it on a free port and routes that address there as a
 * web proxy, so other runs may use 8765 meanwhile. The tests here are the track-info job and the
 * rules of the playlist manager that every screen shares; AudioScreenTest and PlaylistScreenTest
 * add the jobs of their screens. A subclass per screen names the screen; the tracks used are the
 * screen's first asset, web ("url") and live tracks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * The package prefix, with its trailing dot, from which the manager's action, broadcast and
     * extra names are built.
     */
    static final String P = "com.ixlerel.dev6716.app167948.";
    /**
     * The context-menu group id that pick looks for to reach the track-info entry.
     */
    static final int TRACK_INFO = 6;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceHost host;
    protected StreamServer server;
    /** Where requests to the sample tracks' server go. */
    protected volatile int serverPort;
    /**
     * Taken when the test instance is made, before setUp replaces the default, so that tearDown
     * can put the JVM-wide selector back for later tests.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    protected ActivityController<? extends Activity> controller;
    protected Activity screen;
    /** The playlist manager's broadcasts since the app (re)started, by name; an error by its status. */
    protected List<String> managerEvents;
    protected String[] titles;
    /**
     * Indices into titles, found by type in the screen's parallel "_track_types" array; a type the
     * screen lacks gives -1.
     */
    protected int asset, web, live;

    /** The screen's activity class. */
    protected abstract Class<? extends Activity> screenClass();

    /** The artist tag of the screen's first asset track. */
    protected String assetArtist() {
        // Subclasses override these four when their screen's tracks carry other tags or headings.
        return "Sample Artist";
    }

    /** What the year section shows for the screen's first asset track: its year (DATE) tag. */
    protected String assetYear() {
        return "2020";
    }

    /** The heading of the year section. */
    protected int yearHeading() {
        return R.string.track_info_year;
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
        // Only URIs on StreamServer.DEFAULT_PORT go through an HTTP proxy at localhost:serverPort;
        // all other URIs connect directly. serverPort is read on each request, so after serverUp
        // picks a new port, later requests follow it without a new selector.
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
        // newProcess comes after serverUp, and makes the ServiceHost that loads the sample media
        // before any screen opens.
        serverUp();
        newProcess();
        // Resource names are the screen's simple class name plus the suffix, so each subclass
        // reads its own arrays.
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

    /**
     * getIdentifier gives 0 for an unknown name, and getStringArray then throws, so a screen
     * missing an array fails here.
     */
    protected String[] array(String suffix) {
        return app.getResources().getStringArray(app.getResources()
                .getIdentifier(screenClass().getSimpleName() + suffix, "array", app.getPackageName()));
    }

    protected void serverUp() throws Exception {
        // Port 0 makes the system pick a free loopback port. The socket is closed at once so that
        // StreamServer can bind the same port.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            serverPort = socket.getLocalPort();
        }
        server = new StreamServer(serverPort, SampleMedia.WWW, "Live_Radio.ogg");
        server.start();
    }

    /** The app runs anew: no services, static maps or broadcasts of before; files and settings stay. */
    protected void newProcess() {
        // Dropping the singleton forgets every receiver of the earlier run, including old screens
        // and old event lists; getInstance then makes a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "instance", null);
        // Clears the static cache map kept under that file name, which a new process would not
        // have.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        host = new ServiceHost();
        // The receiver holds its own run's list, so it never writes into a list made by a later
        // newProcess.
        List<String> events = managerEvents = new ArrayList<>();
        // For example, ".../PLAYLIST_SAVED" under this prefix is recorded as "PLAYLIST_SAVED".
        String prefix = P + screenClass().getSimpleName() + ".PlaylistManager.broadcast.";
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"})
            filter.addAction(prefix + name);
        // An intent matches a filter only if the filter holds all of its categories, so broadcasts
        // sent with CATEGORY_DEFAULT need this.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getAction().substring(prefix.length());
                // An ERROR is recorded by its status extra, such as "CANCELLED_LOADING", so a test
                // can tell errors apart.
                events.add(name.equals("ERROR") ? intent.getStringExtra(P + "PlaylistManager.extra.STATUS") : name);
            }
        }, filter);
    }

    /** Taps the screen's title on the start screen and opens the screen that starts. */
    protected void open() {
        // setup() runs the start screen through create, start and resume, so its list is filled
        // before it is searched.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ListView list = start.findViewById(android.R.id.list);
        String title = app.getString(app.getResources().getIdentifier(
                screenClass().getSimpleName() + "_activity_title", "string", app.getPackageName()));
        int position = 0;
        // Matches the item's toString against the screen's localized title.
        while (!title.equals(list.getItemAtPosition(position).toString()))
            position++;
        shadowOf(list).performItemClick(position);
        // The screen is built from the intent the click started, so it gets the same extras a real
        // launch would.
        controller = Robolectric.buildActivity(screenClass(), shadowOf(start).getNextStartedActivity()).setup();
        screen = controller.get();
        // Lets the screen's first load or expand, with its broadcasts, finish before the test
        // looks.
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
        // Service work first, then the main clock moves 20 ms so short delayed posts and layout
        // run, then any work those posts started.
        host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        host.idle();
    }

    protected View row(int position) {
        // Rows are the children of the recycler's first child, so a position counts only the rows
        // that were laid out.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(position);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The context menu of a row, as a long press builds it. */
    protected ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // Fills the menu as a long press would, but shows nothing, so entries are picked directly.
        row(position).createContextMenu(menu);
        return menu;
    }

    /** Long-presses the row and picks the entry of the group; leaves what it starts pending. */
    protected void pick(int position, int group) {
        ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getGroupId() == group) {
                // The first entry of the group is taken. Its work is left pending for the caller
                // to idle or wait for.
                screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        fail("Row " + position + " has no entry of group " + group);
    }

    protected AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was made but dismissed since then gives null here.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Asks for a row's track info and returns the info dialog's view once it shows. */
    protected View trackInfo(int position) {
        pick(position, TRACK_INFO);
        // The dialog appears only after the info is fetched, and title_text is present only once
        // its content view is set; after 10 s this fails.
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

    @Test
    public void aSavedListOlderThanADayIsExpandedAgain() {
        open();
        close();
        File saved = app.getFileStreamPath(screenClass().getSimpleName() + "_playlist.json");
        // 25 hours passes any limit of one day. setLastModified returns false if the time could
        // not be set, which would make the test meaningless.
        assertTrue(saved.setLastModified(System.currentTimeMillis() - Duration.ofHours(25).toMillis()));
        newProcess();
        open();
        // The stale list is not loaded: it is expanded again and then saved, with no
        // PLAYLIST_LOADED.
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
    }

    /** A saved list that is not a playlist ends its load as an error; the list is built anew. */
    @Test
    public void aSavedListThatIsNotAPlaylistIsAnErrorAndIsExpandedAgain() throws Exception {
        open();
        close();
        // A lone "{" is not valid JSON, so loading the saved list fails.
        Files.writeString(app.getFileStreamPath(screenClass().getSimpleName() + "_playlist.json").toPath(), "{");
        newProcess();
        List<String> statuses = new ArrayList<>();
        // PLAYLIST_NOT_LOADED is not among the broadcasts newProcess records, so a receiver of its
        // own collects its status.
        IntentFilter filter = new IntentFilter(P + screenClass().getSimpleName() + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            }
        }, filter);
        open();
        assertEquals(List.of("ERROR_LOADING"), statuses);
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
    }

    /** After a CANCEL, the manager reports each job queued behind it cancelled, once. */
    @Test
    @SuppressWarnings("unchecked")
    public void theManagerReportsACancelledExpandOnce() throws Exception {
        // The manager service's class is the screen's class name plus "_PlaylistManager".
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(screenClass().getName() + "_PlaylistManager");
        // Every static setter named like set…Playlist is given a playlist built here, so the
        // queued jobs have one to act on.
        for (Method method : cls.getDeclaredMethods())
            if (method.getName().matches("set\\w*Playlist"))
                method.invoke(null, new Playlist.PlaylistExpander("id", "Title").build());
        String prefix = P + screenClass().getSimpleName() + ".PlaylistManager.action.";
        // Made outside the host, so its start commands are handed over by hand with start ids 1, 2
        // and 3.
        Service manager = Robolectric.buildService(cls).create().get();
        int startId = 0;
        // CANCEL goes first, so EXPAND and LOAD are queued behind it; the file name is one that
        // does not exist.
        for (String action : new String[]{"CANCEL", "EXPAND", "LOAD"})
            manager.onStartCommand(new Intent(prefix + action)
                    .putExtra(P + "PlaylistManager.extra.FILENAME", "missing.json"), 0, ++startId);
        host.waitFor(() -> managerEvents.contains("CANCELLED_LOADING"), 10000);
        // Exactly two events in job order; a repeat of either would make the list longer.
        assertEquals(List.of("CANCELLED_EXPANDING", "CANCELLED_LOADING"), managerEvents);
    }

    /**
     * The progress dialog with nothing to fetch, as after a rotation once the fetch ended. The
     * activity shadow's removeDialog forgets the dialog without the dismiss that Android does.
     */
    @Test
    public void theProgressDialogWithNoPendingItemClosesWithTheErrorToast() {
        open();
        // The progress dialog's id is 3. No fetch is pending, so preparing it removes it and shows
        // the error toast.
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
        assertEquals(assetYear(), text(info, R.id.year_text));
        assertEquals(screen.getString(yearHeading()), text(info, R.id.year_heading));
        closeDialog();
        assertEquals(webArtist(), text(trackInfo(web), R.id.artist_text));
        closeDialog();
        info = trackInfo(live);
        // The live track shows the server's status line and no artist, since a stream has no tags.
        assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void aLiveStreamWhoseServerDoesNotAnswerShowsTheItemAndIsNotAskedAgain() throws Exception {
        open();
        // With the server stopped, the request for the live stream's status fails.
        server.stop();
        View info = trackInfo(live);
        assertEquals(titles[live], text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
        closeDialog();
        // A new server on a new port is reached through the same proxy. The status still stays
        // hidden, so the item's failed status is not fetched again.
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
}
