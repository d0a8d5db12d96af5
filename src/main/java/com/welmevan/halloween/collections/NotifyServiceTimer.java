/*
 * Delayed start of offline notifications from the main screen. When the countdown ends, devices
 * below Marshmallow get a background service, while Marshmallow and later build offline
 * notifications and schedule a daily job.
 */
package com.welmevan.halloween.collections;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

import com.welmevan.halloween.collections.notify.NotificationScheduler;
import com.welmevan.halloween.collections.service.NotifyService;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class NotifyServiceTimer extends CountDownTimer {

    final MainActivity activity;

    NotifyServiceTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Below API 23 the service is started only if it is not already running, which avoids a
        // second startService call on repeated finishes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!RingtoneCacheUtils.isServiceRunning(activity, NotifyService.class)) {
                Intent serviceIntent = new Intent(activity, NotifyService.class);
                activity.startService(serviceIntent);
            }
        } else {
            NotificationScheduler.buildOfflineNotifications(true);
            NotificationScheduler.scheduleDailyJob(activity.getApplicationContext());
        }
    }
}
