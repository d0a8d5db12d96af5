/*
 * IronSource banner callback for one BaseAdActivity. On success it writes adLoaded and adsDisabled
 * and shows adLayout and adContainer. On failure it reads the ads style from AppPrefs each time,
 * so a change to that pref takes effect on the next failure.
 */
package com.welmevan.halloween.collections;

import android.view.View;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * On a failed load adLoaded is cleared. With AdMob off and an ads style other than
 * "iron_validate", loadAdMob runs; otherwise the ads are suppressed.
 */
class IronSourceBannerListener implements BannerListener
{
    final BaseAdActivity owner;

    IronSourceBannerListener(BaseAdActivity baseAdActivity)
    {
        owner = baseAdActivity;
    }

    @Override
    public void onBannerAdClicked()
    {
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError)
    {
        // Cleared before the fallback runs, so loadAdMob or suppressAds already sees the banner as
        // not loaded.
        owner.adLoaded = false;

        String adsStyle = AppPrefs.getInstance().getAdsStyle();

        if(!owner.adMobEnabled && !"iron_validate".equals(adsStyle))
        {
            owner.loadAdMob();
        }
        else
        {
            owner.suppressAds();
        }
    }

    @Override
    public void onBannerAdLoaded()
    {
        // On a successful load adLoaded is set and both ad containers are shown.
        owner.adsDisabled = true;
        owner.adLoaded = true;
        owner.adLayout.setVisibility(View.VISIBLE);
        owner.adContainer.setVisibility(View.VISIBLE);
    }
}
