/*
 * Copies CommonInfo's server, ad, feature-flag and misc settings into AppPrefs under fixed keys
 * and then calls reset on the preferences object. Some keys are read back elsewhere:
 * InterstitialManager takes inter_unit_id as its Admob unit id and waitingShowNextInter as its
 * cooldown.
 */
package com.welmevan.halloween.collections.config;

import com.welmevan.halloween.collections.model.CommonInfo;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * SettingsSaver.java - Persists CommonInfo settings to the app preferences.
 */
public class SettingsSaver {

    public static void saveSettings(CommonInfo ci) {
        AppPrefs p = AppPrefs.getInstance();

        // Server endpoints
        p.put("setting_server",    ci.getServer());
        p.put("setting_storage",   ci.getStorage());
        p.put("notify_domain",     ci.getServerNtf());
        p.put("setting_domain_ntf_v2", ci.getServerNtfV2());

        // Key names do not always follow the getter names, so readers must use the key strings
        // exactly as written here.
        p.put("await_send", ci.getAwaitSend());
        p.put("max_listen", ci.getMaxListen());

        // Ad settings
        p.put("ad_count",        ci.getAdCount());
        p.put("native_ad_count", ci.getNativeAdCount());
        p.put("STYLE_ADS",       ci.getTypeAds());
        p.put("supportNative",   ci.isSupportNative());
        p.put("supportInter",    ci.isSupportInter());
        p.put("support_app_lovin",    ci.isSupportApplovin());
        p.put("supportIronsrc",  ci.isSupportIronsrc());
        // Stored in seconds; InterstitialManager.startCooldown multiplies it by 1000 and skips the
        // cooldown when it is zero or less.
        p.put("waitingShowNextInter", ci.getWaitingShowInter());

        // Feature flags
        p.put("log_play",         ci.isLogPlay());
        p.put("play_handler",     ci.isPlayHandler());
        p.put("keep_screen_on",   ci.isKeepScreenOn());
        p.put("supportOpenWeb",   ci.getSupportOpenWeb());
        p.put("coordinator",      ci.isCoordinator());

        // Misc
        p.put("inter_unit_id",    ci.getInterUnitId());
        p.put("fixedKeywordNum",  ci.getFixedKeywordNum());
        p.put("scenario_notify",  ci.getScenarioNotify());
        p.put("delay_config_key", ci.getDelayConfig());

        // Runs only after every put, so it acts on the full new set of values.
        p.reset();
    }
}
