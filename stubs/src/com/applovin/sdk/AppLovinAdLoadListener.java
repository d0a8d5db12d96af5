// Stand-in for AppLovin's load callbacks (com.applovin.sdk.AppLovinAdLoadListener, 9.x API).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
