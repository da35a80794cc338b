/*
 * Callback through which the cache map reports an item's new state, keyed by its URL.
 */
package com.ixlerel.dev6716.app167948;

/**
 * Told by the cache map each time the state of an item changes.
 */
interface StatusListener {
    void onStatusChanged(String url, CacheItem.CacheState status);
}
