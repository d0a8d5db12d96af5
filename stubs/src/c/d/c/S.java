// Stand-in for the ironSource mediation SDK's IronSource entry point (com.ironsource.mediationsdk.IronSource),
// named c.d.c.S in the app. No ad is ever filled: loads report "no fill" to the listener on the main looper,
// and nothing is ever ready to show.
package c.d.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c.d.c.f.o;

public final class S {

    /** Ad units (IronSource.AD_UNIT). */
    public enum a_2 { INTERSTITIAL, BANNER }

    private static final String TAG = "IronSourceStub";
    private static o interstitialListener;

    private S() {
    }

    /** init(Activity, appKey, adUnits...) */
    public static void a(Activity activity, String appKey, a_2... adUnits) {
        Log.d(TAG, "init " + appKey + " (stand-in: no ads are served)");
    }

    /** onPause(Activity) */
    public static void a(Activity activity) {
    }

    /** onResume(Activity) */
    public static void b(Activity activity) {
    }

    /** createBanner(Activity, ISBannerSize) */
    public static V a(Activity activity, x size) {
        return new V(activity, size);
    }

    /** destroyBanner(banner): the banner reports nothing after this. */
    public static void a(V banner) {
        banner.destroyed = true;
        banner.removeAllViews();
    }

    /** loadBanner(banner): answers "no fill" to the banner's listener. */
    public static void b(final V banner) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!banner.destroyed && banner.listener != null) {
                    banner.listener.a(noFill());
                }
            }
        });
    }

    /** setInterstitialListener(listener) */
    public static void a(o listener) {
        interstitialListener = listener;
    }

    /** isInterstitialReady(): never. */
    public static boolean a() {
        return false;
    }

    /** loadInterstitial(): answers "no fill" (load failed). */
    public static void b() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.a(noFill());
                }
            }
        });
    }

    /** showInterstitial(): nothing is loaded, so the show fails. */
    public static void c() {
        post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.b(new c.d.c.d.b_2(0, "No interstitial loaded"));
                }
            }
        });
    }

    private static c.d.c.d.b_2 noFill() {
        return new c.d.c.d.b_2(0, "No fill");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
