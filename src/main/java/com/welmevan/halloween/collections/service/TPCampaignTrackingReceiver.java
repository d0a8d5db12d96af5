package com.welmevan.halloween.collections.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

public class TPCampaignTrackingReceiver extends CampaignTrackingReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base receiver handles the campaign data first, then the install is logged.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
            try {
                String referrer = intent.getStringExtra("referrer");
                // Analytics is initialised here because the receiver may run in a fresh process.
                if (Analytics.getInstance() == null) {
                    Analytics.init(context);
                }
                // A missing referrer is logged as "direct".
                Analytics.getInstance().logEvent("CampaignTracking", "Installed", referrer == null ? "direct" : referrer, 1);
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e);
            }
        }
    }
}
