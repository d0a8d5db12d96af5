// Stand-in for the ironSource banner view (com.ironsource.mediationsdk.IronSourceBannerLayout), named c.d.c.V
// in the app: an empty FrameLayout that never shows an ad.
package c.d.c;

import android.app.Activity;
import android.widget.FrameLayout;

import c.d.c.f.b_2;

public class V extends FrameLayout {

    b_2 listener;
    boolean destroyed;

    V(Activity activity, x size) {
        super(activity);
    }

    public void setBannerListener(b_2 listener) {
        this.listener = listener;
    }
}
