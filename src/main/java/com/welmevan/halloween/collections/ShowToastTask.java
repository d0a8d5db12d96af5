/*
 * A Runnable that shows a toast of a string resource for a given duration, using the application
 * context; MainActivity posts it with runOnUiThread.
 */
package com.welmevan.halloween.collections;

import android.widget.Toast;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class ShowToastTask implements Runnable {
    final MainActivity activity;
    final int textResId;
    final int duration;

    ShowToastTask(MainActivity activity, int textResId, int duration) {
        this.activity = activity;
        this.textResId = textResId;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(this.activity.getApplicationContext(), this.textResId, this.duration).show();
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, ShowToastTask.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
