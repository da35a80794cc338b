/*
 * A one-shot AsyncTask that deletes a single path in the background and passes the File.delete
 * outcome to the callback on the main thread.
 */
package com.ixlerel.dev6716.app167948;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread, then tells its callback on the main thread whether the
 * file was deleted.
 */
class FileDeleter extends AsyncTask<String, Void, Boolean> {

    interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    FileDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only paths[0] is used. false covers both a missing file and a delete that was refused.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleted(success);
    }
}
