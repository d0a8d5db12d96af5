package com.welmevan.halloween.collections.fragments;

import android.os.CountDownTimer;

/**
 * When the countdown ends, the collection list is loaded without halloween. Ticks do nothing.
 */
class PreviewTimer extends CountDownTimer {

    final HomeFragment fragment;

    PreviewTimer(HomeFragment homefragment, long l, long l1) {
        super(l, l1);
        fragment = homefragment;
    }

    public void onFinish() {
        fragment.loadHalloween();
    }

    public void onTick(long l) {
    }
}
