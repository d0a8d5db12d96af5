// Stand-in for AppLovin's banner view (com.applovin.adview.AppLovinAdView, 9.x API): an empty FrameLayout whose
// loads answer "no fill".
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;

/**
 * The size is ignored, and destroy only drops the listener; the real view renders ads of that
 * size.
 */
public class AppLovinAdView extends FrameLayout {

    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.failedToReceiveAd(AppLovinAdService.NO_FILL);
            }
        });
    }

    /** After destroy the view reports nothing more. */
    public void destroy() {
        listener = null;
    }
}
