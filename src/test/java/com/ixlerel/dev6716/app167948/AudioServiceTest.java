/*
 * Drives AudioService directly through onStartCommand and its setters under Robolectric, and
 * checks both its state and the local broadcasts it sends. Every media source is reported as 1000
 * ms long. setUp registers one receiver that turns each broadcast into a short string in events.
 * send clears that list, starts a command and runs the main looper so the posted broadcasts arrive
 * before the list is read, and finishTrack moves the clock past the fake duration so the player
 * completes a track. The cache map is kept statically, so the download test removes it again when
 * it ends.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The service's actions, broadcasts and extras all carry this prefix; the receiver strips it,
     * plus "broadcast.", to get the bare action name.
     */
    private static final String P = "com.ixlerel.dev6716.app167948.";
    /**
     * The playlist name the download test passes as PLAYLIST_ID; only a list built with this name
     * counts as the one asked for.
     */
    private static final String ID = "Audioplayer_1581484383_42d753fe51/playlist_0";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in delivery order; send returns this same list object, so its
     * contents change on the next send or clear.
     */
    private final List<String> events = new ArrayList<>();
    private AudioService service;

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration and no preparation delay; getDuration
        // returns this value, and finishTrack's 1100 ms outlasts it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + name);
        }
        // An IntentFilter with no categories rejects intents that carry one, so adding the default
        // category lets broadcasts that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, a state broadcast whose STATE extra is Playing becomes
                // "STATE_CHANGED Playing"; any present extras are appended in the array's order,
                // each after a space.
                String action = intent.getAction().substring(P.length() + "broadcast.".length());
                for (String extra : new String[]{"STATE", "NOW_PLAYING_TEXT", "SEEK_POSITION", "ERROR_MESSAGE"}) {
                    if (intent.hasExtra(P + "extra." + extra)) {
                        action += " " + intent.getExtras().get(P + "extra." + extra);
                    }
                }
                events.add(action);
            }
        }, filter);
        Intent bind = new Intent(P + "audio.action.START");
        AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
        // The tests use the instance held by the binder's serviceRef, the one the service hands to
        // bound clients.
        service = (AudioService) ((ServiceBinder) created.onBind(bind)).serviceRef.get();
    }

    /** The screen's list: two assets, a web track and a live stream. */
    private Playlist playlist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        expander.name = ID;
        return expander.fromResources(app, R.array.Audioplayer_1581484383_42d753fe51_track_files,
                R.array.Audioplayer_1581484383_42d753fe51_track_titles,
                R.array.Audioplayer_1581484383_42d753fe51_track_descriptions,
                R.array.Audioplayer_1581484383_42d753fe51_track_types).build();
    }

    private List<String> send(String action, int index) {
        events.clear();
        service.onStartCommand(new Intent(action).putExtra(P + "extra.TRACK_INDEX", index), 0, 1);
        // LocalBroadcastManager delivers on the main looper, so without idling the returned list
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    /** Plays to the end of the current track. */
    private void finishTrack() {
        // 1100 ms is past the 1000 ms duration set in setUp, so each call completes the current
        // track and lets the service's end-of-track handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void transportActionsChangeStateAndBroadcast() {
        service.setPlaylist(playlist());
        // The track change and its text come before Preparing, and Playing is sent only after the
        // fake player has prepared.
        assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Morning Tone", "STATE_CHANGED Preparing",
                "STATE_CHANGED Playing"), send(service.getPlayAction(), 0));
        assertEquals(1000, service.getDuration());
        assertEquals(List.of("STATE_CHANGED Paused"), send(service.getPauseAction(), 0));
        // Play on the paused track resumes it.
        assertEquals(List.of("STATE_CHANGED Playing"), send(service.getPlayAction(), -1));
        // Element 0 is the TRACK_CHANGED event, so the text sits at index 1; next moves from
        // Morning Tone to Evening Tone whatever the index extra says.
        assertEquals("NOW_PLAYING_TEXT_CHANGED Evening Tone", send(service.getNextAction(), 0).get(1));
        assertEquals("NOW_PLAYING_TEXT_CHANGED Morning Tone", send(service.getPreviousAction(), 0).get(1));
        assertSame(service.getPlaylist().getItem(0), service.getCurrentItem());
        events.clear();
        // seekTo is called directly rather than through a command, so events has to be cleared by
        // hand first.
        service.seekTo(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("POSITION_CHANGED 400"), events);
        assertEquals(List.of("STATE_CHANGED Stopped"), send(service.getStopAction(), 0));
        // After stop the service reports -1 as its position.
        assertEquals(-1, service.getCurrentPosition());
        // A track that cannot be opened stops with an error.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8765/"), new IOException("refused"));
        // The registered IOException makes opening track 3 fail, so after the track change and
        // text events, which subList(2, 4) skips, the service stops and names the track in its
        // error.
        assertEquals(List.of("STATE_CHANGED Stopped", "ERROR Unable to play Live Radio"),
                send(service.getPlayAction(), 3).subList(2, 4));
    }

    @Test
    public void endOfTrackFollowsRepeatAndShuffle() {
        Playlist list = playlist();
        service.setPlaylist(list);
        send(service.getPlayAction(), 2);
        // Indexes 2 and 3 are the last two tracks, so two completions reach the end of the list in
        // the repeat mode the list starts with.
        finishTrack();
        assertEquals(3, list.getCurrentIndex());
        finishTrack();
        // Finishing the last track in that starting mode stops playback instead of wrapping.
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        finishTrack();
        // ONE_TRACK replays index 1 rather than moving on.
        assertEquals(1, list.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 3);
        finishTrack();
        // ALL_TRACKS wraps from the last index, 3, back to 0.
        assertEquals(0, list.getCurrentIndex());
        assertEquals(AudioService.PlaybackState.Playing, service.getState());

        // A shuffled list plays on in its new order.
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.shuffle();
        finishTrack();
        // getItem(1) is read after shuffle(), so the check follows the list's new order rather
        // than the resource order.
        assertSame(list.getItem(1), service.getCurrentItem());
    }

    @Test
    public void downloadAndPlayWaitsForTheListAndPlaysTheDownloadedFile() throws Exception {
        String web = "http://localhost:8765/web_tone.ogg";
        // Marks the web track as downloaded and creates its empty file, so the service can find it
        // on disk.
        AudioCacheMap cache = new AudioCacheMap(8, null);
        cache.setFileName(web, "web_tone.ogg");
        cache.setDownloaded(web, true);
        new File(cache.getDirectory()).mkdirs();
        new File(cache.getFilePath(web)).createNewFile();
        // The cache map is looked up statically under this name, which is why the test removes it
        // at the end.
        AudioCacheService.putCacheMap("audio_cache.dat", cache);
        // The service starts on a differently named list, so the PLAYLIST_ID in the play intent
        // does not match and the service has to ask for the list.
        service.setPlaylist(new Playlist.PlaylistExpander("other", "Other").build());
        Intent load = new Intent(P + "Audioplayer_1581484383_42d753fe51.PlaylistManager.action.LOAD")
                .setClassName(app, P + "Audioplayer_1581484383_42d753fe51_PlaylistManager");
        Intent play = new Intent(P + "audio.action.PLAY").putExtra(P + "extra.TRACK_INDEX", 2)
                .putExtra(P + "extra.PLAYLIST_ID", ID)
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1, load, 0));
        service.onStartCommand(play, 0, 1);
        // Instead of playing, the service fires the pending load intent.
        assertEquals(load.getAction(), shadowOf(app).getNextStartedService().getAction());
        // An expand of that list (the load found no file) asks for the saved list again.
        AudioService.onPlaylistExpanded(new Playlist.PlaylistExpander(ID, "Morning Sounds").build());
        // A loaded list with another name is ignored.
        AudioService.onPlaylistLoaded(new Playlist.PlaylistExpander("other", "Other").build());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more load request follows, and nothing plays while the named list is still
        // missing.
        assertEquals(load.getAction(), shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());

        Playlist loaded = playlist();
        // Once the named list arrives, the held request to play index 2 goes ahead on it.
        AudioService.onPlaylistLoaded(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded.getItem(2), service.getCurrentItem());
        assertTrue(service.isPlaying());
        // The web track plays from the cached file, so the service does not report streaming.
        assertFalse(service.isStreaming());
        // Removes the static cache map so later tests do not find this entry.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }
}
