/*
 * Handles the detail screen's set-as buttons. It reads the target type from the clicked view's
 * tag, checks that a ringtone is present and reachable, and pauses playback. It then records the
 * pending type and either asks the user, takes the contact path, or starts setting.
 */
package com.welmevan.halloween.collections;

import android.view.View;

import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.types.FileType;
import com.welmevan.halloween.collections.config.NetworkUtils;

class SetRingtoneClickListener implements View.OnClickListener {
    final DetailActivity activity;

    SetRingtoneClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A view with no tag is treated as a phone ringtone request.
        FileType fileType = (FileType) view.getTag();
        if (fileType == null) {
            fileType = FileType.RINGTONE;
        }
        if (activity.ringtone == null) {
            Analytics.getInstance().logEvent("SetRingtoneError", 1);
            return;
        }
        // Only online ringtones need a connection; local ones go ahead offline.
        if (activity.ringtone.isOnline() && !NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            activity.showMessage(R.string.msg_toast_connect_network);
            return;
        }
        if (RingtonePlayer.getInstance().isPlaying()) {
            RingtonePlayer.getInstance().pause();
        }
        activity.ringtoneSet = false;
        // Stored in a static field on DetailActivity, so it is shared by every instance rather
        // than held by this listener.
        DetailActivity.pendingSetting = fileType;
        // After an ad, the user is asked first; otherwise setting starts at once, except that a
        // contact ringtone still needs the contact permission and a picked contact.
        if (activity.adShown) {
            activity.showRingtoneQuestion();
        } else if (fileType == FileType.CONTACT_RINGTONE) {
            activity.onPermissionGranted(fileType);
        } else {
            activity.startSetting(fileType);
        }
    }
}
