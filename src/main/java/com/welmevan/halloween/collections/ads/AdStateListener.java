/*
 * Admob listener: on close it lets the app continue and reloads the next Admob ad; on open it sets
 * adShown, which stops the ReshowTimer at its next tick, and starts the cooldown.
 */
package com.welmevan.halloween.collections.ads;

import com.google.android.gms.ads.AdListener;

/** AdStateListener.java — listener for Admob ad lifecycle */
class AdStateListener extends AdListener {
    final InterstitialManager manager;

    AdStateListener(InterstitialManager mgr) {
        this.manager = mgr;
    }

    @Override
    public void onAdClosed() {
        manager.proceedToNext();
        manager.loadAdmobAd();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        manager.adShown = true;
        manager.startCooldown();
    }
}
