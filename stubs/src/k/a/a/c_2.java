// Stand-in for the in-house exit-screen / more-apps module (no public library), named k.a.a.c_2 in the app.
// The exit screen is an ad screen: b() shows nothing, so the exit goes ahead at once: the "CLOSE_WAIT" broadcast
// (extra showRater = false: no prompt again) goes through the host's sendBroadcast and the host's task is finished.
// a(Context, String) opens a URL (web or market://) as it is, or a package name as its store page.
package k.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import k.a.a.a.b_2;

public final class c_2 {

    private final b_2 settings;

    private c_2(b_2 settings) {
        this.settings = settings;
    }

    /** The exit screen for these settings. */
    public static c_2 a(b_2 settings) {
        return new c_2(settings);
    }

    /**
     * Shows the exit screen: with no ad to show, the user's exit goes ahead at once. (showRater = true would mean the
     * screen was closed back into the app, re-arming the host's prompt.)
     */
    public void b() {
        Context host = settings.getContext();
        if (host != null) {
            Intent closed = new Intent("CLOSE_WAIT");
            closed.putExtra("showRater", false);
            host.sendBroadcast(closed);
            if (host instanceof Activity) {
                ((Activity) host).finishAffinity();
            }
        }
    }

    /**
     * Opens a URL (http(s), market://) as it is; anything else is taken as a package name and opens its store page
     * (market://, or the https Play Store page when nothing handles market://).
     */
    public static void a(Context context, String urlOrPackage) {
        String value = urlOrPackage.trim();
        if (value.contains("://")) {
            view(context, value);
        } else if (!view(context, "market://details?id=" + value)) {
            view(context, "https://play.google.com/store/apps/details?id=" + value);
        }
    }

    private static boolean view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("StoreOpener", "no activity for " + uri);
            return false;
        }
    }
}
