// Stand-in for AdMob's UnifiedNativeAd (play-services-ads, pre-20 API). The stand-in AdLoader never fills, so no
// instance is ever made; the type is here for the app's listeners and binders.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/**
 * Only the getters the app uses are here; the real class also has getBody, getPrice, getStore and
 * getImages.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract VideoController getVideoController();

    public abstract void destroy();

    /** An ad image (the icon). */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
