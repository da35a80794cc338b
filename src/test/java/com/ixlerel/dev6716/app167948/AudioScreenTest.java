/*
 * Abstract base for tests of audio screens, adding playback, mode, sharing, ringtone and download
 * checks to ScreenTest; the rows used, such as asset, web and live, come from ScreenTest. Helpers
 * drive the screen as a user would: clicks and option choices are each followed by idle, and
 * context-menu picks go through pick. play advances the main looper's clock so the AudioService
 * under ServiceHost makes progress. Results are read back through view text, the options menu's
 * checked items, toasts and started intents.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The jobs of an audio screen that plays its tracks (ScreenTest has the ones every screen does):
 * the screen is driven through its rows, buttons, options and context menus, as a user does.
 */
public abstract class AudioScreenTest extends ScreenTest {
    /**
     * Group ids of the context-menu entries; pick and downloadEntries compare against them.
     */
    static final int SHARE = 4, DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13, PLAY_WEB = 14, PLAY = 15,
            PAUSE = 16, STOP = 17, START_OVER = 18, DELETE = 19;

    protected void play(long millis) {
        // Advancing the main looper's clock runs the timed callbacks due in that span, such as
        // playback progress, then host.idle lets services react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.idle();
    }

    protected AudioService audio() {
        return host.service(AudioService.class);
    }

    protected String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected void click(int id) {
        screen.findViewById(id).performClick();
        // Idling after the click lets the service calls and UI updates it starts finish before the
        // test asserts.
        idle();
    }

    /** The download entries (groups 11, 12, 13, 19) of a row's context menu. */
    protected List<Integer> downloadEntries(int position) {
        List<Integer> groups = new ArrayList<>();
        ContextMenuBuilder menu = contextMenu(position);
        // Only the download groups are kept, in menu order, so a test can compare exactly what the
        // row offers in its cache state.
        for (int i = 0; i < menu.size(); i++)
            if (Arrays.asList(DOWNLOAD_AND_PLAY, DOWNLOAD, CANCEL, DELETE).contains(menu.getItem(i).getGroupId()))
                groups.add(menu.getItem(i).getGroupId());
        return groups;
    }

    /** An item of the options menu as it shows. */
    protected MenuItem option(int id) {
        Menu menu = shadowOf(screen).getOptionsMenu();
        // Preparing first makes checked states and visibility match what the user would see now.
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    protected void choose(int id) {
        screen.onOptionsItemSelected(option(id));
        idle();
    }

    protected File cacheDirectory() {
        // The audio_cache folder inside the app's cache directory, where downloads are expected to
        // land.
        return new File(app.getCacheDir(), "audio_cache");
    }

    @Test
    public void listsItsTracksThroughItsManagerAndLoadsThemOnTheNextStart() {
        open();
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(row(i), R.id.row_title));
        // A first open expands the playlist and saves it, without loading one.
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerEvents);
        row(1).performClick();
        idle();
        // After a restart the saved list is loaded instead of expanded, and the tapped row stays
        // activated.
        restartApp();
        assertEquals("PLAYLIST_LOADED", managerEvents.get(0));
        assertFalse(managerEvents.contains("PLAYLIST_EXPANDED"));
        assertEquals(titles[titles.length - 1], text(row(titles.length - 1), R.id.row_title));
        assertTrue(row(1).isActivated());
    }

    @Test
    public void aTapPlaysAndTheControlsPauseResumeSkipAndStop() {
        open();
        AudioService audio = audio();
        row(asset).performClick();
        idle();
        assertTrue(audio.isPlaying());
        assertEquals(titles[asset], text(R.id.track_title));
        // The play button is hidden while playing and shown again once paused.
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
        // After 1000 ms of play the current time reads 0:01.
        assertEquals("0:01", text(R.id.time_current));
        SeekBar bar = screen.findViewById(R.id.seekbar);
        assertEquals(duration, bar.getMax());
        // fromUser is true, as for a drag; 300 ms formats as 0:00.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300, true);
        host.idle();
        assertEquals(300, audio().getCurrentPosition());
        assertEquals("0:00", text(R.id.time_current));
        click(R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        List<Integer> shown = new ArrayList<>();
        // While paused, the current time toggles visibility on each 500 ms step, starting hidden.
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
        // The extra 10 ms pushes past the end so the completion callback fires.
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
        // One tap turns on repeat of the current track, so the same track plays again.
        click(R.id.indicator_repeat);
        finishTrack();
        assertEquals(titles[1], text(R.id.track_title));
        assertTrue(audio().isPlaying());
        // A second tap repeats all, so the last track wraps to the first.
        click(R.id.indicator_repeat);
        row(last).performClick();
        idle();
        finishTrack();
        assertEquals(titles[0], text(R.id.track_title));
        // A third tap turns repeat off, so the last track ends in stop.
        click(R.id.indicator_repeat);
        row(last).performClick();
        idle();
        finishTrack();
        assertTrue(audio().isStopped());
        click(R.id.indicator_shuffle);
        row(0).performClick();
        idle();
        finishTrack();
        // With shuffle on, the next track is whatever row 1 now shows, which is the playlist's
        // item 1.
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
            // Each tap steps single, all, off, each confirmed by a toast and the matching checked
            // option.
            click(R.id.indicator_repeat);
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(option(repeatItems[i]).isChecked());
        }
        choose(R.id.repeat_mode_all);
        choose(R.id.shuffle_mode_off);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        // Both modes must come back after a restart, in the menu and in the service.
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
        // The now-playing text holds just the title.
        assertEquals(screen.getString(R.string.listening_to, titles[asset]), sent.getStringExtra(Intent.EXTRA_TEXT));
        pick(web, SHARE);
        sent = shadowOf(screen).getNextStartedActivity();
        // For the web row the shared text adds the track's URL after its title.
        assertEquals(screen.getString(R.string.listening_to, titles[web] + " " + array("_track_files")[web]),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsTheListAgainWithASpinner() {
        open();
        managerEvents.clear();
        // Selecting without idle catches the spinner action view before the expansion finishes.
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
        // +land adds landscape to the current qualifiers before the activity is recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        screen = controller.get();
        idle();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The first fully visible row must be the one scrolled to before recreation.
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
     * A rotation while an asset's tags are read: Android makes the progress dialog anew on the new
     * screen before its list is back from the manager, and the dialog closes.
     */
    @Test
    public void aRotationWhileAnAssetsTagsAreReadClosesTheProgressDialog() {
        open();
        pick(asset, TRACK_INFO);
        controller.recreate();
        screen = controller.get();
        // Shown before idle, so the dialog exists before the list is back from the manager.
        screen.showDialog(3);
        host.waitFor(() -> shadowOf(screen).getDialogById(3) == null, 10000);
    }

    /** What the user allows on the system screen for changing system settings. */
    private void writeSettings(int mode) {
        // Sets the app-op result that the write-settings check reads for this app.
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
        // With the permission refused, the screen first explains why it needs it.
        assertEquals(screen.getString(R.string.write_settings_permission_request),
                shadowOf(shownDialog()).getMessage());
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.intent.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Stands in for returning from the settings screen after the user allowed the change.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest storage = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PERMISSION_GRANTED, so the pending ringtone change proceeds.
        screen.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{0});
        idle();
        pick(asset, 2);
        idle();
        pick(asset, 3);
        idle();
        for (int type : types)
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        // A live stream has no file to use as a sound, so entry 3 is refused with a toast naming
        // the alarm sound.
        pick(live, 3);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadMarksTheRowSurvivesARestartAndIsDeleted() throws Exception {
        open();
        assertEquals(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD), downloadEntries(web));
        pick(web, DOWNLOAD);
        // While queued or downloading, the row offers only Cancel.
        assertEquals(List.of(CANCEL), downloadEntries(web));
        idle();
        // Once finished, only Delete is offered.
        assertEquals(List.of(DELETE), downloadEntries(web));
        File[] files = cacheDirectory().listFiles();
        assertEquals(1, files.length);
        // The single cached file must have the served file's size.
        assertEquals(Files.readAllBytes(new File(SampleMedia.WWW, "web_tone.ogg").toPath()).length, files[0].length());
        restartApp();
        assertEquals(List.of(DELETE), downloadEntries(web));
        pick(web, DELETE);
        host.waitFor(() -> !files[0].exists() && downloadEntries(web).equals(List.of(DOWNLOAD_AND_PLAY, DOWNLOAD)), 10000);
    }

    /** Shows the screen again, which binds the cache service and syncs the rows with the cache. */
    private void showAgain(List<Integer> entries) {
        // Stopping and then restarting the screen runs its start path again, which rebinds the
        // cache service.
        controller.pause().stop();
        idle();
        controller.restart().resume();
        host.waitFor(() -> downloadEntries(web).equals(entries), 10000);
    }

    @Test
    public void theCacheSyncResumesAQueuedDownloadAndForgetsAMissingFile() {
        open();
        // A queued status with no download behind it; showing the screen again must resume and
        // finish it.
        host.service(AudioCacheService.class).setStatus(array("_track_files")[web], CacheItem.CacheState.QUEUED);
        assertEquals(List.of(CANCEL), downloadEntries(web));
        showAgain(List.of(DELETE));
        // Removing the files behind the cache's back; the next sync must forget the item.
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
        // It plays the local copy rather than streaming.
        assertFalse(audio().isStreaming());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        open();
        CountDownLatch requested = new CountDownLatch(1), over = new CountDownLatch(1);
        // A loopback socket with a backlog of 50, accepting a single client.
        ServerSocket stalling = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // serverPort now points at the stalling socket, so the download started by the pick
        // connects there.
        serverPort = stalling.getLocalPort();
        // A web server that sends the first bytes of the file, then nothing until the test ends.
        new Thread(() -> {
            // try-with-resources on the existing socket closes it when the thread ends.
            try (stalling; Socket client = stalling.accept()) {
                // Content-Length promises 100000 bytes but only four are sent, so the download
                // blocks mid-transfer.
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
        // Releasing the thread closes the connection, letting the cancelled download finish its
        // cleanup.
        over.countDown();
        // After cleanup no partial or final file remains.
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
        // Start over moves the position back under 100 ms.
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
        // PLAY_WEB plays the row by streaming rather than from a cached file.
        assertTrue(audio.isStreaming());
    }
}
