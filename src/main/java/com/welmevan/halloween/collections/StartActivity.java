/*
 * Runs the splash screen. A deep-link URL is turned into a search key, a five-image loading
 * animation loops, and a 1.5 second SplashTimer starts on resume. When it ends, a first run shows
 * the start container and waits for the start button; otherwise the activity finishes itself.
 * Every finish goes through the overridden finish, which cancels the timer, handles the
 * notification and search extras, and opens MainActivity with the search key before closing.
 */
package com.welmevan.halloween.collections;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.AlarmNotification;

import java.util.Arrays;

public class StartActivity extends BaseNavigationActivity {
    /**
     * Created once by startSplashTimer and cancelled in finish.
     */
    private SplashTimer splashTimer;
    private String pendingSearchKey = "";

    // Extracts a search key from the deep-link URL the activity was opened with
    private void parseIntentUrl() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String url = String.valueOf(intent.getData());
            // Keys are tried in list order and the first found past position 0 wins, so a URL
            // containing both "/tim-kiem/" and "/bai-hat/" uses "/tim-kiem/".
            for (String key : Arrays.asList("/tim-kiem/", "/bai-hat/", "/danh-muc/", "/top-news", "/top-downloads")) {
                int startIndex = url.indexOf(key);
                if (startIndex > 0) {
                    // These two keys map to fixed search keys and ignore the rest of the URL.
                    if (key.equals("/top-news")) {
                        pendingSearchKey = "topnew";
                        return;
                    } else if (key.equals("/top-downloads")) {
                        pendingSearchKey = "topdown";
                        return;
                    }
                    // Example: a path ending "/tim-kiem/abc-def_1.html" gives "abc-def_1.html"
                    // here, then "abc def 1" after the replacements.
                    pendingSearchKey = url.substring(startIndex + key.length());
                    // ".html" is removed before dots become spaces below; otherwise "x.html" would
                    // turn into "x html".
                    pendingSearchKey = pendingSearchKey.replace(".html", "")
                                                       .replace("_", " ")
                                                       .replace("-", " ")
                                                       .replace("%20", " ")
                                                       .replace("+", " ");
                    pendingSearchKey = pendingSearchKey.replace(".", " ");
                    // Collapses runs of spaces: "a - b" becomes "a   b" after the replacements,
                    // then "a  b", then "a b".
                    while (pendingSearchKey.contains("  ")) {
                        pendingSearchKey = pendingSearchKey.replace("  ", " ");
                    }
                    return;
                }
            }
        }
    }

    /**
     * onResume calls this on every resume, but the null check under synchronized lets only the
     * first call create and start the timer, so returning to the screen does not restart the
     * countdown.
     */
    private synchronized void startSplashTimer() {
        if (splashTimer == null) {
            // onFinish fires after 1500 ms; the 1000 ms tick interval does nothing because onTick
            // is empty.
            splashTimer = new SplashTimer(1500, 1000);
            splashTimer.start();
        }
    }

    private void startLoadingAnimations() {
        ImageView img1 = (ImageView) findViewById(R.id.img_loading1);
        ImageView img2 = (ImageView) findViewById(R.id.img_loading2);
        ImageView img3 = (ImageView) findViewById(R.id.img_loading3);
        ImageView img4 = (ImageView) findViewById(R.id.img_loading4);
        ImageView img5 = (ImageView) findViewById(R.id.img_loading5);

        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start1);
        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start2);
        Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start3);
        Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start4);
        Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start5);
        Animation animation6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start5_reverse);
        Animation animation7 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start4_reverse);
        Animation animation8 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start3_reverse);
        Animation animation9 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start2_reverse);
        Animation animation10 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start_reverse);

        img1.startAnimation(animation1);
        // Forward step: animation1 on img1 starts animations 2 to 5 on img2 to img5 and, when it
        // ends, the reverse animation10 on img1.
        animation1.setAnimationListener(new ForwardAnimationListener(this, img2, animation2, img3, animation3, img4, animation4, img5, animation5, img1, animation10));

        // Reverse step: animation10 starts the reverse animations on img5 down to img2 and, when
        // it ends, restarts animation1 on img1, so the cycle repeats.
        animation10.setAnimationListener(new ReverseAnimationListener(this, img5, animation6, img4, animation7, img3, animation8, img2, animation9, img1, animation1));
    }

    private void openMainActivity() {
        try {
            findViewById(R.id.progress_bar_loading).setVisibility(View.VISIBLE);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle animation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_main_activity, R.anim.hide_activity).toBundle();
            if (!TextUtils.isEmpty(pendingSearchKey)) {
                intent.putExtra("onSearchKey", pendingSearchKey);
            }
            startActivity(intent, animation);
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(pendingSearchKey)) {
                intent.putExtra("onSearchKey", pendingSearchKey);
            }
            startActivity(intent);
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        parseIntentUrl();

        startLoadingAnimations();
        // The start button shown on first run only finishes; finish does the hand-off to
        // MainActivity.
        findViewById(R.id.txt_start).setOnClickListener(new FinishClickListener(this));
    }

    @Override
    public void finish() {
        // Cancelled so the timer cannot call finish again after a tap on the start button already
        // did.
        if (splashTimer != null) {
            splashTimer.cancel();
        }

        String keyId = getIntent().getStringExtra("idLastSent");
        if (keyId != null && !keyId.isEmpty()) {
            // A launch from a notification marks that notification as sent by its id and clears
            // the launcher badge count.
            AlarmNotification.markNotificationSent(keyId);
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(getApplicationContext());
        }
        String keySearch = getIntent().getStringExtra("onSearchKey");
        if (keySearch != null && !keySearch.isEmpty()) {
            // An "onSearchKey" extra overrides any key parsed from the deep link.
            pendingSearchKey = keySearch;
        }
        openMainActivity();
        String appStartId = getIntent().getStringExtra("openApp");
        if (appStartId != null && appStartId.length() > 0) {
            k.a.a.c_2.a(this, appStartId);
        }

        super.finish();
    }

    @Override
    protected void onResume() {
        startSplashTimer();
        super.onResume();
    }

    private class SplashTimer extends CountDownTimer {
        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A missing FirstOpenTime reads as 0, so a first run shows the start container and
            // hides the progress bar instead of moving on.
            if (AppPrefs.getInstance().getLong("FirstOpenTime", 0L) <= 0) {
                findViewById(R.id.container_start).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
            } else {
                StartActivity.this.finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
