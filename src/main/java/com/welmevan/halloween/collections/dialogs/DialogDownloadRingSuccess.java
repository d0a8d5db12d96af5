/*
 * Download-success popup for ringtones; both overrides return the same title and message ids that
 * DownloadSuccessDialog already uses by default.
 */
package com.welmevan.halloween.collections.dialogs;

import com.welmevan.halloween.collections.R;

public class DialogDownloadRingSuccess extends DownloadSuccessDialog {

    @Override
    public int getFirstMessageResId() {
        return R.string.title_down_ringtone_success;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.msg_down_ringtone_success;
    }
}
