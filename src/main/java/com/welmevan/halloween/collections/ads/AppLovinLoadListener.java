/*
 * Receives results of loadApplovinAd and stores each ad in the manager's applovinAd field, which
 * isApplovinReady needs to be non-null; a failed load clears the field so no old ad is offered,
 * and both outcomes are only logged.
 */
package com.welmevan.halloween.collections.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

/** AppLovinLoadListener.java — listener for AppLovin load events */
class AppLovinLoadListener implements AppLovinAdLoadListener {
    final InterstitialManager manager;

    AppLovinLoadListener(InterstitialManager mgr) { this.manager = mgr; }

    @Override
    public void adReceived(AppLovinAd ad) {
        manager.applovinAd = ad;
        RingtoneCacheUtils.logMessages("AppLovin adReceived");
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        manager.applovinAd = null;
        RingtoneCacheUtils.logMessages("applovin failedToReceiveAd");
    }
}
