/*
 * Handles AppLovin display events: showing sets adShown and starts the cooldown; hiding drops the
 * used ad so isApplovinReady turns false, requests the next one, then lets the app continue.
 */
package com.welmevan.halloween.collections.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/** AppLovinDisplayListener.java — listener for AppLovin display events */
class AppLovinDisplayListener implements AppLovinAdDisplayListener {
    final InterstitialManager manager;

    AppLovinDisplayListener(InterstitialManager mgr) { this.manager = mgr; }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        manager.adShown = true;
        manager.startCooldown();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        manager.applovinAd = null;
        manager.loadApplovinAd();
        manager.proceedToNext();
    }
}
