// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), named e_2 in the app.
// There is no remote source: it holds no values (every key reads ""), and fetch() completes, through a real
// play-services Task, as failed; d() reports the last fetch status.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class e_2 {

    /** Last fetch status values (-1 would be a successful fetch, which the stand-in never has). */
    private static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    private static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static e_2 instance;
    private final Info info = new Info();

    private e_2() {
    }

    /** getInstance() */
    public static synchronized e_2 e() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    /** getString(key): no remote values are held. */
    public String a(String key) {
        return "";
    }

    /** activateFetched(): there is nothing fetched to activate. */
    public boolean c() {
        return false;
    }

    /** getInfo() */
    public Info d() {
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

        /** getLastFetchStatus() */
        public int a() {
            return lastFetchStatus;
        }
    }
}
