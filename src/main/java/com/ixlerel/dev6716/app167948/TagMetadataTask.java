/*
 * Reads a track's tags on a background thread with MediaMetadataRetriever and hands the filled
 * TrackInfo to an InfoListener once done. Subclasses supply only setDataSource, which points the
 * retriever at their kind of track. doInBackground reads just the first track passed, and
 * onPostExecute forwards the result.
 */
package com.ixlerel.dev6716.app167948;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track with MediaMetadataRetriever; AssetMetadataTask and FileMetadataTask
 * give it the track. It delivers to its InfoListener a TrackInfo with title, artist, album, year
 * and genre. A track that cannot be read has no tags.
 */
abstract class TagMetadataTask<P> extends BlinkTask<P, TrackInfo> {

    private final InfoListener infoListener;

    TagMetadataTask(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Binds the retriever to the track; an IOException here leaves every tag null.
     */
    abstract void setDataSource(MediaMetadataRetriever retriever, P track) throws IOException;

    @Override
    protected TrackInfo doInBackground(P... tracks) {
        TrackInfo info = new TrackInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                setDataSource(retriever, tracks[0]);
                info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                if (info.year == null) {
                    // Ogg and FLAC files give the year as DATE.
                    info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                }
                info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            } finally {
                // Released in finally, so the native retriever is freed even when reading fails
                // partway.
                retriever.release();
            }
        } catch (IOException | RuntimeException e) {
            // The failure is logged and swallowed, so the listener still gets a TrackInfo: tags
            // read before the failure stay set and the rest are null.
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // Runs on the main thread, so the listener may touch views.
        this.infoListener.onInfo(info);
    }
}
