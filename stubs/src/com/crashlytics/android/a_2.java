// Stand-in for Fabric Crashlytics under its shortened name com.crashlytics.android.a_2 (a(Throwable) = logException).
package com.crashlytics.android;

public final class a_2 {

    private a_2() {
    }

    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
