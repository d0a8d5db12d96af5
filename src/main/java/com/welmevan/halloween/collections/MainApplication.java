/*
 * Application entry point that loads a remote configuration and a default ringtone list at startup
 * on a background task, and stores the results in preferences and static settings. onCreate
 * prepares preferences, analytics, Firebase and ads, then starts InitTask, whose doInBackground
 * calls runStartupTasks. fetchCommonInfo takes the first config source that answers.
 * applyConfigData then resolves the country, sets flags, and rebuilds the default ringtone set
 * when it is missing, outdated, or a refresh is requested. InitTask.done is shared state:
 * applyConfigData writes it and onPostExecute reads it before it may start a FullDataTimer.
 */
package com.welmevan.halloween.collections;

import static com.welmevan.halloween.collections.config.RingtoneCacheUtils.appendPackageSuffix;
import static com.welmevan.halloween.collections.config.RingtoneCacheUtils.logError;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welmevan.halloween.collections.ads.InterstitialManager;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.analytics.EventTracker;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.CommonInfo;
import com.welmevan.halloween.collections.model.JsonSetting;
import com.welmevan.halloween.collections.model.Ring;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.model.Settings;
import com.welmevan.halloween.collections.monitor.Monitor;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.OriginStorageManager;
import com.welmevan.halloween.collections.config.DefaultDataLoader;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.config.SettingsSaver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** @noinspection deprecation */
public class MainApplication extends androidx.multidex.MultiDexApplication {
    /**
     * Entries are "language_COUNTRY"; resolveLocaleCountry takes the first entry whose prefix
     * matches the device language, so list order decides which country wins.
     */
    private static final List<String> supportedLocales = Arrays.asList("ar_SA,az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,es_ES,fa_IR,fi_FI,fr_FR,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,pl_PL,pt_BR,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW".split(","));
    /**
     * onCreate replaces this with the Android ID plus an SDK suffix; this value is only seen
     * before that.
     */
    public static String deviceId = "08A3885D9463AE365B56C859AF40041A";
    public static String appVersion = "1.0.0";
    private static MainApplication instance;
    private static boolean debugEnabled;
    /**
     * When true, applyConfigData reloads default ringtones even if a saved set exists, and
     * InitTask fetches the repository lists again after startup.
     */
    boolean refreshRequested = false;

    /**
     * Runs on the class lock, so it never overlaps applyConfigData or another fetch.
     */
    private static synchronized CommonInfo fetchCommonInfo(MainApplication app, InputStream in) {
        // the optional stream is only read up to its first line, then closed
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                reader.readLine();
            } catch (IOException e) {
                logError(e, "Exception");
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    logError(e, "Exception");
                }
            }
        }

        AppPrefs prefs = AppPrefs.getInstance();
        // There is no locale fallback here, so a failed lookup leaves "OT", and replaceStorageUrl
        // keeps the default storage URL for it.
        String countryCode = resolveCountryCode(ApiConfig.countryUrl, prefs.getCountry(), false);
        try {
            String overrideConfig = loadText(ApiConfig.overrideConfigUrl);
            // An override that is empty or contains "firebase" is skipped, and the next source is
            // tried.
            if (!overrideConfig.isEmpty() && !overrideConfig.contains("firebase")) {
                // parseCommonInfo catches its own errors and returns defaults built from
                // preferences, so a malformed override ends the chain here instead of falling
                // through.
                return parseCommonInfo(overrideConfig);
            }
            // The config URL is rewritten to the regional storage for the country; for example,
            // "DE" gives the "/configstorageeu/" path.
            String endpointConfig = loadText(replaceStorageUrl(countryCode, ApiConfig.storageConfigUrl));
            if (!endpointConfig.isEmpty()) {
                return parseCommonInfo(endpointConfig);
            }
            String key = appendPackageSuffix(app.getApplicationContext(), "configs");
            String remoteConfig = FirebaseRemoteConfig.getInstance().getString(key);
            // HTML-escaped quotes are turned back into real quotes before parsing. Such a value is
            // used only while full-data mode is off; otherwise the method falls through to the
            // failure path.
            if (remoteConfig.contains("&quot;")) {
                if (!prefs.isFullData()) {
                    return parseCommonInfo(remoteConfig.replace("&quot;", "\""));
                }
            } else if (!remoteConfig.isEmpty()) {
                return parseCommonInfo(remoteConfig);
            }
        } catch (Exception e) {
            logError(e, "MainApplication");
        }
        // Reached when every source is empty or rejected, or when a step throws; the result is
        // then built from saved preferences.
        Analytics.getInstance().logEvent("RequestAllConfigFailed", 1);
        return CommonInfo.newCommonInfo(prefs);
    }

    /**
     * Public entry point that parses a config JSON string with no side stream.
     */
    public static CommonInfo parseCommonInfo(String json) {
        return parseCommonInfoFromStream(json, null);
    }

    /**
     * When a stream is given, it is read to its first line and closed, as in fetchCommonInfo; then
     * the JSON is parsed.
     */
    private static CommonInfo parseCommonInfoFromStream(String json, InputStream in) {
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                reader.readLine();
            } catch (IOException e) {
                logError(e, "Exception");
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    logError(e, "Exception");
                }
            }
        }
        try {
            JsonSetting setting = new com.google.gson.Gson().fromJson(json, JsonSetting.getType());
            CommonInfo info = setting.getCommonInfo();
            // Settings are saved before the static fields are updated. If an exception is thrown
            // after this point, whatever was already applied stays, and defaults are returned.
            SettingsSaver.saveSettings(info);
            // Only non-empty values replace the current ApiConfig fields, so a config that omits
            // one keeps the earlier value.
            if (!TextUtils.isEmpty(info.getOriginStoragePattern())) {
                ApiConfig.originStoragePattern = info.getOriginStoragePattern();
            }
            if (!TextUtils.isEmpty(info.getUrlStorageFailed())) {
                ApiConfig.urlStorageFailed = info.getUrlStorageFailed();
            }
            if (!TextUtils.isEmpty(info.getDelayConfig())) {
                RingtoneCacheUtils.updateDelayConfig();
            }
            // The endpoint value is both saved under "endpoint_key" and used as the monitor's user
            // ID.
            if (!TextUtils.isEmpty(info.getEndpointMnt())) {
                AppPrefs.getInstance().put("endpoint_key", info.getEndpointMnt());
                Monitor.getInstance().setUserId(info.getEndpointMnt());
            }
            return info;
        } catch (Exception e) {
            // Any parse failure, including a missing CommonInfo, yields defaults from preferences.
            logError(e, "MainApplication");
            return CommonInfo.newCommonInfo(AppPrefs.getInstance());
        }
    }

    /**
     * Example: device language "pt" matches "pt_BR", so "BR" is saved as the country and returned.
     * A language with no entry returns "OT" and saves nothing.
     */
    public static String resolveLocaleCountry() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        for (String code : supportedLocales) {
            if (!code.startsWith(lang)) {
                continue;
            }
            // Removing "lang_" leaves the country part of the entry.
            String country = code.replace(lang + "_", "");
            AppPrefs.getInstance().setCountry(country);
            return country;
        }
        return "OT";
    }

    /**
     * Overload that falls back to the device locale when the lookup fails.
     */
    private static String resolveCountryCode(String url, String country) {
        return resolveCountryCode(url, country, true);
    }

    private static String resolveCountryCode(String url, String country, boolean isStatic) {
        // A lookup is made only for the placeholder country "OT" with a non-empty URL; any other
        // country is returned as given.
        if ("OT".equalsIgnoreCase(country) && !url.isEmpty()) {
            try {
                // The device language is sent as the lang query parameter.
                String loadUrl =  url.concat("?lang=").concat(Locale.getDefault().getLanguage());
                String responseBody = HttpLoader.loadDefault(loadUrl);
                if (responseBody != null) {
                    String trimmed = responseBody.trim().toUpperCase();
                    // Only a two-character answer is accepted after trimming and upper-casing; for
                    // example, " us\n" becomes "US" and is saved under "setting_country".
                    if (trimmed.length() == 2) {
                        AppPrefs.getInstance().put("setting_country", trimmed);
                        return trimmed;
                    }
                }
                // With isStatic false, a failed lookup returns "OT" unchanged; an exception also
                // returns the incoming country.
                if (isStatic) {
                    country = resolveLocaleCountry();
                }
            } catch (Exception e) {
                logError(e, "getCountryCode()");
            }
        }
        return country;
    }

    /**
     * Returns false on every path; its results are delivered through preferences and static
     * fields.
     */
    public static synchronized boolean applyConfigData(MainApplication app, CommonInfo commonInfo, InputStream fullDataStream) {
        if (debugEnabled) {
            FileOutputStream fos = null;
            try {
                File file = new File("fileName");
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                logError(e, "checkBuild Error: " + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        logError(e, "checkBuild Close Error: " + e.getMessage());
                    }
                }
            }
            OutputStreamWriter print = new OutputStreamWriter(System.out);
            try {
                print.close();
            } catch (IOException e) {
                // ignored
            }
        }

        if (fullDataStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fullDataStream));
            try {
                reader.readLine();
            } catch (IOException e) {
                logError(e, "Exception");
            } finally {
                try {
                    fullDataStream.close();
                } catch (IOException e) {
                    logError(e, "Exception");
                }
            }
        }
        // Takes the class lock the method already holds; Java monitors are reentrant, so this does
        // not block.
        synchronized (MainApplication.class) {
            AppPrefs prefs = AppPrefs.getInstance();
            String country = prefs.getCountry();
            // First tries the app-wide country URL without locale fallback. If the result is still
            // "OT", it tries the config's own country URL, with fallback to the device locale.
            String address = resolveCountryCode(ApiConfig.countryUrl, country, false);
            if ("OT".equalsIgnoreCase(address)) {
                address = resolveCountryCode(commonInfo.getCountryCodeURL(), "OT");
            }
            //force done
            String delayCountry = commonInfo.getDelayCountries();
            // A case-insensitive substring test; for example, address "VN" matches a list
            // "in,vn,th". A match marks InitTask done, which blocks the full-data flag below and
            // the timer in onPostExecute.
            if (!delayCountry.isEmpty() && delayCountry.toLowerCase().contains(address.toLowerCase())) {
                InitTask.done = true;
            }

            //GET DATA FULL
            if (!InitTask.isDone() && !prefs.isFullData() && commonInfo.isActiveServer()) {
                // Set only when the task is not done, full-data mode is off, and the server is
                // marked active.
                prefs.put("getfulldata", Boolean.TRUE);
            }

            //ADS STYLE
            String countryList = commonInfo.getIfbCountries();
            // Same substring match, against the ad country list.
            if (countryList.toLowerCase().contains(address.toLowerCase())) {
                prefs.put("STYLE_ADS", "only_admob");
            }

            prefs.reset();

            // The server is read from preferences after the reset; the config is then published to
            // RingtoneCacheUtils for other code.
            commonInfo.setServer(prefs.getServer());
            RingtoneCacheUtils.commonInfo = commonInfo;

            if (!TextUtils.isEmpty(commonInfo.getLatestVersion())) {
                try {
                    // Format is "<count>_<flag>", e.g. "5_required" sets requestCount 5 and
                    // forceUpdate true. A value without "_" is skipped; a parse error is logged.
                    // Both leave the earlier values.
                    String[] latestVersion = commonInfo.getLatestVersion().split("_");
                    if (latestVersion.length > 1) {
                        RingtoneCacheUtils.requestCount = Integer.parseInt(latestVersion[0]);
                        RingtoneCacheUtils.forceUpdate = latestVersion[1].contains("required");
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            // Must run after the address is final, since ApiConfig is built from it.
            ApiConfig.create(commonInfo, Locale.getDefault().getLanguage(), address);

            // Fallback when no last-update time is saved, so a later config time counts as newer.
            Long defaultUpdateTime = 1457836462781L;
            Long lastUpdate = prefs.getLong("setting_last_update", defaultUpdateTime);
            String pageId = prefs.getString("defaultPageId", "0");
            Set<String> savedDefaultRingtones = prefs.getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA");

            // Both null and empty count as having no saved data.
            boolean hasSavedData = savedDefaultRingtones != null && !savedDefaultRingtones.isEmpty();
            // Reloads only when nothing is saved or a refresh was requested, and then only if the
            // config's time is newer than the saved one or is zero.
            if (!hasSavedData || app.refreshRequested) {
                if (commonInfo.getLastUpdate() > lastUpdate || commonInfo.getLastUpdate() == 0L) {
                    try {
                        String defaultData = "";
                        // The first source is the config's default-info URL, built from the
                        // country, page, config flag, optional token and app key.
                        if (!RingtoneCacheUtils.isBlank(commonInfo.getUrlDefaultInfo())) {
                            String token = RingtoneCacheUtils.getToken();
                            // The app config is appended only to a non-empty token; otherwise no
                            // token text is sent.
                            if (!TextUtils.isEmpty(token)) {
                                String config = RingtoneCacheUtils.getAppConfig(app);
                                token = token.concat(config);
                            } else {
                                token = "";
                            }
                            String url = commonInfo.getUrlDefaultInfo().concat("?country=").concat(address)
                                    .concat("&page=").concat(pageId)
                                    .concat("&config=true").concat(token)
                                    .concat("&appid=").concat(RingtoneCacheUtils.appKey);
                            defaultData = HttpLoader.loadCached(url);
                        }
                        // Fallback sources are tried only when nothing is saved yet. A refresh
                        // with saved data therefore keeps the old set if the first URL returns
                        // blank.
                        if (RingtoneCacheUtils.isBlank(defaultData) && !hasSavedData) {
                            String url;
                            if (commonInfo.isSupportS3Default()) {
                                url = replaceStorageUrl(address, ApiConfig.defaultDataUrl);
                                defaultData = HttpLoader.loadCached(url);
                            } else {
                                // The Firebase value is read only after a successful fetch. A
                                // blank or unread value logs an event and falls back to the
                                // regional storage URL.
                                if (FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                                   String remoteKey =  appendPackageSuffix(app.getApplicationContext(),
                                                                    "default_data");
                                    defaultData = FirebaseRemoteConfig.getInstance().getString(remoteKey);
                                }
                                if (RingtoneCacheUtils.isBlank(defaultData)) {
                                    Analytics.getInstance().logEvent("FirebaseDefaultDataFailed", 1);
                                    url = replaceStorageUrl(address, ApiConfig.defaultDataUrl);
                                    defaultData = HttpLoader.loadCached(url);
                                }
                            }
                        }
                        if (!RingtoneCacheUtils.isBlank(defaultData)) {
                            // serverInfo starts as an empty Settings for the address, and
                            // fallbackInfo shares it until an "ot" entry is found.
                            Settings serverInfo = new Settings(address);
                            Settings fallbackInfo = serverInfo;
                            Iterator<Settings> loadedSettings = ((JsonSetting) new com.google.gson.Gson().fromJson(defaultData, JsonSetting.getType()))
                                    .getServerInfo().iterator();
                            boolean foundTemp = false;
                            // Each entry matching the address replaces serverInfo, and each "ot"
                            // entry replaces fallbackInfo. pageId takes the page ID of the last
                            // matching entry seen, of either kind.
                            while (loadedSettings.hasNext()) {
                                Settings serverSettings = loadedSettings.next();
                                if (serverSettings.getCountry().equalsIgnoreCase(address)) {
                                    serverInfo = serverSettings;
                                    foundTemp = true;
                                    pageId = serverSettings.getPageId();
                                }
                                if (serverSettings.getCountry().equalsIgnoreCase("ot")) {
                                    fallbackInfo = serverSettings;
                                    pageId = serverSettings.getPageId();
                                }
                            }
                            // Uses the "ot" ringtones when no entry matched the address or the
                            // matched list is empty.
                            List<Ring> ringtones = foundTemp ? serverInfo.getRingtones() : fallbackInfo.getRingtones();
                            if (ringtones.isEmpty()) {
                                ringtones = fallbackInfo.getRingtones();
                            }
                            // Indices start at 1000 and rise by one in list order; for example,
                            // three rings get 1000, 1001 and 1002.
                            int index = 1000;
                            savedDefaultRingtones = new HashSet<>();
                            for (Ring ringtone : ringtones) {
                                Ringtone last = Ringtone.newRingtone(
                                        ringtone.getId(),
                                        ringtone.getName(),
                                        ringtone.getPath());
                                last.setIndex(index);
                                // Stored as strings in a set, so entries with identical string
                                // forms collapse into one.
                                savedDefaultRingtones.add(last.toString());
                                index++;
                            }
                            // The set, page ID and update time are saved only after a non-blank
                            // response parses; parse errors are logged and leave the earlier
                            // values.
                            prefs.putStringSet("DEFAULT_ONLINE_CACHE_DATA", savedDefaultRingtones);
                            prefs.put("defaultPageId", pageId);
                            prefs.put("setting_last_update", commonInfo.getLastUpdate());
                        }
                    } catch (Exception e) {
                        logError(e, "MainApplication", "Get info error ");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null until onCreate runs.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns the body only when it is non-null and not whitespace-only. A blank body or a thrown
     * exception gives "", so callers only test isEmpty.
     */
    private static String loadText(String url) {
        try {
            String body = HttpLoader.loadDefault(url);
            if (body != null && !body.trim().isEmpty()) {
                return body;
            }
        } catch (Exception e) {
            logError(e, "MainApplication");
        }
        return "";
    }

    public void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
    }

    /**
     * Example: "DE" is in the first list, so "/configstorage/" becomes "/configstorageeu/" and
     * "us-west-2" becomes "eu-west-2". "VN" gets the asia path and "ap-southeast-1". "US" is in
     * neither list, so the URL comes back unchanged.
     */
    private static String replaceStorageUrl(String country, String storageUrl) {
        String publicCDN = storageUrl;
        String region = "";
        // The lower-cased code is matched against comma-separated lists; the first list is checked
        // first.
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,kr,ja,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(country.toLowerCase())) {
            publicCDN = storageUrl.replace("/configstorage/", "/configstorageeu/");
            region = "eu-west-2";
        } else if (!",af,am,az,bh,bd,bt,bn,kh,cn,cx,cc,io,ge,hk,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tw,tj,th,tr,tm,ae,vn,".contains(country.toLowerCase())) {
            // other countries keep the default storage
        } else {
            publicCDN = storageUrl.replace("/configstorage/", "/configstorageasia/");
            region = "ap-southeast-1";
        }
        // The region name is replaced only when a regional path was chosen.
        if (!region.isEmpty()) {
            publicCDN = publicCDN.replace("us-west-2", region);
        }
        return publicCDN;
    }

    /**
     * Caches the collection list in its string form; an empty list or an exception leaves the
     * previous cache in place.
     */
    public static void saveCollectionCache() {
        try {
            List<Collection> collections = DataRepository.loadCollectionList();
            if (!collections.isEmpty()) {
                AppPrefs.getInstance().put("collection_cache_data", collections.toString());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Fetches the config first because applyConfigData needs it; both run on InitTask's background
     * thread.
     */
    private static boolean runStartupTasks(MainApplication app) {
        CommonInfo commonInfo = fetchCommonInfo(app, null);
        return applyConfigData(app, commonInfo, null);
    }

    /**
     * Broadcasts "CloseDetailActivity" with the sender's simple class name in "SendFrom", for any
     * registered receiver.
     */
    public void sendCloseBroadcast() {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", MainApplication.class.getSimpleName());
        getApplicationContext().sendBroadcast(intent);
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for the code started below.
        instance = this;
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // For example, on SDK level 33 the ID gets the suffix "_sdk33".
        deviceId =  androidId + "_sdk" + Build.VERSION.SDK_INT;
        // Preferences must be ready before the background task and the first-open check read them.
        AppPrefs.init(getApplicationContext());

        Analytics.init(getApplicationContext());
        EventTracker.init();
        RingtoneCacheUtils.initServerConfig(null);
        // Firebase is initialized before InitTask starts, since startup reads Remote Config.
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        InterstitialManager.create(getApplicationContext());
        try {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queueing on the serial executor; a failure to start is only logged.
            new InitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId);
        } catch (Exception e) {
            logError(e, MainApplication.class.getName());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            long firstOpen = AppPrefs.getInstance().getLong("FirstOpenTime", 0L);
            // The channel is created only on Android O and later, and only while no first-open
            // time is saved.
            if (firstOpen <= 0) {
                RingtoneCacheUtils.createNotificationChannel(getApplicationContext());
            }
        }

        DefaultDataLoader.ensureDataExtracted(getApplicationContext());
    }


    /**
     * Runs the startup config work in the background and may then start the full-data timer.
     */
    static class InitTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Shared flag: applyConfigData sets it for delay countries, and onPostExecute reads it.
         */
        private static boolean done = false;

        /**
         * A weak reference, so the task does not keep the application object reachable.
         */
        private WeakReference<MainApplication> contextRef;

        private InitTask(MainApplication context) {
            this.contextRef = new WeakReference<>(context);
        }

        static boolean isDone() {
            return done;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            MainApplication context = contextRef.get();
            if (context != null && context.getApplicationContext() != null) {
                // This local holds the startup result and is separate from the static done field.
                boolean done = MainApplication.runStartupTasks(context);
                // On a requested refresh, the repository lists are loaded again and background
                // work restarts after the new config is applied.
                if(context.refreshRequested)
                {
                    DataRepository.getFeaturedRingtones();
                    DataRepository.getTrendingRingtones();
                    DataRepository.getCollections();
                    DataRepository.getMoreApps();
                    RingtoneCacheUtils.startBackgroundTask();
                    OriginStorageManager.getInstance().restart();
                }
                // Runs after the config work on every run, whether or not a refresh was requested.
                saveCollectionCache();
                return done;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            MainApplication context = contextRef.get();
           if(context != null && context.getApplicationContext() != null) {
               AppPrefs prefs = AppPrefs.getInstance();
               // The timer starts only when the static flag is still false and full-data mode is
               // off.
               if (!done && !prefs.isFullData()) {
                   new FullDataTimer(this, 900000L, 300000L, prefs, context).start();
               }
           }
        }
    }
}
