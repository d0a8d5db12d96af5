/*
 * Button handler that holds the dialog it closes and the MainActivity whose package name it passes
 * on.
 */
package com.welmevan.halloween.collections;

import android.app.Dialog;
import android.view.View;

class UpdateClickListener implements View.OnClickListener {
    final Dialog dialog;

    final MainActivity activity;

    UpdateClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, then its context goes with the package name to c_2.a.
        dialog.dismiss();
        k.a.a.c_2.a(dialog.getContext(),
                activity.getPackageName());
    }
}
