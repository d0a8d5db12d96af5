/*
 * Holds the app-wide settings, either parsed by Gson from the commonInfo object or rebuilt by
 * newCommonInfo from stored prefs. Most string getters pass through text(), so callers get ""
 * instead of null; getServer alone returns the raw value, and setServer is the only setter. Fields
 * with no pref key, such as serverClt, checkServer or activeServer, stay null or false after
 * newCommonInfo and are only ever filled from JSON.
 */
package com.welmevan.halloween.collections.model;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * The app settings of the config JSON ("commonInfo"; Gson field names are the JSON keys). Fields the
 * JSON leaves out keep the defaults below, which are the ones the pref readers use.
 * newCommonInfo rebuilds the settings from the prefs SettingsSaver and MainApplication wrote.
 */
public class CommonInfo {
    private String server;
    private String storage;
    private String serverNtf;
    private String serverNtfV2;
    private String serverClt;
    /**
     * These initializers run in the implicit no-arg constructor, which is what newCommonInfo calls
     * before reading the prefs.
     */
    private int awaitSend = 60;
    private int maxListen = 7;
    private int adCount = 7;
    private int nativeAdCount = 0;
    private String typeAds = "admob_validate";
    private boolean supportNative;
    private boolean supportInter;
    private boolean supportApplovin;
    private boolean supportIronsrc;
    private long waitingShowInter;
    private boolean logPlay;
    /**
     * The only boolean that defaults to true; newCommonInfo keeps this by passing true as the pref
     * fallback.
     */
    private boolean playHandler = true;
    private boolean keepScreenOn;
    private String supportOpenWeb;
    private boolean coordinator;
    private String interUnitId;
    private int fixedKeywordNum = 3;
    private String scenarioNotify;
    private String delayConfig;
    private String endpointMnt;
    private long lastUpdate;
    private String checkServer;
    private String checkStorage;
    private String countryCodeURL;
    private String delayCountries;
    private String ifbCountries;
    private String latestVersion;
    private String originStoragePattern;
    private String urlStorageFailed;
    private String urlDefaultInfo;
    private boolean activeServer;
    private boolean supportS3Default;

    /**
     * Builds a fresh object and copies one pref per field; each numeric fallback is the field's
     * own initial value, read from info before it is overwritten. prefs must not be null.
     */
    public static CommonInfo newCommonInfo(AppPrefs prefs) {
        CommonInfo info = new CommonInfo();
        // server comes from the prefs' own getter rather than a key read here.
        info.server = prefs.getServer();
        String storage = prefs.getString("setting_storage", "");
        // An empty stored value counts as unset: "" falls back to ApiConfig.storageUrl, while any
        // non-empty value is kept as is.
        info.storage = storage.isEmpty() ? ApiConfig.storageUrl : storage;
        // Both notify domains default to "" rather than null, so they match what getServerNtf and
        // getServerNtfV2 return for a missing value.
        info.serverNtf = prefs.getString("notify_domain", "");
        info.serverNtfV2 = prefs.getString("setting_domain_ntf_v2", "");
        // Example: with no "await_send" pref, getInt returns info.awaitSend, which is still 60, so
        // the value is unchanged.
        info.awaitSend = prefs.getInt("await_send", info.awaitSend);
        info.maxListen = prefs.getInt("max_listen", info.maxListen);
        info.adCount = prefs.getInt("ad_count", info.adCount);
        info.nativeAdCount = prefs.getInt("native_ad_count", info.nativeAdCount);
        info.typeAds = prefs.getString("STYLE_ADS", info.typeAds);
        info.supportNative = prefs.getBoolean("supportNative");
        info.supportInter = prefs.getBoolean("supportInter");
        info.supportApplovin = prefs.getBoolean("support_app_lovin");
        info.supportIronsrc = prefs.getBoolean("supportIronsrc");
        // Both long values fall back to 0 when the pref is absent.
        info.waitingShowInter = prefs.getLong("waitingShowNextInter", 0L);
        info.logPlay = prefs.getBoolean("log_play");
        info.playHandler = prefs.getBoolean("play_handler", true);
        info.keepScreenOn = prefs.getBoolean("keep_screen_on");
        // These string prefs use getStringOrEmpty, which needs no fallback argument.
        info.supportOpenWeb = prefs.getStringOrEmpty("supportOpenWeb");
        info.coordinator = prefs.getBoolean("coordinator");
        info.interUnitId = prefs.getStringOrEmpty("inter_unit_id");
        info.fixedKeywordNum = prefs.getInt("fixedKeywordNum", info.fixedKeywordNum);
        info.scenarioNotify = prefs.getStringOrEmpty("scenario_notify");
        info.delayConfig = prefs.getStringOrEmpty("delay_config_key");
        info.endpointMnt = prefs.getStringOrEmpty("endpoint_key");
        info.lastUpdate = prefs.getLong("setting_last_update", 0L);
        return info;
    }

    /**
     * Maps null to "" so string getters routed through it never return null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getServer() {
        return server;
    }

    /**
     * Lets callers replace the server after parsing or rebuilding.
     */
    public void setServer(String server) {
        this.server = server;
    }

    public String getStorage() {
        return text(storage);
    }

    public String getServerNtf() {
        return text(serverNtf);
    }

    public String getServerNtfV2() {
        return text(serverNtfV2);
    }

    public String getServerClt() {
        return text(serverClt);
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public int getMaxListen() {
        return maxListen;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getNativeAdCount() {
        return nativeAdCount;
    }

    public String getTypeAds() {
        return text(typeAds);
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public boolean isSupportApplovin() {
        return supportApplovin;
    }

    public boolean isSupportIronsrc() {
        return supportIronsrc;
    }

    public long getWaitingShowInter() {
        return waitingShowInter;
    }

    public boolean isLogPlay() {
        return logPlay;
    }

    public boolean isPlayHandler() {
        return playHandler;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public String getSupportOpenWeb() {
        return text(supportOpenWeb);
    }

    public boolean isCoordinator() {
        return coordinator;
    }

    public String getInterUnitId() {
        return text(interUnitId);
    }

    public int getFixedKeywordNum() {
        return fixedKeywordNum;
    }

    public String getScenarioNotify() {
        return text(scenarioNotify);
    }

    public String getDelayConfig() {
        return text(delayConfig);
    }

    public String getEndpointMnt() {
        return text(endpointMnt);
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getCheckServer() {
        return text(checkServer);
    }

    public String getCheckStorage() {
        return text(checkStorage);
    }

    public String getCountryCodeURL() {
        return text(countryCodeURL);
    }

    public String getDelayCountries() {
        return text(delayCountries);
    }

    public String getIfbCountries() {
        return text(ifbCountries);
    }

    public String getLatestVersion() {
        return text(latestVersion);
    }

    public String getOriginStoragePattern() {
        return text(originStoragePattern);
    }

    public String getUrlStorageFailed() {
        return text(urlStorageFailed);
    }

    public String getUrlDefaultInfo() {
        return text(urlDefaultInfo);
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public boolean isSupportS3Default() {
        return supportS3Default;
    }
}
