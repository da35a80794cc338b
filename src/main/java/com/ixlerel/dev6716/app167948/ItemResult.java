/*
 * A value object for a stream status page. The title is fixed at construction and never null. The
 * counts are plain fields that the fetch task fills after the object is built.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Track info from a metadata task: the song now playing and, for a live stream, the server's
 * status and listener counts.
 */
class ItemResult {

    /**
     * Nothing found. Callers compare with it by identity.
     */
    private static final ItemResult EMPTY = new ItemResult("");

    private final String songTitle;
    /**
     * Not 0 when the stream server is online.
     */
    int status;
    /**
     * The counts are 0 until set, and the empty result keeps them at 0.
     */
    int currentListeners;
    int uniqueListeners;
    int peakListeners;
    int maxListeners;
    int bitrate;

    /**
     * A null title is kept as "".
     */
    ItemResult(String songTitle) {
        this.songTitle = songTitle != null ? songTitle : "";
    }

    static ItemResult empty() {
        // Returns one shared object every time, so a change to its fields would be seen by every
        // caller.
        return EMPTY;
    }

    /**
     * The song title, or "" when there is none.
     */
    String getSongTitle() {
        return this.songTitle;
    }
}
