// Stand-in for AppLovin's ad service (com.applovin.sdk.AppLovinAdService, 9.x API): every load answers
// "no fill" on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The size is ignored; the real SDK keeps this code as AppLovinErrorCodes.NO_FILL.
 */
public final class AppLovinAdService {

    /** Error code for a request that found no ad. */
    public static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(NO_FILL));
    }
}
