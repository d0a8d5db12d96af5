/*
 * Records monitoring metrics for ringtone plays, downloads, playback errors and load waits. The
 * constructor sets the endpoint and flush-interval system properties, calls m.a and builds client
 * with app id, device id and version tags. getInstance uses the package name as the app id. Each
 * metric goes through createRequest, which tags it with the user's country and any "key=value"
 * params. track and trackValue send nothing when mntSupported is false.
 */
package com.welmevan.halloween.collections.monitor;

import c.e.a.g_2;
import c.e.a.j_2;
import c.e.a.m;
import c.e.a.q;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

public class Monitor {

    private final j_2 client;
    /**
     * Only "true", in any case, keeps metrics on; the property defaults to "true" when unset.
     */
    private final boolean mntSupported;
    private static Monitor instance;

    public Monitor(String mntProjectCode) {
        // Building a Monitor while one already exists first flushes the old one on a background
        // thread.
        if (instance != null) instance.flush();
        System.setProperty("tpmonitoring.endpoint", AppPrefs.getInstance().getString("endpoint_key", RingtoneCacheUtils.monitorEndpoint));
        System.setProperty("tpmonitoring.flush.interval", "30");
        m.a("RingtoneApp", "", "localhost");
        client = m.a("appid=" + mntProjectCode + ",mobileid=" + MainApplication.deviceId + ",version=" + MainApplication.appVersion);
        mntSupported = Boolean.parseBoolean(System.getProperty("isSupportMnt", "true"));
    }

    public static Monitor getInstance() {
        if (instance == null) {
            synchronized (Monitor.class) {
                instance = new Monitor(MainApplication.getInstance().getPackageName());
            }
        }

        return instance;
    }

    /**
     * Country always comes first, and params without '=' are dropped: country US with params "a=1"
     * and "b" gives "country=US,a=1".
     */
    private g_2 createRequest(String... params) {
        StringBuilder userInfo = new StringBuilder();
        userInfo.append("country=").append(AppPrefs.getInstance().getCountry());
        StringBuilder extras = joinParams(params);
        if (extras.length() > 0) userInfo.append(",").append(extras);
        return client.a(userInfo.toString());
    }

    /**
     * Joins params the same way, then passes the joined string to createRequest. An empty join
     * adds nothing beyond the country.
     */
    private void track(String category, int count, String... params) {
        if (mntSupported) {
            StringBuilder joined = new StringBuilder();
            if (params != null && params.length > 0) {
                for (String p : params) {
                    if (p.contains("=")) {
                        if (joined.length() > 0) {
                            joined.append(",");
                        }
                        joined.append(p);
                    }
                }
            }
            createRequest(joined.toString()).a(category, count);
        }
    }

    private StringBuilder joinParams(String... params) {
        StringBuilder joined = new StringBuilder();
        if (params != null && params.length > 0) {
            for (String p : params) {
                if (p.contains("=")) {
                    if (joined.length() > 0) {
                        joined.append(",");
                    }
                    joined.append(p);
                }
            }
        }
        return joined;
    }

    public void flush() {
        new Thread(new FlushTask(this)).start();
    }

    /**
     * Reports only when the position is positive, the duration exceeds 30, and at least 10% was
     * heard, with the position capped at the duration. The percent is sent in hundredths, rounded
     * up: 100 of 300 is 33.33% and goes out as "3334". Any share of 98.5% or more goes out as
     * "10000". The position is reset to 0 and trackWaiting runs whether or not a play was sent.
     */
    public void trackPlay(Ringtone ringtone) {
        if (ringtone == null) return;
        int playTime = ringtone.getCurrentPosition();
        int duration = ringtone.getDuration();
        if (playTime > 0 && duration > 30) {
            int real = duration < playTime ? duration : playTime;
            double percent = 100.0 * real / duration;
            String playPercent;
            if (percent >= 98.5) {
                playPercent = "10000";
            } else {
                // Math.ceil returns a whole double such as 3334.0, and stripping ".0" leaves
                // "3334".
                playPercent = String.valueOf(Math.ceil(percent * 100)).replace(".0", "");
            }
            if (percent >= 10) {
                track("playCount", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "playPercent=" + playPercent);
            }
        }

        ringtone.setCurrentPosition(0);
        trackWaiting(ringtone);
    }

    public void trackDownload(Ringtone ringtone, String message) {
        track("downCount", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "typeDown=" + message);
    }

    public void setUserId(String userId) {
        m.c(userId);
    }

    public void trackValue(String category, double value, String... params) {
        if (mntSupported) {
            createRequest(params).a(category, value, q.NONE);
        }
    }

    public void trackPlayError(Ringtone ringtone) {
        if (ringtone != null && ringtone.isOnline()) {
            track("playError", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "storage=" + getStorageHost(ringtone));
        }
    }

    /**
     * Only waits strictly between 0 and 100000 are sent. The loading time of an online ringtone is
     * set to -1 afterwards, so each load is reported at most once.
     */
    public void trackWaiting(Ringtone ringtone) {
        if (ringtone != null && ringtone.isOnline()) {
            long wait = ringtone.getLoadingTime();
            if (wait > 0 && wait < 100000) {
                trackValue("playWaiting", wait, "storage=" + getStorageHost(ringtone));
            }
            //reset LoadingTime.
            ringtone.setLoadingTime(-1);
        }
    }

    private String getStorageHost(Ringtone ringtone) {
        String url = ApiConfig.getInstance().pickStorage(ringtone.getUrl());
        return cutPath(url);
    }

    private String cutPath(String url) {
        url = url.replace("http://", "").replace("https://", "").replace("www.", "");
        int slash = url.indexOf("/");
        if (slash > 0) {
            url = url.substring(0, slash);
        }
        return url;
    }
}
