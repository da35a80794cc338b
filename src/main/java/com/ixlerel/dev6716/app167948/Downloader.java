/*
 * Streams one HTTP response into a file. It sends the request and rejects a non-200 status or a
 * listed content type before anything is written. It then copies the body in 8 KB reads, reports
 * progress to the listener and moves the finished part file into place. The listener sets the
 * reporting step through getChunkSize and can stop the copy at any report. The connection is
 * disconnected whether the method returns or throws.
 */
package com.ixlerel.dev6716.app167948;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file with an HTTP GET. The body goes to a ".part" file beside the
 * destination, which is renamed once complete, so a cancel or an error leaves no partial
 * destination file behind.
 */
final class Downloader {

    /**
     * Told the total size first, then the byte count after every chunk and once at the end; it
     * cancels the download by returning true from onProgress.
     */
    interface DownloadListener {
        int getChunkSize();

        boolean onProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }

    private Downloader() {
    }

    /**
     * Returns true when the file was written, false when the listener cancelled. A failed request
     * or a content type listed in unacceptableMimeTypes throws.
     */
    static boolean download(final String fromUri, final File destination, final String acceptHeader,
                            final Collection<String> unacceptableMimeTypes,
                            final DownloadListener listener) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Only 200 is accepted. A 204 or a 206 also throws, and no file is created.
                throw new IOException("HTTP " + responseCode + " for " + fromUri);
            }
            final String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters after ';' are dropped, so "text/html; charset=utf-8" is checked as
                // "text/html". Collection.contains compares exactly, so case matters.
                final String mimeType = contentType.split(";")[0].trim();
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }
            // getContentLengthLong gives -1 when the server sends no length, and the listener
            // receives that -1 unchanged.
            listener.setTotalBytes(connection.getContentLengthLong());
            // For destination songs/a.mp3 the body goes to songs/a.mp3.part. FileOutputStream
            // truncates any part file already there.
            final File partFile = new File(destination.getPath() + ".part");
            boolean cancelled = false;
            long progressBytes = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partFile)) {
                final int chunkSize = listener.getChunkSize();
                // A report falls due each time a multiple of chunkSize is reached, not on every
                // read. With chunkSize 100000 and full 8192-byte reads, the first report comes
                // after 13 reads at 106496 bytes, and nextReport then moves to 200000. A chunkSize
                // of 0 or less reports after every read.
                long nextReport = chunkSize;
                final byte[] buffer = new byte[8192];
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    // nextReport grows by only one step per report. If chunkSize is below the read
                    // size, it lags behind the count and a report follows every read until it
                    // catches up.
                    if (progressBytes >= nextReport) {
                        nextReport += chunkSize;
                        cancelled = listener.onProgress(progressBytes);
                    }
                }
            }
            // The closing report always carries the full byte count, even when the last chunk
            // report had the same count. A true returned here still discards a complete body.
            if (!cancelled) cancelled = listener.onProgress(progressBytes);
            if (cancelled) {
                partFile.delete();
                return false;
            }
            // If the move fails, the part file is removed and an IOException is thrown, so
            // destination is not replaced.
            if (!partFile.renameTo(destination)) {
                partFile.delete();
                throw new IOException("Unable to write " + destination);
            }
            return true;
        } finally {
            // Runs on every exit, including each of the throws above.
            connection.disconnect();
        }
    }
}
