/*
 * Closes the start screen on click; StartActivity.finish then opens MainActivity before the screen
 * closes.
 */
package com.welmevan.halloween.collections;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final StartActivity activity;

    FinishClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
