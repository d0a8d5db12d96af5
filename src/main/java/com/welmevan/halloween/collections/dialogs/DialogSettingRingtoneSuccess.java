/*
 * Success popup shown after a sound is applied: the "confirm_setting_success" extra picks alarm,
 * notification or ringtone wording, and the choice is logged and broadcast as
 * "CloseDetailActivity".
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.view.View;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.analytics.Analytics;

public class DialogSettingRingtoneSuccess extends ConfirmDialog {

    @Override
    protected Intent buildResultIntent(boolean approve) {
        // Logs approval and refusal under different event names.
        Analytics.getInstance().logEvent(approve ? "TryNewRingtone" : "RejectTryNewRingtone", "", "", 1);
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogSettingRingtoneSuccess.class.getSimpleName());
        intent.putExtra("isApproved", approve);

        return intent;
    }

    @Override
    protected int getFirstMessageResId() {
        // ConfirmDialog.onCreate calls this after setContentView, so the view exists and is made
        // visible here.
        findViewById(R.id.first_message).setVisibility(View.VISIBLE);
        String messageKey = getIntent().getStringExtra("confirm_setting_success");
        // "key_save_alarm" selects alarm text, "key_save_notifi" notification text, and any other
        // value ringtone text; getSecondMessageResId applies the same mapping.
        if (messageKey.equals("key_save_alarm")) {
            return R.string.title_popup_set_alarm_succes;
        }
        if (messageKey.equals("key_save_notifi")) {
            return R.string.title_popup_set_notifi_succes;
        }
        return R.string.title_popup_set_ringtone_succes;
    }

    @Override
    protected int getSecondMessageResId() {
        String messageKey = getIntent().getStringExtra("confirm_setting_success");
        if (messageKey.equals("key_save_alarm")) {
            return R.string.msg_popup_set_alarm_succes;
        }

        if (messageKey.equals("key_save_notifi")) {
            return R.string.msg_popup_set_notifi_succes;
        }
        return R.string.msg_popup_set_ringtone_succes;
    }
}
