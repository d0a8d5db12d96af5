// Stand-in for AdMob's mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter, play-services-ads):
// only its class object is used, as the key of an AdRequest's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
