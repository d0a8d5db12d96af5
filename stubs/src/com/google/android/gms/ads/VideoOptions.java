// Stand-in for AdMob's VideoOptions and VideoOptions.Builder (play-services-ads).
package com.google.android.gms.ads;

/**
 * setStartMuted is ignored.
 */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
