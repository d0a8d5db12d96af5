/*
 * Runnable that shows a long toast with the checking-network message through the application
 * context, so it has to run on a Looper thread. It keeps the ErrorThrottle it was built with.
 */
package com.welmevan.halloween.collections.api;

import android.widget.Toast;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.R;

class NetworkCheckTask implements Runnable {
    final HttpLoader.ErrorThrottle listener;
    NetworkCheckTask(HttpLoader.ErrorThrottle logger) {
        this.listener = logger;
    }

    @Override
    public void run() {
        Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.msg_toast_checking_network, Toast.LENGTH_LONG).show();
    }


}
