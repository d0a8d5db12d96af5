// Stand-in for a renamed copy of the in-house store/URL opener (no public library); hands on to k.a.a.c_2.
package market.app.link;

import android.content.Context;

public final class StoreLinks {

    private StoreLinks() {
    }

    public static void openStorePage(Context context, String packageName) {
        k.a.a.c_2.a(context, packageName);
    }
}
