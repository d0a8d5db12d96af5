/*
 * Singleton wrapper over one private SharedPreferences file. put stores a value by its runtime
 * type and commits synchronously. Many flags and strings are read once and kept in nullable
 * fields. A later put on the same key therefore doesn't change what the getter returns until
 * reset(), a dedicated setter or a new instance from init. getInstance creates the instance on
 * first use from MainApplication's context.
 */
package com.welmevan.halloween.collections.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.api.ApiConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is for save and get value in shared preferences.
 */
public class AppPrefs {

    /**
     * init overwrites this unconditionally and drops every cached field of the previous instance.
     */
    public static AppPrefs instance;
    private SharedPreferences preferences;
    /**
     * Static, so the alternation in shouldRotateAds is shared by all instances.
     */
    private static boolean randomFlag;
    private String adsStyle = null;
    /**
     * "OT" marks the country as not yet resolved.
     */
    private String country = "OT";
    private String userEmail = null;
    /**
     * Each of these Boolean caches is null until its getter first reads it.
     */
    private Boolean logPlay = null;
    private Boolean playHandler = null;
    private Boolean fullData = null;
    private Boolean supportInter = null;
    private Boolean supportNative = null;
    private Boolean supportAppLovin = null;
    private Boolean supportIronsrc = null;
    private Boolean keepScreenOn = null;
    private Boolean onNotify = null;
    private Boolean repeatAskViewDownloaded = null;


    private AppPrefs(Context context) {
        preferences = context.getSharedPreferences("halloweenring_prefv1", Context.MODE_PRIVATE);
    }

    public static AppPrefs init(Context context) {
        instance = new AppPrefs(context);
        return instance;
    }

    /**
     * Returns null while no instance exists and MainApplication has no instance either.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = init(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * defValue is unboxed for SharedPreferences.getLong, so it must not be null.
     */
    public long getLong(String key, Long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Clears six caches so they are read again. Country, user email, keepScreenOn, playHandler,
     * supportNative, onNotify and repeatAskViewDownloaded keep their cached values.
     */
    public AppPrefs reset() {
        adsStyle = null;
        supportInter = null;
        supportAppLovin = null;
        logPlay = null;
        supportIronsrc = null;
        fullData = null;
        return this;
    }

    /**
     * A "setting_country" key also updates the cached country. A null value removes the key.
     * Boolean, String, Float, Integer and Long are stored by type. Any other type, such as Double
     * or a Set, writes nothing, but the commit still runs. Cached flags are not updated: after
     * isFullData returns false, put("getfulldata", true) leaves it false until reset().
     */
    public AppPrefs put(String key, Object value) {

        SharedPreferences.Editor editor = edit();
        if ("setting_country".equals(key)) {
            setCountry(String.valueOf(value));
        }
        if (value == null) editor.remove(key);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (boolean) value);
        else if (value instanceof String)
            editor.putString(key, String.valueOf(value));
        else if (value instanceof Float)
            editor.putFloat(key, (float) value);
        else if (value instanceof Integer)
            editor.putInt(key, (int) value);
        else if (value instanceof Long) editor.putLong(key, (long) value);


        editor.commit();
        return this;
    }


    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Copies the stored set, because the set SharedPreferences returns must not be modified. A
     * null default with a missing key makes the copy throw.
     */
    public Set<String> getStringSet(String key, Set<String> defValue) {
        return new HashSet<>(preferences.getStringSet(key, defValue));
    }

    public void setBoolean(String key, Boolean value) {
        put(key, value);
    }

    public void setOnNotify(boolean value) {
        this.onNotify = value;
        put("on_notify", onNotify);
    }
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    /**
     * Bypasses put, so no cached field is touched.
     */
    public AppPrefs putStringSet(String key, Set<String> value) {
        edit().putStringSet(key, value).commit();
        return this;
    }

    public String getAdsStyle() {
        if (adsStyle == null)
            adsStyle = getString("STYLE_ADS", "admob_validate");
        return adsStyle;
    }

    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }

    /**
     * While the cached value is "OT" in any case, reads "setting_country" again with the locale
     * country as default. If that also yields "OT", the lookup repeats on the next call.
     */
    synchronized public String getCountry() {
        if ("OT".equalsIgnoreCase(country)) {
            country = getString("setting_country", MainApplication.resolveLocaleCountry());
        }
        return country;
    }

    public Set<String> getStringSetOrEmpty(String key) {
        return getStringSet(key, new HashSet<String>());
    }

    public synchronized String getUserEmail() {
        if (TextUtils.isEmpty(userEmail)) {
            userEmail = getString("user_email_key", "");
        }
        return userEmail;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * An empty or null value is not stored but still becomes the cached value. The next
     * getUserEmail then reads again and returns the previously stored email. A non-empty value is
     * stored trimmed but cached untrimmed.
     */
    public void setUserEmail(String value) {
        if (!TextUtils.isEmpty(value))
            put("user_email_key", value.trim());
        this.userEmail = value;
    }

    /**
     * setting_server is used only when full data is on; otherwise ApiConfig.defaultServer is used.
     */
    public String getServer() {
        return isFullData() ? getString("setting_server", ApiConfig.defaultServer) : ApiConfig.defaultServer;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isFullData() {
        if (fullData == null) {
            fullData = getBoolean("getfulldata");
        }
        return fullData;
    }

    synchronized
    public boolean isKeepScreenOn() {
        if (keepScreenOn == null) {
            keepScreenOn = getBoolean("keep_screen_on");
        }
        return keepScreenOn;
    }

    synchronized
    public boolean isLogPlay() {
        if (logPlay == null) {
            logPlay = getBoolean("log_play");
        }
        return logPlay;
    }

    /**
     * Defaults to true when unset, like isOnNotify and getRepeatAskViewDownloaded.
     */
    public boolean isPlayHandler() {
        if (playHandler == null) {
            playHandler = getBoolean("play_handler", true);
        }
        return playHandler;
    }

    public Boolean getRepeatAskViewDownloaded() {
        if (repeatAskViewDownloaded == null) {
            repeatAskViewDownloaded = getBoolean("repeat_ask_view_downloaded_ringtone", true);
        }
        return repeatAskViewDownloaded;
    }

    /**
     * With the "random" style, the static flag flips on each call, so the first call gives true.
     * Any other style gives true only for the two names checked. Reading adsStyle directly works
     * because getAdsStyle has just filled it.
     */
    public boolean shouldRotateAds() {
        if (getAdsStyle().equals("random")) {
            randomFlag = !randomFlag;
        } else {
            randomFlag = adsStyle.equals("only_admob") || adsStyle.equals("admob_validate");
        }
        return randomFlag;
    }

    public boolean isOnNotify() {
        if (onNotify == null) {
            onNotify = getBoolean("on_notify", true);
        }
        return onNotify;
    }

    public boolean isSupportAppLovin() {
        if (supportAppLovin == null) {
            supportAppLovin = getBoolean("support_app_lovin");
        }
        return supportAppLovin;
    }

    public boolean isSupportInter() {
        if (supportInter == null) {
            supportInter = getBoolean("supportInter");
        }
        return supportInter;
    }

    public Boolean isSupportNative() {
        if (supportNative == null) {
            supportNative = getBoolean("supportNative");
        }
        return supportNative;
    }

    /**
     * Updates the cache and the stored flag together, so getRepeatAskViewDownloaded returns false
     * at once.
     */
    public void disableRepeatAsk() {
        repeatAskViewDownloaded = false;
        setBoolean("repeat_ask_view_downloaded_ringtone", repeatAskViewDownloaded);
    }

    public boolean isSupportIronsrc() {
        if (supportIronsrc == null) {
            supportIronsrc = getBoolean("supportIronsrc");
        }
        return supportIronsrc;
    }
}
