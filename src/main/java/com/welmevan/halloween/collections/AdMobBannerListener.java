/*
 * Handles AdMob banner callbacks for one BaseAdActivity, reading and writing that activity's ad
 * flags and layouts. A failure hands control back to the activity through loadAppLovin, loadBanner
 * or suppressAds. A load makes adLayout and gmsAdsLayout visible, so both must be set on the
 * activity before onAdLoaded runs.
 */
package com.welmevan.halloween.collections;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * A failed load outside validation mode, with AdMob on, tries loadAppLovin once if AppLovin is
 * preferred and otherwise loadBanner. In every other case the ads are suppressed.
 */
class AdMobBannerListener extends AdListener
{
    final BaseAdActivity owner;

    AdMobBannerListener(BaseAdActivity baseAdActivity)
    {
        super();

        this.owner = baseAdActivity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // The branch below reads only the owner's flags and never errorCode, so every error code
        // is handled the same way.
        super.onAdFailedToLoad(errorCode);

        if (!owner.admobValidation && owner.adMobEnabled)
        {
            // loadAppLovin is picked only while appLovinRequested is false; once that flag is
            // true, every later failure here goes to loadBanner.
            if (owner.preferAppLovin && !owner.appLovinRequested)
            {
                owner.loadAppLovin();
            }
            else
            {
                owner.loadBanner();
            }
        }
        else
        {
            owner.suppressAds();
        }
    }

    @Override
    public void onAdLoaded()
    {
        // The ad layouts are shown only after a successful load.
        owner.adsDisabled = true;
        owner.adLayout.setVisibility(View.VISIBLE);
        owner.gmsAdsLayout.setVisibility(View.VISIBLE);

        super.onAdLoaded();
    }
}
