/*
 * Posted by NetworkUtils when no network is found, it opens a require-internet screen for the
 * first five calls and falls back to a short toast after that; the counter lives in NetworkUtils
 * as shared static state.
 */
package com.welmevan.halloween.collections.config;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.dialogs.DialogRequireInternet;

final class NetworkCheckRunnable implements Runnable {
  final Context context;
  
  NetworkCheckRunnable(Context context) {
    this.context = context;
  }
  
  // The first five times the dialog is opened; after that, or if it fails, a toast is shown.
  @Override
  public void run() {
    if (NetworkUtils.toastCount < 5) {
      // The counter goes up before the launch is tried, so a failed launch still uses up one of
      // the five.
      NetworkUtils.toastCount += 1;
      RingtoneCacheUtils.logMessages("mIsShowToast = " + NetworkUtils.toastCount);
      try {
        Intent intent = new Intent(this.context, DialogRequireInternet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context; the return skips the toast.
        this.context.getApplicationContext().startActivity(intent);
        return;
      }catch (Exception e) {
        RingtoneCacheUtils.logError(e);
      }
    }
    Toast.makeText(this.context, this.context.getString(R.string.msg_toast_connect_network), Toast.LENGTH_SHORT).show();
  }
}
