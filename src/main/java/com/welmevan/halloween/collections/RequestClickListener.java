/*
 * Opens the ringtone request screen from the search screen, first resetting the shared
 * RingtonePlayer instance.
 */
package com.welmevan.halloween.collections;

import android.content.Intent;
import android.view.View;

class RequestClickListener implements View.OnClickListener {
    final SearchActivity activity;

    RequestClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RingtonePlayer.getInstance().resetPlayer();
        Intent intent = new Intent(activity.getApplicationContext(), RequestRingtoneActivity.class);
        activity.startActivity(intent);
    }
}
