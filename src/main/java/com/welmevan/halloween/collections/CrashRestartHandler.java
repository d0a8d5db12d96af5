/*
 * Handles an uncaught exception by logging it to Crashlytics, relaunching MainActivity as a fresh
 * task with a "restart" extra, and ending the process with status 2.
 */
package com.welmevan.halloween.collections;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

public class CrashRestartHandler implements Thread.UncaughtExceptionHandler {
  private final Thread.UncaughtExceptionHandler defaultHandler;

  public CrashRestartHandler(Thread.UncaughtExceptionHandler defaultHandler) {
    this.defaultHandler = defaultHandler;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    try {
      // report the error
        Crashlytics.logException(throwable);

      // restart app
      Application application = MainApplication.getInstance();
      // With no application instance, no restart is attempted; only the report and the exit
      // happen.
      if (application != null) {
        Context context = application.getApplicationContext();
        Intent restartIntent = new Intent(context, MainActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartIntent.putExtra("restart", "true");
        application.getApplicationContext().startActivity(restartIntent);

        // The same intent is also scheduled as a one-shot PendingIntent, fired by the RTC alarm
        // 800 ms after now.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context, 0,
            restartIntent,
            PendingIntent.FLAG_ONE_SHOT
        );
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 800, pendingIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
        // This sits in finally, so the process exits even when reporting or relaunching throws.
        System.exit(2);
    }
  }
}
