/*
 * Runs the AudioScreenTest checks on Audioplayer_1581484385_c68e8fe4e2 and adds one launch whose
 * intent names a track to play.
 */
package com.ixlerel.dev6716.app167948;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The jobs of the screen "River Sounds" (two asset tones, a web tone and a live stream), and its
 * launch with a track to play.
 */
public class Audioplayer_1581484385_c68e8fe4e2Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484385_c68e8fe4e2.class;
    }

    /** A launch that names a track plays it once the list is there, the player being stopped. */
    @Test
    public void aLaunchWithATrackPlaysIt() {
        // AutoPlayTrack names the track after the first asset; the result is written to the base
        // class's controller and screen fields, which its helpers read.
        controller = Robolectric.buildActivity(Audioplayer_1581484385_c68e8fe4e2.class,
                new Intent(app, Audioplayer_1581484385_c68e8fe4e2.class).putExtra("AutoPlayTrack", asset + 1)).setup();
        screen = controller.get();
        // Idling lets the list arrive and the requested playback start before the player is
        // checked.
        idle();
        assertTrue(audio().isPlaying());
        assertEquals(titles[asset + 1], audio().getCurrentItem().title);
    }
}
