/*
 * No-internet popup: the yes choice opens the system settings screen, and both choices broadcast
 * "internet_enable" with the result under "isEnableInternet".
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.provider.Settings;

import com.welmevan.halloween.collections.R;

public class DialogRequireInternet extends ConfirmDialog {

    @Override
    protected Intent buildResultIntent(boolean approve) {
        Intent intent = new Intent("internet_enable");
        intent.putExtra("isEnableInternet", approve);

        return intent;
    }

    @Override
    protected void sendResultAndFinish(boolean approve) {
        if (approve) {
            // Settings is launched first, then the parent broadcasts and finishes this dialog, so
            // the settings screen is left in front.
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1111);
        }
        super.sendResultAndFinish(approve);
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.msg_toast_connect_network;
    }
}
