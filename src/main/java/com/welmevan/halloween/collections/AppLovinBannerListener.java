/*
 * Receives AppLovin banner results for one BaseAdActivity and records them in its flags
 * adsDisabled and adWasPaused, which the other banner listeners also write.
 */
package com.welmevan.halloween.collections;

import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * A received ad shows both containers. On failure adWasPaused is cleared; with AdMob off
 * loadAdMob runs, otherwise the ads are suppressed.
 */
class AppLovinBannerListener implements AppLovinAdLoadListener
{
    final BaseAdActivity owner;

    AppLovinBannerListener(BaseAdActivity baseAdActivity)
    {
        owner = baseAdActivity;
    }

    @Override
    public void adReceived(AppLovinAd ad)
    {
        owner.adsDisabled  = true;
        owner.adWasPaused = true;

        owner.adLayout.setVisibility(View.VISIBLE);
        owner.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void failedToReceiveAd(int errorCode)
    {
        owner.adWasPaused = false;

        // The fallback depends only on adMobEnabled; errorCode is not read.
        if(!owner.adMobEnabled)
        {
            owner.loadAdMob();
        }
        else
        {
            owner.suppressAds();
        }
    }
}
