// Stand-in for AdMob's banner view AdView (play-services-ads): an empty FrameLayout (inflatable from XML) whose
// loads end in "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * loadAd skips the real check that throws when the ad size or ad unit ID is unset.
 */
public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(() -> listener);
    }

    public void pause() {
    }

    public void resume() {
    }

    /** After destroy the view reports nothing more until a listener is set again. */
    public void destroy() {
        listener = null;
    }
}
