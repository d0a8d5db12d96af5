// Stand-in for AppLovin's ad type (com.applovin.sdk.AppLovinAd, 9.x API). The stand-in SDK never fills, so no
// ad object is ever made.
package com.applovin.sdk;

public interface AppLovinAd {
}
