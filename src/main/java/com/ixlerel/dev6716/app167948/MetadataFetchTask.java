/*
 * Each execution makes one HTTP GET and turns the body into an ItemResult. doInBackground fetches
 * and parses on a worker thread and records an error code instead of throwing. onPostExecute then
 * reports on the main thread. uri and errorCode are filled in doInBackground and read in
 * onPostExecute, and an AsyncTask runs only once, so each instance serves exactly one uri.
 */
package com.ixlerel.dev6716.app167948;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks a live stream's server for its status page, "/7.html" at the stream's scheme, host and
 * port, and delivers it as an ItemResult on the UI thread. The page holds, inside HTML tags,
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 * On failure the listener gets onError with the stream uri and a code, then onResult with
 * ItemResult.empty(), so the screen still shows the item: -1 when the server cannot be reached or
 * does not answer, -3 when it answers with something that is not a status page, and the HTTP
 * status when it answers with an error. The screens do not ask again for a uri that failed with
 * -1 or -3.
 */
final class MetadataFetchTask extends BlinkTask<String, ItemResult> {

    /**
     * The callback of the metadata tasks.
     */
    interface ResultListener {
        void onResult(ItemResult result);

        /**
         * The message is the uri that failed.
         */
        default void onError(String message, int code) {
        }
    }

    /**
     * The limit applies both to connecting and to each read, so a server that does not answer
     * fails with -1 after about 10 s at either stage.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final ResultListener listener;
    private String uri;
    private int errorCode;

    MetadataFetchTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected ItemResult doInBackground(String... uris) {
        // Only the first uri is used, and it is kept for the error report.
        this.uri = uris[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(this.uri), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The HTTP status itself becomes the code, for example 404 or 503, and no body is
                // read.
                this.errorCode = connection.getResponseCode();
                return null;
            }
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, so a break inside the page adds no field and
                    // the lines are simply joined.
                    page.append(line);
                }
            } finally {
                reader.close();
            }
            // Tags are stripped and the text is split into at most 7 parts, so commas in the song
            // title stay inside it. For example, "<body>12,1,40,100,9,128,Artist - Song,
            // Live</body>" gives fields[6] "Artist - Song, Live".
            String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            // fields[6] is read first, so a page with fewer than seven parts fails with -3 before
            // any count is parsed.
            ItemResult result = new ItemResult(fields[6]);
            // Each count is trimmed before it is parsed, so " 12" is accepted, while "12k" or an
            // empty field gives -3.
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            return result;
        } catch (IOException e) {
            this.errorCode = -1;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A page of the wrong shape lands here, for example an HTML page served with status
            // 200.
            this.errorCode = -3;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return on a bad status.
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ItemResult result) {
        if (result == null) {
            // onError runs first, so a listener that stores the message has it before onResult
            // runs.
            this.listener.onError(this.uri, this.errorCode);
            // Replacing null with the shared empty result means onResult never receives null.
            result = ItemResult.empty();
        }
        this.listener.onResult(result);
    }
}
