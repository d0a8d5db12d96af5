// Stand-in for the in-house "tpmonitoring" metrics client (no public library), named c.e.a.m in the app: the
// static entry point. Metrics are kept in memory and sent on flush, in one POST (one metric a line), to the URL in
// the system property "tpmonitoring.endpoint"; without an endpoint they are only logged.
package c.e.a;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class m {

    private static final String TAG = "Monitoring";
    private static final List<String> pending = new ArrayList<>();
    private static String appName = "";
    private static String userId = "";
    private static long time;

    private m() {
    }

    /** Global set-up: application name, environment tag, host. */
    public static void a(String app, String environment, String host) {
        appName = app;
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
        List<String> lines;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        String endpoint = System.getProperty("tpmonitoring.endpoint", "");
        if (!endpoint.startsWith("http")) {
            Log.d(TAG, "no endpoint, dropped " + lines.size() + " metrics");
            return;
        }
        try {
            String url = endpoint + (endpoint.contains("?") ? "&" : "?") + "app=" + URLEncoder.encode(appName, "UTF-8")
                    + "&user=" + URLEncoder.encode(userId, "UTF-8") + "&time=" + time;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            }
            Log.d(TAG, "flushed " + lines.size() + " metrics: HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "flush failed, dropped " + lines.size() + " metrics", e);
        }
    }

    static void record(String line) {
        synchronized (pending) {
            pending.add(line);
        }
    }
}
