// Stand-in for AppLovin's display callbacks (com.applovin.sdk.AppLovinAdDisplayListener, 9.x API).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
