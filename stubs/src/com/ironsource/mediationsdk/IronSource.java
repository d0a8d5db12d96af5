// Stand-in for the ironSource mediation SDK's IronSource entry point. No ad is ever filled: loads report "no fill"
// to the listener on the main looper, and nothing is ever ready to show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * init, onPause, onResume and destroyBanner only log or mark state, whereas the real SDK starts
 * its ad networks on init and forwards lifecycle events; both errors here use code 0 rather than
 * the SDK's own error codes.
 */
public final class IronSource {

    /** Ad units. */
    public enum AD_UNIT { INTERSTITIAL, BANNER }

    private static final String TAG = "IronSourceStub";
    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.d(TAG, "init " + appKey + " (stand-in: no ads are served)");
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** The banner reports nothing after this. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }

    /** Answers "no fill" to the banner's listener. */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!banner.destroyed && banner.listener != null) {
                    banner.listener.onBannerAdLoadFailed(noFill());
                }
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Never ready. */
    public static boolean isInterstitialReady() {
        return false;
    }

    /** Answers "no fill" (load failed). */
    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(noFill());
                }
            }
        });
    }

    /** Nothing is loaded, so the show fails. */
    public static void showInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError(0, "No interstitial loaded"));
                }
            }
        });
    }

    private static IronSourceError noFill() {
        return new IronSourceError(0, "No fill");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
