/*
 * Waits out a countdown and then opens DialogSatisfy from the given activity; ticks are ignored.
 * MainActivity starts it with 500 ms and a 500 ms interval when asked to prompt for satisfaction.
 */
package com.welmevan.halloween.collections;

import android.content.Intent;
import android.os.CountDownTimer;

import com.welmevan.halloween.collections.dialogs.DialogSatisfy;

class SatisfyPromptTimer extends CountDownTimer {
    final MainActivity activity;

    SatisfyPromptTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        this.activity.startActivity(new Intent(this.activity, DialogSatisfy.class));
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
