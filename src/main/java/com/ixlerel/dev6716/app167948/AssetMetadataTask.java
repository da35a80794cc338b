/*
 * Hands an asset's file descriptor to a MediaMetadataRetriever, so that TagMetadataTask can read
 * the tags from it.
 */
package com.ixlerel.dev6716.app167948;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset; the task closes the descriptor.
 */
final class AssetMetadataTask extends TagMetadataTask<AssetFileDescriptor> {

    AssetMetadataTask(InfoListener listener) {
        super(listener);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor asset) throws IOException {
        // The offset and length limit the retriever to this asset's part of the packed file that
        // the descriptor opens.
        retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        // The descriptor is closed only after the retriever has taken the data source.
        asset.close();
    }
}
