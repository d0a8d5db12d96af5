// Stand-in for AppLovin's interstitial dialog (com.applovin.adview.AppLovinInterstitialAdDialog, 9.x API): never
// ready, so show() displays nothing.
package com.applovin.adview;

import android.util.Log;

import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * The display listener is dropped, so adDisplayed and adHidden never fire.
 */
public final class AppLovinInterstitialAdDialog {

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show() {
        Log.w("AppLovinStub", "show: no interstitial ready");
    }
}
