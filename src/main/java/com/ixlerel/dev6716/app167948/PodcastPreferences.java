/*
 * Answers STREAM as the player type for any context passed in.
 */
package com.ixlerel.dev6716.app167948;

import android.content.Context;

/**
 * Player settings of the app.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
