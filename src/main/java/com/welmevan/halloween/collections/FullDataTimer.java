/*
 * Counts down and, when done, marks full data as fetched, points the API at the server stored in
 * preferences, drops the cached default online ringtones and, if the application requested a
 * refresh, broadcasts "UpdateListView".
 */
package com.welmevan.halloween.collections;

import android.content.Intent;
import android.os.CountDownTimer;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.prefs.AppPrefs;

class FullDataTimer extends CountDownTimer {
    final MainApplication.InitTask initTask;

    FullDataTimer(MainApplication.InitTask initTask, long millisInFuture, long countDownInterval, AppPrefs prefs, MainApplication application) {
        super(millisInFuture, countDownInterval);
        this.initTask = initTask;
        this.prefs = prefs;
        this.application = application;
    }

    @Override
    public void onFinish() {
        this.prefs.put("getfulldata", true);
        ApiConfig.getInstance().setDomain(this.prefs.getServer());
        RingtoneCacheUtils.defaultOnlineRingtones = null;
        if (this.application.refreshRequested) {
            Intent i = new Intent("UpdateListView");
            this.application.sendBroadcast(i);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    final MainApplication application;
    final AppPrefs prefs;
}
