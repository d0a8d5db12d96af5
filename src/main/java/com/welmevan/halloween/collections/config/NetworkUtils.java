/*
 * Reports whether the device has an active network that is connected or connecting, and can
 * optionally post a no-network notice through NetworkCheckRunnable, which reads and increments
 * toastCount.
 */
package com.welmevan.halloween.collections.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

public class NetworkUtils {
  /**
   * Nothing in this class resets it, so the limit of five dialogs applies across all calls.
   */
  public static int toastCount = 0;
  
  public static boolean isNetworkAvailable(Context context) {
    return isNetworkAvailableOrShowToast(context, false);
  }
  
  public static boolean isNetworkAvailableOrShowToast(Context context, boolean isShowToast) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean connected = false;
      // A null active network counts as disconnected; any exception, for example from a null
      // manager, is logged and yields false.
      if (connectivityManager.getActiveNetworkInfo() != null)
        connected = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting(); 
      if (!connected && isShowToast)
        showNoNetworkDialog(context); 
      return connected;
    }catch (Exception e) {
      RingtoneCacheUtils.logError(e);
      return false;
    } 
  }
  
  private static void showNoNetworkDialog(Context context) {
    // new Handler() binds to the calling thread's Looper, so the caller needs a thread that has
    // one, such as the main thread.
    new Handler().post(new NetworkCheckRunnable(context));
  }
}
