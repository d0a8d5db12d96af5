// Stand-in for ironSource's error type (com.ironsource.mediationsdk.logger.IronSourceError), named c.d.c.d.b_2
// in the app.
package c.d.c.d;

public class b_2 {

    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
