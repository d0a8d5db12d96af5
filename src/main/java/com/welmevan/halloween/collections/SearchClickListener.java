/*
 * Resets the shared ringtone player and then opens the search screen from the main activity, so
 * the reset always comes before the new screen starts.
 */
package com.welmevan.halloween.collections;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RingtonePlayer.getInstance().resetPlayer();
        Intent searchIntent = new Intent(activity, SearchActivity.class);
        activity.startActivity(searchIntent);
    }
}
