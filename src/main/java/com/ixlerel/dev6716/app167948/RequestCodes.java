/*
 * Hands out request codes 1, 2, 3 and onward, one per call, from a counter that stays atomic
 * across threads.
 */
package com.ixlerel.dev6716.app167948;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents. Each code is new, so two PendingIntents for the same service
 * action keep their own extras.
 */
final class RequestCodes {

    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private RequestCodes() {
    }

    static int next() {
        return NEXT.getAndIncrement();
    }
}
