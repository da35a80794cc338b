/*
 * Repeats a runnable on the main looper every 500 ms, from start until stop. The tick posts itself
 * again after each run, so each delay counts from the end of one run.
 */
package com.ixlerel.dev6716.app167948;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every 500 ms while started. The screens give it a runnable
 * that toggles the current time label, so a paused time blinks once a second.
 */
final class BlinkController {

    private static final long PERIOD_MILLIS = 500L;

    /**
     * Bound to the main looper, so the runnable always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            BlinkController.this.runnable.run();
            // It is reposted only after the runnable returns. stop's removeCallbacks drops that
            // pending post, so no further tick runs.
            BlinkController.this.handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    BlinkController(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Does nothing while already started, so repeated calls keep one steady rhythm.
     */
    void start() {
        if (!this.started) {
            this.started = true;
            // The first tick comes 500 ms after start, not at once.
            this.handler.postDelayed(this.tick, PERIOD_MILLIS);
        }
    }

    /**
     * The caller shows the label again, since the last tick may have hidden it.
     */
    void stop() {
        this.started = false;
        this.handler.removeCallbacks(this.tick);
    }
}
