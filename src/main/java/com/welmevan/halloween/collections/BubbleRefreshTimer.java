/*
 * Ties a CountDownTimer to MainActivity.updateBubble and keeps no state beyond the activity.
 */
package com.welmevan.halloween.collections;

import android.os.CountDownTimer;

/**
 * Refreshes the bubble badge every tick and once more at the end, so the tick interval sets the
 * refresh rate.
 */
class BubbleRefreshTimer extends CountDownTimer {
    final MainActivity activity;

    /**
     * Example: 10000 ms with a 1000 ms interval refreshes about once a second for ten seconds,
     * then once more from onFinish.
     */
    BubbleRefreshTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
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
