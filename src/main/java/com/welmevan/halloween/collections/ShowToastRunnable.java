/*
 * Shows a toast with a string resource and duration through the application context, packaged as a
 * Runnable so it can be posted to another thread's queue; a failure is logged, not thrown.
 */
package com.welmevan.halloween.collections;

import android.widget.Toast;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class ShowToastRunnable implements Runnable {
    final BaseNavigationActivity activity;
    final int messageRes;
    final int duration;

    ShowToastRunnable(BaseNavigationActivity activity, int messageRes, int duration) {
        this.activity = activity;
        this.messageRes = messageRes;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity.getApplicationContext(), messageRes, duration).show();
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, ShowToastRunnable.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
