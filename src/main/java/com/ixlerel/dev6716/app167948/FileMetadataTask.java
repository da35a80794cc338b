/*
 * A TagMetadataTask whose source is a plain string, handed to MediaMetadataRetriever as either a
 * path or a URL.
 */
package com.ixlerel.dev6716.app167948;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file, given by its path, or of a web track, given by its URL.
 */
final class FileMetadataTask extends TagMetadataTask<String> {

    FileMetadataTask(InfoListener listener) {
        super(listener);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, String uri) {
        // An empty header map is passed, so no extra request headers are sent.
        retriever.setDataSource(uri, new HashMap<String, String>());
    }
}
