// Stand-in for ironSource's integration check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Checks no adapters; only logs one line.
 */
public final class IntegrationHelper {

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.d("IronSourceStub", "validateIntegration: stand-in SDK, no ad networks");
    }
}
