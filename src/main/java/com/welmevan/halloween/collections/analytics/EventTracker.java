/*
 * Static logger switched on by one flag; track is package-private, so only code in the analytics
 * package can write entries.
 */
package com.welmevan.halloween.collections.analytics;

import android.util.Log;

/**
 * The app's event and screen log. There is no analytics service here: every entry goes to the
 * Android log under the tag "EventTracker", once init() has run.
 */
public final class EventTracker {
    private static final String TAG = "EventTracker";
    private static boolean started;

    private EventTracker() {
    }

    public static void init() {
        started = true;
        Log.i(TAG, "event tracking started");
    }

    static void track(String entry) {
        // Entries sent before init are dropped, not queued.
        if (started) {
            Log.i(TAG, entry);
        }
    }
}
