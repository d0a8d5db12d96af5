/*
 * Lookup from view id to the file type that view sets on the detail screen. Each of the four
 * settings maps both its icon id and its text id to the same type, and the download button maps to
 * DOWNLOAD.
 */
package com.welmevan.halloween.collections;

import android.util.SparseArray;

import com.welmevan.halloween.collections.types.FileType;

class SettingIconMap extends SparseArray<FileType> {
    final DetailActivity activity;

    SettingIconMap(DetailActivity activity) {
        this.activity = activity;
        put(R.id.icon_setting_call, FileType.RINGTONE);
        put(R.id.text_setting_call, FileType.RINGTONE);
        put(R.id.icon_setting_notify, FileType.NOTIFICATION);
        put(R.id.text_setting_notify, FileType.NOTIFICATION);
        put(R.id.icon_setting_alarm, FileType.ALARM);
        put(R.id.text_setting_alarm, FileType.ALARM);
        put(R.id.icon_setting_contact, FileType.CONTACT_RINGTONE);
        put(R.id.text_setting_contact, FileType.CONTACT_RINGTONE);
        // Download has a single id, unlike the four settings.
        put(R.id.download_detail, FileType.DOWNLOAD);
    }
}
