/*
 * Runs on the main thread, posted by InterstitialManager.tryShowInterstitial, to try one
 * interstitial. It pauses ringtone playback and starts the manager's ReshowTimer before any show
 * attempt, so the flow can move on if nothing opens. It then picks one path: a ready ironSource ad
 * when ironSource is supported, else the Admob-first rotation, else the AppLovin-first chain, else
 * ironSource if ready.
 */
package com.welmevan.halloween.collections.ads;

import com.ironsource.mediationsdk.IronSource;

import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/** AdStartTask.java — task that initiates interstitial display */
class AdStartTask implements Runnable {
    final InterstitialManager manager;

    AdStartTask(InterstitialManager mgr) {
        this.manager = mgr;
    }

    @Override
    public void run() {
        try {
            RingtonePlayer.getInstance().pause();
            manager.new ReshowTimer(manager.initialDelay, manager.retryDelay).start();
            AppPrefs prefs = AppPrefs.getInstance();
            // When ironsrc is supported and its interstitial is ready, it shows alone and the rotation
            // and AppLovin branches are skipped.
            if (prefs.isSupportIronsrc() && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return;
            }
            if (prefs.shouldRotateAds()) {
                manager.showAdmobThenApplovin();
            } else if (manager.appLovinEnabled) {
                manager.showApplovinThenAdmob();
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            }
        } catch (Exception e) {
            // Any exception is only logged; the ReshowTimer already started still calls
            // proceedToNext after its delay while adShown stays false.
            RingtoneCacheUtils.logError(e, "error: ");
        }
    }
}
