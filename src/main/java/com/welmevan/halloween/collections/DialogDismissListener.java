/*
 * Click handler that dismisses the dialog it was built with; the stored main activity reference is
 * not used by the click.
 */
package com.welmevan.halloween.collections;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final Dialog dialog;

    final MainActivity activity;

    DialogDismissListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
