/*
 * Receives a loaded unified native ad for a CollectionFragmentAdapter slot and renders it into the
 * holder's ad container. The adapter keeps a single current native ad: the previous one is
 * destroyed before the new one takes its place. A fresh native_ad_unified view is then inflated,
 * filled by bindNativeAd and swapped in for whatever the container held.
 */
package com.welmevan.halloween.collections.adapter;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.halloween.collections.R;

class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final CollectionFragmentAdapter adapter;
    final CollectionFragmentAdapter.NativeAdHolder holder;

    NativeAdLoadedListener(CollectionFragmentAdapter adapter, CollectionFragmentAdapter.NativeAdHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        if (adapter.nativeAd != null) {
            adapter.nativeAd.destroy();
        }
        adapter.nativeAd = unifiedNativeAd;
        FrameLayout frameLayout = holder.adContainer;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context)
                .inflate(R.layout.native_ad_unified, null);
        CollectionFragmentAdapter.bindNativeAd(adapter, unifiedNativeAd, adView);
        // Clearing first keeps the container to one ad view when a new ad loads into the same
        // holder.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
