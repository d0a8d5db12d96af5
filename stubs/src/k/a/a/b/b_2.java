// Stand-in for the in-house exit-screen / more-apps module (no public library), named k.a.a.b.b_2 in the app: it
// takes the more-apps JSON for the exit screen, which the stand-in does not show, so it keeps nothing.
package k.a.a.b;

public final class b_2 {

    private b_2() {
    }

    public static void a(String moreAppsJson) {
    }
}
