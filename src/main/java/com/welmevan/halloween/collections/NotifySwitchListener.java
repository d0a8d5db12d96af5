/*
 * Keeps the notification switch, the saved onNotify flag and the switch's label in step: every
 * toggle writes the flag through AppPrefs and restyles the label for the new state.
 */
package com.welmevan.halloween.collections;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.prefs.AppPrefs;

/**
 * Switch handler for the notification preference. It also restyles its label.
 */
class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
    final BaseNavigationActivity activity;
    final TextView label;

    NotifySwitchListener(BaseNavigationActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is saved before the label changes. On uses the semibold typeface and off uses
        // regular.
        if (isChecked) {
            AppPrefs.getInstance().setOnNotify(true);
            // RingtoneCacheUtils creates each typeface once and caches it, so toggling back and
            // forth reuses the same two Typeface objects.
            label.setTypeface(RingtoneCacheUtils.getSemiboldTypeface(activity.getApplicationContext()));
        } else {
            AppPrefs.getInstance().setOnNotify(false);
            label.setTypeface(RingtoneCacheUtils.getRegularTypeface(activity.getApplicationContext()));
        }
        // Runs after the typeface change, so the label ends up in the toggled state.
        activity.setOnOffLabel(activity.getApplicationContext(), isChecked, label);
    }
}
