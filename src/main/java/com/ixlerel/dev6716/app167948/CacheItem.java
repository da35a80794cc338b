/*
 * A mutable record of one track's cache entry. A fresh item is in state NONE, not downloaded, with
 * no file name and progress 0.
 */
package com.ixlerel.dev6716.app167948;

/**
 * What the cache service knows about one track url: its download and playback state and the
 * name of its cached file.
 */
class CacheItem {

    enum CacheState {
        NONE,
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    /**
     * The cached file is in place.
     */
    boolean downloaded;
    String fileName;
    CacheState state = CacheState.NONE;
    /**
     * The playback position the screens store (AudioCacheService.setProgress).
     */
    int progress;

    /**
     * A new item that nothing is known about, for a url that the cache does not hold.
     */
    static CacheItem empty() {
        // Returns a new object on every call, so a caller may change it without affecting any
        // other item.
        return new CacheItem();
    }
}
