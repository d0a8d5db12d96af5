// Stand-in for a renamed copy of the in-house store/URL opener (no public library); hands on to k.a.a.c_2.
package web.browser.util;

import android.content.Context;

public final class UrlOpener {

    private UrlOpener() {
    }

    public static void open(Context context, String url) {
        k.a.a.c_2.a(context, url);
    }
}
