/*
 * Refreshes a UserFragment's list from the downloaded ringtones when an "UpdateDownload" event
 * arrives, but only once that fragment's list has an adapter and its position is not negative.
 */
package com.welmevan.halloween.collections.fragments;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.model.Ringtone;

class UserDownloadListener implements KeyValueListener<Ringtone> {
    final UserFragment owner;

    UserDownloadListener(UserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(KeyValue<Ringtone> dataValue) {
        if (owner.listView != null && owner.listView.getAdapter() != null && owner.position >= 0) {
            if (dataValue.getKey().equals("UpdateDownload")) {
                owner.showResults(RingtoneCacheUtils.getDownloadedRingtones());
            }
        }
    }


}
