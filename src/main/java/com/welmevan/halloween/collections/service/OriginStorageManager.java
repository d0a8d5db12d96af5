package com.welmevan.halloween.collections.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.OriginStorage;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * A singleton that polls for origin storage on its own background thread until an origin value
 * arrives.
 */
public class OriginStorageManager {

    private static volatile OriginStorageManager instance;
    HandlerThread thread;
    private Handler handler;
    private int requestState = 0;
    private boolean suspended = true;
    /**
     * This starts true, so poll ticks return at once until resume or restart sets it false.
     */
    boolean stopRequested = true;
    private boolean hasOrigin = false;
    boolean inProgress = false;

    private OriginStorageManager() {
        requestState = 0;
        thread = new HandlerThread("GetOriginStorageManager", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }

    /**
     * releaseThread nulls the instance, so the next call creates a new thread.
     */
    public static OriginStorageManager getInstance() {
        if (instance == null) {
            synchronized (OriginStorageManager.class) {
                if (instance == null) {
                    instance = new OriginStorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires a non-null thread, meaning it must not be called after releaseThread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    final void scheduleNext() {
        // Polling stops for good once an origin has been received.
        if (hasOrigin)
            return;
        // requestState: 0=start,1=completed
        long waitTime = AppPrefs.getInstance().getInt("storageInterval", 60) * 1000L;
        getHandler().postDelayed(new StoragePollTask(this), waitTime);
        // Before the first completed fetch, a fetch also runs immediately.
        if (requestState == 0) {
            getHandler().post(new StorageRequestTask(this));
        }
    }

    private synchronized void releaseThread() {
        // The thread is released only after a stop is requested and no fetch is running.
        if (stopRequested && !inProgress) {
            if (thread != null) {
                thread.quit();
                handler = null;
                thread = null;
            }
            instance = null;
        }
    }

    public void stop() {
        stopRequested = true;
        suspend();
        releaseThread();
    }

    public void suspend() {
        suspended = true;
    }

    public void fetchStorage() {
        try {
            // Queries only while not suspended, which resume sets.
            if (!suspended) {
                inProgress = true;
                OriginStorage originStorage = DataRepository.getOriginStorage();
                if (originStorage != null) {
                    ApiConfig instance = ApiConfig.getInstance();
                    if (!TextUtils.isEmpty(originStorage.getFolderSupport())) {
                        instance.setOriginFilter(originStorage.getFolderSupport());
                    }
                    if (!TextUtils.isEmpty(originStorage.getStorageNCVN())) {
                        instance.setStorageUrl(originStorage.getStorageNCVN());
                    }
                    if (!TextUtils.isEmpty(originStorage.getStorageOrigin())) {
                        hasOrigin = true;
                        instance.setStorageOrigin(originStorage.getStorageOrigin());
                    }
                    // The language changes only when the current one contains "ot", the new one
                    // does not, and it is longer than 3 characters. For example, "vi_VN" stores
                    // country "VN".
                    if (instance.getLangCountry().toLowerCase().contains("ot") &&
                            !originStorage.getLang().toLowerCase().contains("ot") &&
                            originStorage.getLang().length() > 3) {
                        instance.setLangCountry(originStorage.getLang());
                        AppPrefs.getInstance().put("setting_country", originStorage.getLang().substring(3));
                    }
                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "RequestOriginStorage failed");
        }
        // Resets the state even after a failure, then releases the thread if a stop was requested.
        inProgress = false;
        requestState = 1;
        releaseThread();
    }

    public void resume() {
        suspended = false;
        stopRequested = false;
        inProgress = false;
    }

    public void restart() {
        // Resetting requestState makes scheduleNext post an immediate fetch as well as the delayed
        // poll.
        requestState = 0;
        resume();
        scheduleNext();
    }
}
