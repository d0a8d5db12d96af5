/*
 * Video callbacks for the detail screen's native ad; the end of a video only runs the default
 * handling and changes nothing on the activity.
 */
package com.welmevan.halloween.collections;

import com.google.android.gms.ads.VideoController;

class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {
    final DetailActivity activity;

    VideoLifecycleListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
