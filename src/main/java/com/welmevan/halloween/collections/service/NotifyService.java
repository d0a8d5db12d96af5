/*
 * Each start schedules the alarm notifications once and then ends that start; the service cannot
 * be bound.
 */
package com.welmevan.halloween.collections.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Notifications below Android 6.0: sets the repeating AlarmNotification alarm, then stops. The
 * alarm itself keeps firing, so the service need not stay alive or be restarted.
 */
public class NotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AlarmNotification().scheduleNotifications(this);
        // stopSelf with this startId stops the service only if no later start has arrived, so an
        // overlapping start still runs.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
