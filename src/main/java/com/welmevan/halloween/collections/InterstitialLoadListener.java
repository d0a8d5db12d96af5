package com.welmevan.halloween.collections;

import android.view.View;

import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * On a failed load adLoaded is cleared. With AdMob off and an ads style other than
 * "iron_validate", access$7000 runs; otherwise the request screen opens.
 */
class InterstitialLoadListener implements c.d.c.f.b_2
{
    final BaseAdActivity owner;

    InterstitialLoadListener(BaseAdActivity baseAdActivity)
    {
        owner = baseAdActivity;
    }

    @Override
    public void a()
    {
    }

    @Override
    public void a(c.d.c.d.b_2 ironSourceError)
    {
        owner.adLoaded = false;

        String adsStyle = AppPrefs.getInstance().getAdsStyle();

        if(!owner.adMobEnabled && !"iron_validate".equals(adsStyle))
        {
            BaseAdActivity.access$7000(owner);
        }
        else
        {
            owner.openRequestActivity();
        }
    }

    @Override
    public void b()
    {
        // On a successful load adLoaded is set and both ad containers are shown.
        owner.adsDisabled = true;
        owner.adLoaded = true;
        owner.adLayout.setVisibility(View.VISIBLE);
        owner.adContainer.setVisibility(View.VISIBLE);
    }
}
