package com.welmevan.halloween.collections.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.StartActivity;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Notify;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import me.leolin.shortcutbadger.ShortcutBadger;
import market.app.link.StoreLinks;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Receives the repeating alarm. All static state here lives only as long as the process, apart
 * from the ids saved under "idSentList".
 */
public class AlarmNotification extends BroadcastReceiver {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
    // date;id of the last sent notification
    private static String lastSentDateAndId = "";
    private static Set<String> openedIds = new HashSet<>();
    private static Set<String> sentIds = new HashSet<>();
    private static int notifiedCount = 0;
    private NotificationTask notificationTask;

    /**
     * Saves the id so later queries skip it, and resets the same-day marker and badge count.
     */
    public static void markNotificationSent(String id) {
        Set<String> sent = AppPrefs.getInstance().getStringSetOrEmpty("idSentList");
        sent.add(id);
        AppPrefs.getInstance().putStringSet("idSentList", sent);
        lastSentDateAndId = "";
        notifiedCount = 0;
    }

    /**
     * Runs on the task's background thread. Notifications are posted only from hour 7 through 22;
     * hours 3 to 5 may open content directly.
     */
    private static void checkNotifications(Context context) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Merges the saved ids into the in-memory set each run, so the set only grows until it is
        // cleared below.
        sentIds.addAll(AppPrefs.getInstance().getStringSetOrEmpty("idSentList"));
        if (hour > 6 && hour <= 22) {
            String today = dateFormat.format(cal.getTime());
            // Works on a copy so the same-day last id is excluded but never saved to sentIds.
            Set<String> ids = new HashSet<>(sentIds);
            if (lastSentDateAndId != null && lastSentDateAndId.contains(";")) {
                if (lastSentDateAndId.startsWith(today)) {
                    ids.add(lastSentDateAndId.split(";")[1]);
                } else {
                    // On a new day the marker is dropped, so the last id can be offered again.
                    lastSentDateAndId = "";
                }
            }
            final List<Notify> list = DataRepository.getNotifies("none", ids);
            if (list.size() > 0) {
                // The badge counts notifications posted since the last markNotificationSent call.
                notifiedCount++;
                ShortcutBadger.applyCount(context.getApplicationContext(), notifiedCount);
                String title = context.getResources().getString(R.string.app_name);
                StringBuilder str = new StringBuilder();
                Notify notify = list.get(0);
                String nameTxt = notify.getName();
                if (nameTxt != null && nameTxt.length() > 0) {
                    // "APP_NAME" in the name is replaced with the app name.
                    title = nameTxt.replace("APP_NAME", title);
                }
                str.append(notify.getDescription());
                // Only id "1000" is saved right away. Other ids stay out of idSentList until
                // markNotificationSent is called for them.
                if ("1000".equals(notify.getId())) {
                    markNotificationSent("1000");
                }
                lastSentDateAndId = today + ";" + notify.getId();
                String focusApp = "";
                String onSearchKey = "";
                if (notify.getObjectId() != null) {
                    // The whole objectId is lowercased and the prefix removed. A value without the
                    // prefix gives "" for that extra.
                    focusApp = notify.getObjectId().toLowerCase().contains("moreapp:") ? notify.getObjectId().toLowerCase().replace("moreapp:", "") : "";
                    onSearchKey = notify.getObjectId().toLowerCase().contains("keysearch:") ? notify.getObjectId().toLowerCase().replace("keysearch:", "") : "";
                }
                Intent showDetailsIntent = new Intent(context, StartActivity.class);
                showDetailsIntent.putExtra("openApp", focusApp);
                showDetailsIntent.putExtra("onSearchKey", onSearchKey);
                showDetailsIntent.putExtra("idLastSent", notify.getId());

                // A time-based request code gives each notification its own PendingIntent, so a
                // newer one does not overwrite the extras of an earlier one.
                int requestID = String.valueOf(System.currentTimeMillis()).hashCode();
                PendingIntent detailPendingIntent = PendingIntent.getActivity(context, requestID, showDetailsIntent, 0);

                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(str.toString()))
                        .setContentIntent(detailPendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.message_icon));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.ic_notify);
                } else {
                    builder.setSmallIcon(R.drawable.message_icon);
                }
                Notification n = builder.build();
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Dismisses the notification when tapped.
                n.flags |= Notification.FLAG_AUTO_CANCEL;

                // A new notify id keeps each notification separate instead of replacing the
                // previous one.
                requestID = String.valueOf(System.currentTimeMillis()).hashCode();
                notificationManager.notify(requestID, n);
                // Drops the cached ringtone list and HTTP cache so the next load fetches again.
                RingtoneCacheUtils.defaultOnlineRingtones = null;
                HttpLoader.clearCache();
            }
        } else if (cal.get(Calendar.HOUR_OF_DAY) > 22 && sentIds.size() > 10) {
            sentIds.clear();
            sentIds.add("1000");
            AppPrefs.getInstance().putStringSet("idSentList", sentIds);
        }

        if (hour >= 3 && hour <= 5) {
            // At most one item per run is opened without a notification. openedIds is not saved,
            // so after a process restart an id can open again.
            List<Notify> list = DataRepository.getNotifies("open", openedIds);
            if (list.size() > 0) {
                openedIds.add(list.get(0).getId());
                // Assumes objectId is non-null here, unlike the check above.
                String focusApp = list.get(0).getObjectId().toLowerCase();
                if (focusApp.contains("keysearch:")) {
                    Intent showDetailsIntent = new Intent(context, StartActivity.class);
                    showDetailsIntent.putExtra("onSearchKey", focusApp.replace("keysearch:", ""));
                    showDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(showDetailsIntent);
                } else if (focusApp.contains("moreapp:")) {
                    StoreLinks.openStorePage(context.getApplicationContext(), focusApp.replace("moreapp:", ""));
                    Analytics.getInstance().logEvent("GPlayMore", 1);
                }
            }
        } else if (openedIds.size() > 10 && hour > 5) {
            openedIds.clear();
        }
    }

    /**
     * The first alarm fires 2 minutes from now, then repeats every "await_send" minutes. The
     * default of 60 gives 3,600,000 ms; the 1000L keeps the product in long. Request code 0 with
     * the same intent means rescheduling replaces the earlier alarm.
     */
    public void scheduleNotifications(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmNotification.class);
        intent.putExtra("ActionType", "notifies");
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        int notifyTimeInMinutes = AppPrefs.getInstance().getInt("await_send", 60);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 120 * 1000), notifyTimeInMinutes * 60 * 1000L, pending);
    }

    /* Método que es invocado cuando se produce la alarma */
    @Override
    public void onReceive(final Context context, Intent intent) {
        //acquire a partial WakeLock to prevent the phone from sleep.
        final PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "funny:notifyWakeLock");
        wakeLock.acquire();
        // The wake lock is held only while this method runs.
        if ("notifies".equals(intent.getStringExtra("ActionType"))) {
            // Cancels an earlier task started by this receiver instance.
            if (notificationTask != null) {
                try {
                    notificationTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // No task is started without a network connection.
            if (NetworkUtils.isNetworkAvailable(context)) {
                notificationTask = new NotificationTask(context);
                notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        wakeLock.release();
    }

    /**
     * A static class with a WeakReference, so the task does not keep the receiver or the context
     * alive.
     */
    private static class NotificationTask extends AsyncTask<String, Integer, Boolean> {

        private WeakReference<Context> contextRef;

        public NotificationTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Perform the time consuming process
            try {
                Context context = contextRef.get();
                if (context != null) {
                    checkNotifications(context);
                }
            } catch (Exception e) {
                // Failures are only logged, and the result is always true.
                RingtoneCacheUtils.logError(e, "Failed to send notification");
            }
            return true;
        }
    }

}
