/*
 * Thin facade that formats entries as plain text and passes them to EventTracker; entries are
 * dropped unless EventTracker.init has also run.
 */
package com.welmevan.halloween.collections.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Logs the app's events and screens through EventTracker. getInstance() is null until init(Context)
 * has run (MainApplication.onCreate does it).
 */
public class Analytics {
    private static Analytics instance;

    private Analytics() {
    }

    /**
     * A second init keeps the first instance, and the context is not used.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String category, String action, String label, int value) {
        // Example: logEvent("ringtone", "play", "id42", 1) logs "event ringtone action=play
        // label=id42 value=1".
        EventTracker.track("event " + category + " action=" + action + " label=" + label + " value=" + value);
    }

    public void logEvent(String eventName, int value) {
        EventTracker.track("event " + eventName + " value=" + value);
    }

    public void logScreen(Activity activity, String screenName) {
        EventTracker.track("screen " + screenName
                + (activity == null ? "" : " in " + activity.getClass().getSimpleName()));
    }
}
