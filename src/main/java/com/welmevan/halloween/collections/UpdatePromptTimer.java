/*
 * Timer with a single job: the check against RingtoneCacheUtils.requestCount, which is read when
 * onFinish runs, not when the timer starts.
 */
package com.welmevan.halloween.collections;

import android.os.CountDownTimer;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class UpdatePromptTimer extends CountDownTimer {
    final MainActivity activity;

    UpdatePromptTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /**
     * Ticks do nothing, so countDownInterval has no visible effect.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // The dialog needs requestCount of 2 or more when the timer ends; 0 or 1 shows nothing.
        if (RingtoneCacheUtils.requestCount > 1) {
            activity.showUpdateDialog();
        }
    }
}
