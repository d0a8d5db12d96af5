// Stand-in for the AppLovin SDK entry point (com.applovin.sdk.AppLovinSdk, 9.x API): no ads are served.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * initializeSdk only logs, unlike the real call, which initialises the SDK.
 */
public final class AppLovinSdk {

    private static AppLovinSdk instance;
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.d("AppLovinStub", "initializeSdk (stand-in: no ads are served)");
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
