package com.welmevan.halloween.collections.config;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.dialogs.DialogRequireInternet;

final class NetworkCheckRunnable implements Runnable {
  final Context context;
  
  NetworkCheckRunnable(Context paramContext) {
    this.context = paramContext;
  }
  
  // The first five times the dialog is opened; after that, or if it fails, a toast is shown.
  @Override
  public void run() {
    if (NetworkUtils.toastCount < 5) {
      // The counter goes up before the launch is tried, so a launch that throws still uses one of
      // the five tries and falls through to the toast.
      NetworkUtils.toastCount += 1;
      RingtoneCacheUtils.logMessages(new String[] { "mIsShowToast = " + NetworkUtils.toastCount });
      try {
        Intent intent = new Intent(this.context, DialogRequireInternet.class);
        intent.setFlags(268435456);
        this.context.getApplicationContext().startActivity(intent);
        return;
      }catch (Exception localException) {
        RingtoneCacheUtils.logError(localException, new String[0]);
      }
    }
    Toast.makeText(this.context, this.context.getString(R.string.msg_toast_connect_network), 0).show();
  }
}
