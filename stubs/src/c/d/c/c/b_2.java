// Stand-in for ironSource's integration check (com.ironsource.mediationsdk.integration.IntegrationHelper),
// named c.d.c.c.b_2 in the app.
package c.d.c.c;

import android.app.Activity;
import android.util.Log;

public final class b_2 {

    private b_2() {
    }

    /** validateIntegration(Activity) */
    public static void a(Activity activity) {
        Log.d("IronSourceStub", "validateIntegration: stand-in SDK, no ad networks");
    }
}
