/*
 * Countdown that does nothing on each tick and calls loadHalloween on its HomeFragment when it
 * finishes.
 */
package com.welmevan.halloween.collections.fragments;

import android.os.CountDownTimer;

class PreviewTimer extends CountDownTimer {

    final HomeFragment fragment;

    PreviewTimer(HomeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    public void onFinish() {
        fragment.loadHalloween();
    }

    public void onTick(long millisUntilFinished) {
    }
}
