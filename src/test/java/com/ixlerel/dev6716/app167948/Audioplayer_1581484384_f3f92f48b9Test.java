/*
 * Runs the shared AudioScreenTest checks on the screen class Audioplayer_1581484384_f3f92f48b9,
 * which screenClass hands to them.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;

/**
 * The jobs of the screen "Rain Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484384_f3f92f48b9Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_f3f92f48b9.class;
    }
}
