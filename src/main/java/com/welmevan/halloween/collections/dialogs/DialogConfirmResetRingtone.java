/*
 * Confirms resetting the ringtone: ConfirmDialog drives the dialog, and this class supplies the
 * message and a "confirmResetRingtone" broadcast carrying the choice under "isApproved".
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;

import com.welmevan.halloween.collections.R;

public class DialogConfirmResetRingtone extends ConfirmDialog {

    @Override
    protected Intent buildResultIntent(boolean approve) {
        Intent intent = new Intent("confirmResetRingtone");
        intent.putExtra("isApproved", approve);

        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.msg_confirm_reset_ringtone;
    }
}
