package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash Reporting, a service that can't be had here: reports are logged
 * under the tag FirebaseCrashStandIn.
 */
public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrashStandIn", String.valueOf(throwable.getMessage()));
    }
}
