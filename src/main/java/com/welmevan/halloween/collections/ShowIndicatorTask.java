/*
 * Runnable that makes the owner's progress bar visible and then calls the owner's
 * scheduleProgress. It does nothing when the bar is null and prints any exception.
 */
package com.welmevan.halloween.collections;

import android.view.View;

class ShowIndicatorTask implements Runnable {

    final RingtonePlayer owner;


    ShowIndicatorTask(final RingtonePlayer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.VISIBLE);
                owner.scheduleProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
