// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics): non-fatal errors are written to the log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Nothing is reported, unlike real Crashlytics.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
