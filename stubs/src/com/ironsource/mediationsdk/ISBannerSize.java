// Stand-in for ironSource's banner size; BANNER is the standard banner.
package com.ironsource.mediationsdk;

/**
 * Carries no dimensions.
 */
public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
