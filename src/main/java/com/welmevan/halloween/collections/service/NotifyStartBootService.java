package com.welmevan.halloween.collections.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.notify.NotificationScheduler;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * Restarts notifications after boot.
 */
public class NotifyStartBootService extends BroadcastReceiver {

    Context context;
    /**
     * A lowercase, space-separated list. With a null action, String.valueOf gives "null", which
     * matches nothing.
     */
    private final String bootActions = "android.intent.action.BOOT_COMPLETED android.intent.action.QUICKBOOT_POWERON".toLowerCase();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Prefs are set up here because this receiver may run before the app has initialised them.
        if (AppPrefs.getInstance() == null)
            AppPrefs.init(context.getApplicationContext());
        try {
            // Below M, NotifyService starts only for the boot actions. From M on, the daily job is
            // scheduled for any action.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (bootActions.contains(String.valueOf(intent.getAction()).toLowerCase()))
                    context.startService(new Intent(context, NotifyService.class));
            } else {
                NotificationScheduler.scheduleDailyJob(context);
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "NotifyStartBootService.onReceive()");
        }
    }

}
