// Stand-in for AdMob's AdRequest and AdRequest.Builder (play-services-ads). The stand-ins never fill a request.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * The extras bundle is ignored; the real class exposes this code publicly as ERROR_CODE_NO_FILL.
 */
public class AdRequest {

    /** Error code for a request that found no ad. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    /** Tells the listener on the main looper that no ad was found; the listener is read at delivery time. */
    static void postNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener.get();
            if (l != null) {
                l.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
