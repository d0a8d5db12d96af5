package com.welmevan.halloween.collections.config;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.model.CommonInfo;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * Listener for Firebase Remote Config fetch completion.
 * Parses the fetched config and applies it in a background thread.
 */
final class RemoteConfigListener implements OnCompleteListener<Void> {
    final Activity activity;
    final FirebaseRemoteConfig remoteConfig;

    RemoteConfigListener(FirebaseRemoteConfig remoteConfig, Activity activity) {
        this.remoteConfig = remoteConfig;
        this.activity = activity;
    }

    /**
     * Acts only when the task is successful. The key is "configs" with the package configKey appended. The
     * JSON is skipped when it contains "&quot;" or the stored server lacks "min". Otherwise it is
     * parsed here and applied on a new thread.
     */
    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.activateFetched();
            String configKey = RingtoneCacheUtils.appendPackageSuffix(activity.getApplicationContext(), "configs");
            String rawJson = remoteConfig.getString(configKey);
            if (!rawJson.contains("&quot;")
                    && AppPrefs.getInstance().getServer().contains("min")) {
                MainApplication app = (MainApplication) activity.getApplication();
                CommonInfo info = MainApplication.parseCommonInfo(rawJson);
                new Thread(new ConfigApplier(this, app, info)).start();
            }
        }
    }
}
