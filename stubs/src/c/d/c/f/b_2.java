// Stand-in for ironSource's banner callbacks (com.ironsource.mediationsdk.sdk.BannerListener), named c.d.c.f.b_2
// in the app, with the three callbacks the app implements.
package c.d.c.f;

public interface b_2 {

    /** A banner event the app ignores (clicked / screen shown or dismissed). */
    void a();

    /** Banner load failed. */
    void a(c.d.c.d.b_2 error);

    /** Banner loaded. */
    void b();
}
