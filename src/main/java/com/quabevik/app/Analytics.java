/*
 * Sends usage and error events to Firebase. The click and search helpers put Firebase's standard
 * parameter keys in a Bundle and log it through the FirebaseAnalytics instance the caller passes
 * in. Errors go to Firebase Crash as non-fatal reports, and every event is also written to the
 * debug log.
 */
package com.quabevik.app;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class Analytics {

    private static final String TAG = "My_Analytics";
    /**
     * Content-type labels meant for the type argument of sendClickEvent.
     */
    public static final String ADD_DEAL = "Add Deal";
    public static final String MOOD_CLICK = "Mood Click";
    public static final String VENUE_DETAIL = "Venue Detail Page Click";
    public static final String VENUE_EDIT = "Venue Edit";
    public static final String DEAL_LIST_CLICK = "Deal List Click";
    public static final String VENUE_INSPECT = "Venue Inspected";

    public static void sendClickEvent(FirebaseAnalytics mFirebaseAnalytics, String type, String identifier) {
        Bundle bundle = new Bundle();

        Log.d(TAG, type + ": " + identifier);
        bundle.putString("content_type", type);
        bundle.putString("item_id", identifier);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    public static void sendSearchEvent(FirebaseAnalytics mFirebaseAnalytics, String query) {
        Bundle bundle = new Bundle();

        Log.d(TAG, "Search: " + query);
        bundle.putString("search_term", query);
        mFirebaseAnalytics.logEvent("search", bundle);
    }

    /**
     * Description and message are joined into one string, so the crash report and the log line
     * read the same.
     */
    public static void sendErrorEvent(String description, String errorMessage) {
        Log.d(TAG, "Sending error event! " + description + ": " + errorMessage);
        FirebaseCrash.report(new PhotoFailException(description + ": " + errorMessage));
    }
}
