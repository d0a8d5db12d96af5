// Stand-in for a renamed copy of the in-house store/URL opener (no public library); hands on to k.a.a.c_2.
package rating.store.helper;

import android.content.Context;

public final class StoreLauncher {

    private StoreLauncher() {
    }

    public static void openAppPage(Context context, String packageName) {
        k.a.a.c_2.a(context, packageName);
    }
}
