// Stand-in for the in-house "tpmonitoring" metrics client (no public library), named c.e.a.m in the app: the
// static entry point. Metrics are kept in memory and, on flush, written to the log.
package c.e.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class m {

    private static final String TAG = "Monitoring";
    private static final List<String> pending = new ArrayList<>();
    private static String userId = "";
    private static long time;

    private m() {
    }

    /** Global set-up: application name, environment tag, host. */
    public static void a(String app, String environment, String host) {
    }

    /** A client whose metrics all carry these comma-separated key=value tags. */
    public static j_2 a(String tags) {
        return new j_2(tags);
    }

    /** The user (endpoint) id sent with each flush. */
    public static void c(String id) {
        userId = id;
    }

    /** The time, in epoch seconds, sent with the next flush. */
    public static void a(long epochSeconds) {
        time = epochSeconds;
    }

    /** Sends and forgets the metrics recorded since the last flush. */
    public static void b() {
        synchronized (pending) {
            for (String line : pending) {
                Log.d(TAG, "user=" + userId + " time=" + time + " " + line);
            }
            pending.clear();
        }
    }

    static void record(String line) {
        synchronized (pending) {
            pending.add(line);
        }
    }
}
