/*
 * One-shot countdown that, when it finishes, simulates a tap on the detail screen's play status
 * icon through its play click listener; ticks do nothing.
 */
package com.welmevan.halloween.collections;

import android.os.CountDownTimer;

class ClickDelayTimer extends CountDownTimer {
    final DetailActivity activity;

    ClickDelayTimer(DetailActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        activity.playClickListener.onClick(activity.playingStatusIcon);
    }
}
