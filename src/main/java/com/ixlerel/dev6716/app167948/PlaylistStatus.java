/*
 * Lists the stages a playlist manager reports while loading, expanding and saving a list, each
 * with its own success, error and cancel outcome.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Progress of a screen's PlaylistManager. Its name is kept in the manager's preferences under
 * "STATUS" and travels in the STATUS extra of the manager's broadcasts.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
