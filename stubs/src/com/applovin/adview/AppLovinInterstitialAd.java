// Stand-in for AppLovin's interstitial factory (com.applovin.adview.AppLovinInterstitialAd, 9.x API).
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/**
 * The sdk and context arguments are ignored here.
 */
public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
