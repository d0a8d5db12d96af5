/*
 * Routes any click on its view to the detail screen's back-press handling, as the system back key
 * would.
 */
package com.welmevan.halloween.collections;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final DetailActivity activity;

    BackClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
