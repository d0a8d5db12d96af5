// Stand-in for AdMob's VideoController (play-services-ads): a native ad's video controls. The stand-ins load no
// ad, so none is ever handed out.
package com.google.android.gms.ads;

/**
 * Lifecycle callbacks are dropped and never called.
 */
public final class VideoController {

    private VideoController() {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
