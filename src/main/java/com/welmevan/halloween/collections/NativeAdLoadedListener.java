/*
 * Receives each loaded unified native ad for the detail screen, replaces and destroys the one held
 * before, and shows the new ad in the detail ad frame using the unified detail layout.
 */
package com.welmevan.halloween.collections;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    final DetailActivity activity;

    NativeAdLoadedListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Destroying the previous ad before the reference is overwritten leaves only one live
        // native ad on the activity.
        if (activity.nativeAd != null) {
            activity.nativeAd.destroy();
        }
        activity.nativeAd = unifiedNativeAd;
        FrameLayout adFrame = activity.adPlaceDetail;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.native_ad_unified_detail, null);
        activity.populateNativeAd(unifiedNativeAd, adView);
        // Clearing the frame first leaves the new ad view as its only child.
        adFrame.removeAllViews();
        adFrame.addView(adView);
    }
}
