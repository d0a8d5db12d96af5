// Stand-in for Google Analytics' install-referrer receiver (com.google.android.gms.analytics.CampaignTrackingReceiver,
// play-services-analytics): takes the INSTALL_REFERRER broadcast and logs the referrer.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The referrer is only logged, never passed to Analytics.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTracking", intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
    }
}
