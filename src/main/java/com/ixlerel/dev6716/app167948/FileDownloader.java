/*
 * Runs download requests one at a time on the IntentService worker thread and reports each stage
 * through local broadcasts. onHandleIntent reads the request extras and calls downloadFile, which
 * resolves the destination, holds a Wi-Fi lock and hands a ProgressReporter to
 * Downloader.download; afterwards a DOWNLOADED or CANCELLED broadcast follows. Cancel requests are
 * seen early in onStartCommand on the main thread, which sets the volatile cancelled flag and the
 * reporter's own flag; the reporter returns that flag from onProgress to stop the transfer. Every
 * broadcast copies the request's extras so receivers can match it, and all of them need
 * broadcastManager, which onCreate sets.
 */
package com.ixlerel.dev6716.app167948;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public static final String ACTION_CANCEL = "com.ixlerel.dev6716.app167948.FileDownloader.action.CANCEL";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev6716.app167948.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev6716.app167948.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6716.app167948.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS = "com.ixlerel.dev6716.app167948.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev6716.app167948.FileDownloader.broadcast.DOWNLOADED";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev6716.app167948.extra.ACCEPT_HEADER";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev6716.app167948.extra.ERROR_MESSAGE";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev6716.app167948.extra.FROM_URI";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev6716.app167948.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev6716.app167948.extra.PROGRESS_BYTES";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev6716.app167948.extra.TIMESTAMP";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev6716.app167948.extra.TO_PATH";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev6716.app167948.extra.TOTAL_BYTES";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev6716.app167948.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * The URI and timestamp of the request being handled, written by onHandleIntent on the worker
     * thread and read by onStartCommand on the main thread, hence volatile.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    private volatile boolean cancelled;
    LocalBroadcastManager broadcastManager;
    /**
     * Reporter of the latest download, kept so a cancel from onStartCommand or onDestroy can reach
     * the running transfer; null until the first download starts.
     */
    ProgressReporter callback;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the destination file on success or when an existing file is kept, and null on
     * missing arguments or an IOException, the latter after an ERROR broadcast; the
     * IllegalArgumentException for an unguessable file name propagates to the caller.
     */
    private File downloadFile(final String fromUri, final String toPath, final String acceptHeader,
                              Collection<String> unacceptableMimeTypes, final boolean overwrite,
                              final Intent fromIntent) {
        final File result = null;
        if (fromUri == null || toPath == null) return result;
        File destination = new File(toPath);
        if (destination.isDirectory()) {
            final String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            destination = new File(destination, fileName);
        }
        // With overwrite off, an existing file is returned without any transfer, so onHandleIntent
        // reports it as downloaded.
        if (!overwrite && destination.exists()) return destination;
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in finally frees the lock however
                // many acquires happened.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (final UnsupportedOperationException ignored) {
                    ignored.printStackTrace();
                }
            }
            final String toPathAfterRename = destination.getAbsolutePath();
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (fromIntent != null) {
                final Bundle extras = fromIntent.getExtras();
                if (extras != null) intent.putExtras(extras);
            }
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_TO_PATH, toPathAfterRename);
            broadcastManager.sendBroadcast(intent);
            // Stored in the field before the transfer starts so a cancel arriving meanwhile can
            // set its flag.
            callback = new ProgressReporter(fromUri, new Intent(fromIntent));
            // Blocks the worker thread until the transfer ends or the listener's onProgress
            // returns true.
            Downloader.download(fromUri, destination, acceptHeader, unacceptableMimeTypes, callback);
            return destination;
        } catch (IOException ex) {
            ex.printStackTrace();
            broadcastError(fromUri, ex.getMessage(), fromIntent);
        } finally {
            // Runs on success, error and exceptions alike, so the lock never outlives the
            // download.
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
        return result;
    }

    private void broadcastCancelled(final String fromUri, final Intent fromIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (fromIntent != null) {
            final Bundle extras = fromIntent.getExtras();
            if (extras != null) intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String fromUri, final String errorMessage, final Intent fromIntent) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (fromIntent != null) {
            final Bundle extras = fromIntent.getExtras();
            if (extras != null) intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags the running transfer to stop at its next progress report when the service is torn
        // down.
        cancelled = true;
        if (callback != null) callback.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A cancel request was handled in onStartCommand.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        this.fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        this.timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        // Checked here so a malformed request yields an ERROR broadcast, since downloadFile would
        // just return null silently.
        if (this.fromUri == null || toPath == null) {
            broadcastError(this.fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        final File file = downloadFile(this.fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Checked before the result, so a cancelled transfer is reported as CANCELLED even if a
        // file came back.
        if (cancelled) {
            broadcastCancelled(this.fromUri, intent);
            return;
        }
        // A null file means the failure was already broadcast as an error, or nothing was
        // downloaded.
        if (file != null) {
            final String fromUri = this.fromUri;
            final String toPathAfterMove = file.getAbsolutePath();
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_DOWNLOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                if (extras != null) broadcast.putExtras(extras);
            }
            broadcast.putExtra(EXTRA_FROM_URI, fromUri);
            broadcast.putExtra(EXTRA_TO_PATH, toPathAfterMove);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before queuing, which lets a cancel reach a download already in
        // progress; the cancel intent is still queued and onHandleIntent then ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                final long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A zero on either side always matches; otherwise the cancel must be no older than
                // the current request, e.g. cancel 1000 against current 900 matches, 800 does not.
                boolean matchedTimestamps = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A cancel without a URI stops whatever is running; with one, it must be non-empty
                // and equal the current URI.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && matchedTimestamps)) {
                    cancelled = true;
                    if (callback != null) callback.cancelled = true;
                    broadcastCancelled(this.fromUri, intent);
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Listener passed to Downloader: receives the total size, tells it how often to report, and
     * turns each report into a PROGRESS broadcast.
     */
    final class ProgressReporter implements Downloader.DownloadListener {

        private String fromUri;
        private Intent intent;
        private long totalBytes;
        boolean cancelled;

        ProgressReporter(final String fromUri, final Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getChunkSize() {
            // Report progress every 5% of the total, but at least every 2 MiB.
            return Math.max((int) (totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Returning true asks the downloader to stop; once cancelled, no further progress is
            // broadcast.
            if (!cancelled) broadcastProgress(fromUri, progressBytes, totalBytes, intent);
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            // Set by the downloader; until then totalBytes is 0, so getChunkSize gives the 2 MiB
            // floor, and a 100 MB total gives 5 MB chunks.
            this.totalBytes = totalBytes;
        }

    }

    /**
     * Sends the request extras plus the byte counts so receivers can show a fraction, e.g. 5242880
     * of 104857600.
     */
    private void broadcastProgress(
            final String fromUri, final long progressBytes, final long totalBytes, final Intent fromIntent
    ) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (fromIntent != null) {
            final Bundle extras = fromIntent.getExtras();
            if (extras != null) intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(intent);
    }


}
