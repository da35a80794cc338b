package com.ixlerel.dev6716.app167948;

import android.os.AsyncTask;

/**
 * Common type of the track-info tasks, which run while the progress dialog shows. The screens
 * keep the running one in a field of this type, so they can cancel it.
 */
abstract class BlinkTask<P, R> extends AsyncTask<P, Void, R> {
}
