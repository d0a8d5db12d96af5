/*
 * Coordinates interstitials from Admob, AppLovin and ironSource behind one lazily created
 * singleton. init reads flags from AppPrefs and preloads each enabled network; tryShowInterstitial
 * then posts an AdStartTask to the main thread, which runs a chain of show attempts falling back
 * from one network to the next. The listener classes write adShown and applovinAd back into this
 * object, start the cooldown on open and call proceedToNext on close or failure. ReshowTimer and
 * CooldownTimer use the adShown and cooldownActive flags to end a stalled attempt and to block new
 * attempts for the configured wait.
 */
package com.welmevan.halloween.collections.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.prefs.AppPrefs;

public class InterstitialManager {

    private Context context;
    private Handler mainHandler;
    private InterstitialAd admobInterstitial;
    private AppLovinInterstitialAdDialog applovinInterstitial;

    /**
     * Set by AppLovinLoadListener when an ad arrives and cleared on load failure or when the ad is
     * hidden.
     */
    AppLovinAd applovinAd;
    /**
     * Written by the show chains and by each listener's open or display callback; ReshowTimer
     * cancels itself when it reads true.
     */
    boolean adShown = false;
    /**
     * True while a CooldownTimer runs; tryShowInterstitial refuses to show during that time.
     */
    private boolean cooldownActive = false;
    /**
     * Set in init when the ads style is admob_validate; then a failed Admob show gets no fallback
     * and ironSource is not preloaded.
     */
    private boolean validateMode;

    /**
     * Length and tick interval in milliseconds that AdStartTask passes to ReshowTimer: 3000 ms in
     * total, checked every 500 ms.
     */
    long initialDelay = 3000L;
    long retryDelay = 500L;

    private InterstitialListener ironSourceListener = null;
    boolean appLovinEnabled;

    private static InterstitialManager instance;

    /**
     * Initializes the Admob and AppLovin SDKs per manager; failures are ignored so construction
     * still completes.
     */
    private InterstitialManager(Context ctx) {
        this.context = ctx;
        try {
            MobileAds.initialize(ctx, ctx.getString(R.string.admob_app_id));
            AppLovinSdk.initializeSdk(ctx);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Builds a new manager on each call without setting the singleton.
     */
    public static InterstitialManager create(Context ctx) {
        return new InterstitialManager(ctx);
    }

    /**
     * Returns null while MainApplication has no instance; the shared manager is built from the
     * application context.
     */
    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    if (MainApplication.getInstance() != null) {
                        instance = create(MainApplication.getInstance().getApplicationContext());
                    }
                }
            }
        }
        return instance;
    }

    private boolean showAdmob() {
        if (isAdmobLoaded()) {
            try {
                admobInterstitial.show();
                return true;
            } catch (Exception e) {
                // A show that throws drops the Admob ad so the next loadAdmobAd call rebuilds it
                // through initAdmob.
                admobInterstitial = null;
            }
        }
        return false;
    }

    private boolean showApplovin() {
        if (isApplovinReady()) {
            try {
                applovinInterstitial.show();
                return true;
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    /**
     * Creates the AppLovin dialog with its display listener, then calls preloadInterstitial, which
     * now finds the dialog set and requests an ad.
     */
    private void initApplovin() {
        applovinInterstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        applovinInterstitial.setAdDisplayListener(new AppLovinDisplayListener(this));
        preloadInterstitial();
    }

    private void initAdmob() {
        try {
            // The unit id saved under inter_unit_id wins; an empty value falls back to the
            // resource id.
            String adUnitId = AppPrefs.getInstance().getStringOrEmpty("inter_unit_id");
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = context.getString(R.string.admod_ad_inter_unit_id);
            }
            admobInterstitial = new InterstitialAd(context);
            admobInterstitial.setAdUnitId(adUnitId);
            admobInterstitial.setAdListener(new AdStateListener(this));
            // admobInterstitial is already set here, so this loadAdmobAd call takes its load
            // branch instead of calling initAdmob again.
            loadAdmobAd();
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "error: ");
        }
    }

    private boolean isAdmobLoaded() {
        return admobInterstitial != null && admobInterstitial.isLoaded();
    }

    private boolean isApplovinReady() {
        // Needs both a received AppLovinAd and the dialog's own readiness.
        return applovinAd != null && applovinInterstitial.isAdReadyToDisplay();
    }

    final void loadApplovinAd() {
        if (!applovinInterstitial.isAdReadyToDisplay()) {
            AppLovinSdk.getInstance(context).getAdService()
                    .loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinLoadListener(this));
        }
    }

    final void loadAdmobAd() {
        try {
            if (admobInterstitial == null) {
                initAdmob();
            } else if (!isAdmobLoaded() && !admobInterstitial.isLoading()) {
                // A request is sent only when no ad is loaded or loading, so repeated calls do not
                // stack requests.
                admobInterstitial.loadAd(buildAdRequest());
            }
        } catch (Exception e) {
            // Any failure drops the ad object; the next call starts over with initAdmob.
            admobInterstitial = null;
        }
    }

    private void preloadInterstitial() {
        try {
            // Returns early unless appLovinEnabled is set, so init sets that flag before calling
            // this.
            if (!appLovinEnabled) return;

            if (applovinInterstitial == null) {
                initApplovin();
            } else if (!isApplovinReady()) {
                loadApplovinAd();
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }

    final void proceedToNext() {
        try {
            // Exceptions, including a missing application instance, are swallowed so ad callbacks
            // are not interrupted.
            MainApplication.getInstance().sendCloseBroadcast();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Fallback order: AppLovin, then Admob if loaded, then ironSource's when it is ready, else continue.
     * The mutual recursion with showAdmobThenApplovin ends because Admob is entered only when
     * loaded, and a failed Admob show clears that ad.
     */
    final synchronized void showApplovinThenAdmob() {
        adShown = showApplovin();
        if (!adShown) {
            if (isAdmobLoaded()) {
                showAdmobThenApplovin();
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            } else {
                proceedToNext();
            }
        }
    }

    final synchronized void showAdmobThenApplovin() {
        adShown = showAdmob();
        // In validate mode a failed Admob show stops here without fallback or proceedToNext; when
        // the call came from AdStartTask, its ReshowTimer continues the flow later because adShown
        // stays false.
        if (!adShown && !validateMode) {
            if (appLovinEnabled) {
                showApplovinThenAdmob();
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            } else {
                proceedToNext();
            }
        }
    }

    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        // When interstitials are not supported, the request asks Admob for PG-rated content
        // through the max_ad_content_rating extra.
        if (!AppPrefs.getInstance().isSupportInter()) {
            extras.putString("max_ad_content_rating", "PG");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public void startCooldown() {
        // The value is in seconds: for 5, CooldownTimer runs 5000 ms with ticks every 500 ms; zero
        // or less means no cooldown.
        long waitSeconds = AppPrefs.getInstance().getLong("waitingShowNextInter", 0L);
        if (waitSeconds > 0) {
            new CooldownTimer(waitSeconds * 1000, waitSeconds * 100).start();
        }
    }

    /**
     * Started by AdStartTask before a show attempt: a tick that sees adShown cancels it, so
     * onFinish does not run; if no ad opens within the length, onFinish calls proceedToNext so the
     * screen is not left waiting.
     */
    class ReshowTimer extends CountDownTimer {
        public ReshowTimer(long ms, long interval) {
            super(ms, interval);
        }

        @Override
        public void onTick(long remaining) {
            if (adShown) cancel();
        }

        @Override
        public void onFinish() {
            proceedToNext();
        }
    }

    private class CooldownTimer extends CountDownTimer {
        public CooldownTimer(long ms, long interval) {
            super(ms, interval);
            // The flag is raised at construction, before start, and lowered only in onFinish.
            cooldownActive = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            cooldownActive = false;
        }
    }

    public Handler getHandler() {
        if (mainHandler == null) {
            // Created lazily on the main looper, so AdStartTask and the timers it creates run on
            // the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void init() {
        String adsType = AppPrefs.getInstance().getAdsStyle();
        appLovinEnabled = AppPrefs.getInstance().isSupportAppLovin();
        validateMode = "admob_validate".equalsIgnoreCase(adsType);

        loadAdmobAd();
        if (appLovinEnabled) {
            preloadInterstitial();
        }

        // Registers the ironSource listener only once, even if init runs again.
        if (ironSourceListener == null) {
            ironSourceListener = new InterAdCallback(this);
            IronSource.setInterstitialListener(ironSourceListener);
        }

        if (!validateMode && !IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
        }
    }

    /**
     * Clears the singleton so the next getInstance builds a new manager and sets up the SDKs
     * again.
     */
    public void release() {
        admobInterstitial = null;
        mainHandler = null;
        context = null;
        instance = null;
    }

    public synchronized boolean tryShowInterstitial() {
        // Returns false after calling proceedToNext when a cooldown runs, interstitials are
        // disabled or there is no network; true means only that an AdStartTask was queued, not
        // that an ad appeared.
        if (cooldownActive || !AppPrefs.getInstance().isSupportInter()
                || !NetworkUtils.isNetworkAvailable(context)) {
            proceedToNext();
            return false;
        } else {
            getHandler().post(new AdStartTask(this));
            return true;
        }
    }
}
