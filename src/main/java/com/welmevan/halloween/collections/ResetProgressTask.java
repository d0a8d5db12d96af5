/*
 * Runnable that, when run, sets the given progress bar back to zero and hides it with GONE, so it
 * takes no layout space.
 */
package com.welmevan.halloween.collections;

import android.view.View;
import android.widget.ProgressBar;

class ResetProgressTask implements Runnable {
    final ProgressBar progressBar;
    final RingtonePlayer owner;

    ResetProgressTask(final RingtonePlayer owner, final ProgressBar progressBar) {
        super();
        this.owner = owner;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
    }
}
