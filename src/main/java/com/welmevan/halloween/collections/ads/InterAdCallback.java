/*
 * ironSource interstitial listener, registered once by InterstitialManager.init. An open sets
 * adShown and starts the cooldown, a close requests the next ironSource ad, and both a failed and
 * a successful show call proceedToNext; ready, load-failed and click events are ignored.
 */
package com.welmevan.halloween.collections.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/** InterAdCallback.java — callback that proceeds on ad failure */
class InterAdCallback implements InterstitialListener {
    final InterstitialManager manager;

    InterAdCallback(InterstitialManager mgr) { this.manager = mgr; }

    @Override public void onInterstitialAdReady() {}
    @Override public void onInterstitialAdLoadFailed(IronSourceError adError) {}
    /**
     * Requests the next ad at once so a later IronSource.isInterstitialReady check in AdStartTask
     * can succeed.
     */
    @Override public void onInterstitialAdClosed() { IronSource.loadInterstitial(); }
    /**
     * Both onInterstitialAdShowFailed and onInterstitialAdShowSucceeded continue the flow instead of
     * leaving the screen waiting.
     */
    @Override public void onInterstitialAdShowFailed(IronSourceError adError) { manager.proceedToNext(); }

    @Override
    public void onInterstitialAdOpened() {
        manager.adShown = true;
        manager.startCooldown();
    }

    @Override public void onInterstitialAdShowSucceeded() { manager.proceedToNext(); }
    @Override public void onInterstitialAdClicked() {}
}
