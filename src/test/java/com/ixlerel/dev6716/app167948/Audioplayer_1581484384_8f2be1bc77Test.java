/*
 * Runs the shared PlaylistScreenTest checks on the screen class Audioplayer_1581484384_8f2be1bc77,
 * which screenClass hands to them.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;

/**
 * The jobs of the screen "Lake Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484384_8f2be1bc77Test extends PlaylistScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_8f2be1bc77.class;
    }
}
