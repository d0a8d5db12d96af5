/*
 * Runnable that shows a toast with a string resource and duration through the detail screen's
 * application context, and logs instead of throwing if the toast cannot be made or shown.
 */
package com.welmevan.halloween.collections;

import android.widget.Toast;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class ToastRunnable implements Runnable {
    /**
     * Passed straight to Toast.makeText, so it takes a Toast length such as LENGTH_SHORT or
     * LENGTH_LONG.
     */
    final int duration;
    final int messageResId;
    final DetailActivity activity;

    ToastRunnable(DetailActivity activity, final int messageResId, final int duration) {
        this.activity = activity;
        this.messageResId = messageResId;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity.getApplicationContext(),
                    messageResId,
                    duration).show();
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, ToastRunnable.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
