/*
 * Fixed switches for the download cache. Both methods always return true, so code that tests them
 * always takes its enabled path.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Download cache settings of the app.
 */
final class CachePrefs {

    /**
     * The constructor is private and every method is static, so the class is never instantiated.
     */
    private CachePrefs() {
    }

    /**
     * Caching is on: the cache service downloads and deletes files, and a cached file counts only
     * while this holds.
     */
    static boolean isCacheEnabled() {
        return true;
    }

    /**
     * A download left QUEUED, for example by a cache map saved before the download could run, is
     * started again by the screens' cache check.
     */
    static boolean isAutoDownloadEnabled() {
        return true;
    }
}
