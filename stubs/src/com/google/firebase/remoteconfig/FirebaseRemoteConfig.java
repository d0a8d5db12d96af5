// Stand-in for Firebase Remote Config.
// There is no remote source: it holds no values (every key reads ""), and fetch() completes, through a real
// play-services Task, as failed; getInfo() reports the last fetch status.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * There is no setDefaults, so getString never returns an in-app default; fetch marks failure when
 * it is called, not on completion as the real class does.
 */
public final class FirebaseRemoteConfig {

    /** Last fetch status values; the stand-in never has a successful fetch. */
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;
    private final Info info = new Info();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** No remote values are held. */
    public String getString(String key) {
        return "";
    }

    /** There is nothing fetched to activate. */
    public boolean activateFetched() {
        return false;
    }

    public Info getInfo() {
        return info;
    }

    /** Fetches remote values; with no remote source the task fails. */
    public Task<Void> fetch() {
        info.lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
        return Tasks.forException(new Exception("Remote Config stand-in: no remote source"));
    }

    /** Stand-in for FirebaseRemoteConfigInfo. */
    public static final class Info {
        volatile int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

        private Info() {
        }

        public int getLastFetchStatus() {
            return lastFetchStatus;
        }
    }
}
