/*
 * Manages one banner slot per screen and picks among three banner sources each time the screen
 * resumes. onResume calls refreshAds, which binds the slot views on first use through bindViews.
 * Then, based on connectivity and stored preferences, it reloads AdMob, resumes an existing AdMob
 * banner, or rebuilds an AppLovin or ironSource banner inside adContainer. The banner listeners
 * created here receive this activity, and the state flags are package-private, so classes in this
 * package can read or set them. onDestroy releases every source before the superclass teardown.
 */
package com.welmevan.halloween.collections;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdView;
import com.welmevan.halloween.collections.ads.InterstitialManager;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.config.NetworkUtils;

/**
 * Base for screens with a banner slot; each refresh picks one source: AdMob, AppLovin, or the
 * ironSource banner.
 */
public abstract class BaseAdActivity extends BaseNavigationActivity {

    /**
     * Written true on the rotation path of refreshAds and false on the other path; this class
     * never reads it.
     */
    boolean adMobEnabled;
    View gmsAdsLayout = null;
    View adLayout = null;
    /**
     * Holds the AppLovin or ironSource banner; each load clears it first, so only one banner view
     * sits inside.
     */
    ViewGroup adContainer;
    private AdView adMobView = null;
    /**
     * Keeps the AdMob listener from being attached again on each reload; releaseAds clears it, so
     * a later load attaches a fresh one.
     */
    private boolean adListenerSet = false;
    /**
     * True only when the stored ads style is exactly admob_validate; it is recomputed on each
     * AdMob load.
     */
    boolean admobValidation;
    /**
     * While this or adWasPaused is true and an AdMob view exists, refreshAds resumes that view
     * instead of loading another source.
     */
    boolean adLoaded;
    boolean adWasPaused;
    /**
     * Set on every loadAppLovin call, even when AppLovin is not preferred and nothing is loaded.
     */
    boolean appLovinRequested;
    boolean adsDisabled;
    boolean preferAppLovin;
    /**
     * Once suppressAds sets it, nothing here clears it, so refreshAds does nothing for the rest of
     * this activity's life.
     */
    private boolean adSuppressed;

    private AppLovinAdView appLovinAdView;
    private IronSourceBannerLayout bannerView;

    /**
     * Hides the shared container, shows the AdMob layout and loads an ad with the request built by
     * InterstitialManager; nothing loads when the AdMob layout was not found.
     */
    void loadAdMob() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        admobValidation = "admob_validate".equals(AppPrefs.getInstance().getAdsStyle());
        if (gmsAdsLayout != null) {
            adMobView = (AdView) gmsAdsLayout.findViewById(R.id.ad_detail);
            gmsAdsLayout.setVisibility(View.VISIBLE);
            if (!adListenerSet) {
                adListenerSet = true;
                adMobView.setAdListener(new AdMobBannerListener(this));
            }
            adMobView.loadAd(InterstitialManager.getInstance().buildAdRequest());
        }
    }

    void loadAppLovin() {
        appLovinRequested = true;
        if(!preferAppLovin) {
            return;
        }
        if (gmsAdsLayout != null) {
            gmsAdsLayout.setVisibility(View.GONE);
        }
        if (appLovinAdView != null) {
            appLovinAdView.destroy();
        }
        // The previous AppLovin view is destroyed before this check, so a missing container leaves
        // no AppLovin banner at all.
        if(adContainer == null) {
            return;
        }
        adContainer.removeAllViews();
        appLovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, this);
        appLovinAdView.setAdLoadListener(new AppLovinBannerListener(this));
        adContainer.addView(appLovinAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        appLovinAdView.loadNextAd();
    }

    /**
     * Same order as loadAppLovin: hide AdMob, destroy the old banner, then rebuild inside
     * adContainer.
     */
    void loadBanner() {
        if (gmsAdsLayout != null) {
            gmsAdsLayout.setVisibility(View.GONE);
        }
        if(bannerView != null) {
            IronSource.destroyBanner(bannerView);
        }
        if(adContainer == null) {
            return;
        }
        adContainer.removeAllViews();
        bannerView = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(bannerView, 0, params);
        bannerView.setBannerListener(new IronSourceBannerListener(this));
        IronSource.loadBanner(bannerView);
    }

    protected void suppressAds() {
        adSuppressed = true;
        // INVISIBLE keeps the slot's layout space, unlike the GONE used when offline or released.
        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any of the three views may be null when the layout lacks it, and each loader checks before
     * use.
     */
    protected void bindViews() {
        adLayout = findViewById(R.id.layout_ad);
        gmsAdsLayout = findViewById(R.id.layout_gms_ads);
        adContainer = (ViewGroup) findViewById(R.id.adViewContainer);
        preferAppLovin = AppPrefs.getInstance().isSupportAppLovin();
    }

    @Override
    public void onDestroy() {
        releaseAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only AdMob is paused; AppLovin and ironSource banners get no pause call here.
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAds();
    }

    public void releaseAds() {
        adLoaded = false;
        adWasPaused = false;
        adListenerSet = false;
        if (adMobView != null) {
            adMobView.removeAllViews();
            adMobView.destroy();
        }
        if(bannerView != null) {
            IronSource.destroyBanner(bannerView);
        }
        if(appLovinAdView != null) {
            appLovinAdView.destroy();
        }
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Order: suppressed or disabled does nothing; offline hides the slot; rotation loads AdMob;
     * otherwise a loaded or paused AdMob banner is resumed, else AppLovin or the ironSource banner
     * loads.
     */
    public void refreshAds() {
        if (!adSuppressed && !adsDisabled) {
            if (adLayout == null) {
                bindViews();
            }
            boolean hasConnection = NetworkUtils.isNetworkAvailable(this);
            if (hasConnection) {
                // With rotation on, AdMob is reloaded every time, even when a banner is already
                // loaded.
                if (AppPrefs.getInstance().shouldRotateAds()) {
                    adMobEnabled = true;
                    loadAdMob();
                } else {
                    adMobEnabled = false;
                    // An existing AdMob banner is only resumed, not reloaded
                    if(adLoaded || adWasPaused) {
                        if(adMobView != null) {
                            adMobView.resume();
                            return;
                        }
                    }
                    if(preferAppLovin) {
                        loadAppLovin();
                    } else {
                        loadBanner();
                    }
                }
            } else if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }
}
