// Stand-in for AdMob's InterstitialAd (play-services-ads, pre-20 API): every load ends in "no fill", so it is
// never loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * loadAd skips the real IllegalStateException for an unset ad unit ID.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        AdRequest.postNoFill(() -> {
            loading = false;
            return listener;
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        Log.w("AdMobStub", "show: no interstitial loaded for " + adUnitId);
    }
}
