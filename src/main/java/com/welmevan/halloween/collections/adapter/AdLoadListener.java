/*
 * Ad load callback for one native ad slot in CollectionFragmentAdapter: it hides the holder's ad
 * container when loading fails and shows it once an ad has loaded, so a failed slot takes no space
 * in the list.
 */
package com.welmevan.halloween.collections.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final CollectionFragmentAdapter adapter;
    final CollectionFragmentAdapter.NativeAdHolder holder;

    AdLoadListener(CollectionFragmentAdapter adapter, CollectionFragmentAdapter.NativeAdHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        holder.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        holder.adContainer.setVisibility(View.VISIBLE);
    }
}
