/*
 * Runs the shared PlaylistScreenTest checks on the screen class Audioplayer_1581484386_a5b2b41100,
 * which screenClass hands to them.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;

/**
 * The jobs of the screen "Storm Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484386_a5b2b41100Test extends PlaylistScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484386_a5b2b41100.class;
    }
}
