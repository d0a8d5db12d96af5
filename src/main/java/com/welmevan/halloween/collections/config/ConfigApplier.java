/*
 * Background task started by RemoteConfigListener after a successful fetch. It passes the parsed
 * CommonInfo to MainApplication.applyConfigData, and only after that clears
 * RingtoneCacheUtils.defaultOnlineRingtones and calls DataRepository.reset.
 */
package com.welmevan.halloween.collections.config;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.model.CommonInfo;

/** ConfigApplier.java — applying config data on background thread */
class ConfigApplier implements Runnable {
    final RemoteConfigListener listener;
    final MainApplication application;
    final CommonInfo info;

    ConfigApplier(RemoteConfigListener listener, MainApplication application, CommonInfo info) {
        this.listener = listener;
        this.application = application;
        this.info = info;
    }

    @Override
    public void run() {
        MainApplication.applyConfigData(application, info, null);
        RingtoneCacheUtils.defaultOnlineRingtones = null;
        DataRepository.reset();
    }
}
