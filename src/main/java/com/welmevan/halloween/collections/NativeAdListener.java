/*
 * AdMob listener for the detail screen's native ad that only logs outcomes: the error code on
 * failure and a success message on load, with no retry or view change.
 */
package com.welmevan.halloween.collections;

import com.google.android.gms.ads.AdListener;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class NativeAdListener extends AdListener {

    final DetailActivity activity;

    NativeAdListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        RingtoneCacheUtils.logMessages("load native failed: " + errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        RingtoneCacheUtils.logMessages("load detail native ad success");
    }
}
