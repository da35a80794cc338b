/*
 * Runs the shared AudioScreenTest checks on the screen class Audioplayer_1581484384_edd4c1e880,
 * which screenClass hands to them.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;

/**
 * The jobs of the screen "City Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484384_edd4c1e880Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_edd4c1e880.class;
    }
}
