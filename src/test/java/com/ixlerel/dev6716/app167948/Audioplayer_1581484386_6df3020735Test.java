/*
 * Runs the PlaylistScreenTest checks on Audioplayer_1581484386_6df3020735, overriding the expected
 * track info value and its heading.
 */
package com.ixlerel.dev6716.app167948;

import android.app.Activity;

/**
 * The jobs of the screen "Island Sounds" (two asset tones, a web tone and a live stream).
 */
public class Audioplayer_1581484386_6df3020735Test extends PlaylistScreenTest {
    @Override
    protected Class<? extends Activity> screenClass() {
        return Audioplayer_1581484386_6df3020735.class;
    }

    /** The sample tracks have no genre tag. */
    @Override
    protected String assetYear() {
        return "";
    }

    /**
     * The shared checks use this heading together with the assetYear value, so the two overrides
     * go together.
     */
    @Override
    protected int yearHeading() {
        return R.string.track_info_genre;
    }
}
