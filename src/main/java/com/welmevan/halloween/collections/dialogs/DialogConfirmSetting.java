/*
 * Confirms setting a ringtone: ConfirmDialog drives the dialog, and this class supplies the
 * message and a "confirmSettingRingtone" broadcast carrying the choice under "isApproved".
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;

import com.welmevan.halloween.collections.R;

public class DialogConfirmSetting extends ConfirmDialog {

    @Override
    protected Intent buildResultIntent(boolean approve) {
        Intent intent = new Intent("confirmSettingRingtone");
        intent.putExtra("isApproved", approve);

        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.setting_confirm_ring;
    }
}
