// Stand-in for AdMob's MobileAds (play-services-ads): initialisation only; no ads are served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; the real call starts the SDK.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        Log.d("AdMobStub", "initialize " + appId + " (stand-in: no ads are served)");
    }
}
