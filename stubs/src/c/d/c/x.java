// Stand-in for ironSource's banner size (com.ironsource.mediationsdk.ISBannerSize), named c.d.c.x in the app;
// x.a is the standard banner.
package c.d.c;

public class x {

    /** BANNER */
    public static final x a = new x();

    private x() {
    }
}
