// Stand-in for ironSource's interstitial callbacks (com.ironsource.mediationsdk.sdk.InterstitialListener), named
// c.d.c.f.o in the app.
package c.d.c.f;

public interface o {

    /** Ad ready. */
    void a();

    /** Load failed. */
    void a(c.d.c.d.b_2 error);

    /** Ad event (closed or show succeeded). */
    void b();

    /** Show failed. */
    void b(c.d.c.d.b_2 error);

    /** Ad opened. */
    void c();

    /** Ad event (show succeeded or closed). */
    void d();

    void onInterstitialAdClicked();
}
