/*
 * Runs the AudioScreenTest checks on Audioplayer_1581484384_d8e7ed5239 and also runs the shared
 * check for an asset that cannot be opened.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;

import org.junit.Test;

/**
 * The jobs of the screen "Forest Sounds" (two asset tones, a web tone and a live stream), and
 * its helper for an asset that cannot be opened (ShowTrackInfoRunnable).
 */
public class Audioplayer_1581484384_d8e7ed5239Test extends AudioScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484384_d8e7ed5239.class;
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheItemOnly() {
        // The check itself lives in the base class; this method only runs it for this screen.
        checkAnAssetThatCannotBeOpenedShowsTheItemOnly();
    }
}
