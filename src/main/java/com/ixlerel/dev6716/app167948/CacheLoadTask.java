package com.ixlerel.dev6716.app167948;

/**
 * Marks the cache service. The screens keep a field of this type and only clear it when the
 * cache service disconnects.
 */
interface CacheLoadTask {
}
