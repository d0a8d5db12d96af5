package com.welmevan.halloween.collections;

import android.os.CountDownTimer;

/**
 * Refreshes ad state every tick and once more at the end, so the tick interval sets the refresh
 * rate.
 */
class AdRefreshTimer extends CountDownTimer {
    final MainActivity activity;

    AdRefreshTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.updateBubble();
    }

    @Override
    public void onFinish() {
        activity.updateBubble();
    }
}
