// Stand-in for the in-house exit-screen / more-apps module (no public library), named k.a.a.a.b_2 in the app: the
// settings of the exit screen (host, API base URL, URL template, preferences, storage URL).
package k.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class b_2 {

    private Context context;

    private b_2() {
    }

    /** A new, empty set of settings. */
    public static b_2 e() {
        return new b_2();
    }

    /** The screen's host. */
    public void a(Context context) {
        this.context = context;
    }

    /** The API base URL (the stand-in loads nothing). */
    public void a(String baseUrl) {
    }

    /** The API URL template (the stand-in loads nothing). */
    public void b(String urlTemplate) {
    }

    /** The app's preferences (the stand-in stores nothing). */
    public void a(SharedPreferences preferences) {
    }

    /** The storage URL (the stand-in loads nothing). */
    public void c(String storageUrl) {
    }

    public Context getContext() {
        return context;
    }
}
