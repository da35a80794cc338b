/*
 * Has a single callback. Its TrackInfo may be null, which implementers treat as no tags read.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Receives the tags of a file or asset from a metadata task.
 */
interface InfoListener {
    void onInfo(TrackInfo info);
}
