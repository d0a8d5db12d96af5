// Stand-in for ironSource's banner callbacks, with the three callbacks the app implements.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {

    void onBannerAdClicked();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdLoaded();
}
