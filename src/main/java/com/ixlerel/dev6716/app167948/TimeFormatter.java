/*
 * Turns millisecond positions into the minutes:seconds text of the time labels.
 */
package com.ixlerel.dev6716.app167948;

import java.util.Locale;

/**
 * Formats track times for the time labels.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as m:ss, for example 75500 gives "1:15". An unknown time (-1) gives "0:00".
     */
    static String format(int millis) {
        // Negative input clamps to 0 and the division truncates, so 1999 ms still shows 0:01.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
