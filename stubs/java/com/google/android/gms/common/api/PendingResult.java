package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult: a result that await() computes on the calling
 * (background) thread.
 */
public interface PendingResult<R> {
    R await();
}
