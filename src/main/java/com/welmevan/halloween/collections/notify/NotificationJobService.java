/*
 * Runs the jobs that NotificationScheduler queues. A job whose extras set the ntfJob flag carries
 * a JSON Notify under ntfJobInfo. ParseNotifyTask parses it on a pool thread and calls
 * showNotification, then on the main thread reports the delivery to
 * NotificationScheduler.onNotifySent and finishes the job. Any other job only calls
 * scheduleDailyJob, which queues itself again and plans the next notification. showNotification
 * either acts at once (at night, or for type open) or posts a system notification, bumps the
 * badge, remembers the last collection and clears the HTTP cache. createIntent and the icon
 * getters are protected hooks that a subclass can override.
 */
package com.welmevan.halloween.collections.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.StartActivity;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Notify;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationJobService extends JobService {
    /**
     * Process-wide count of posted notifications, used as the launcher badge number. It lives only
     * in memory, so it starts again at 0 with each new process.
     */
    private static int sentCount = 0;

    /**
     * Parses the job's JSON payload and shows the notification off the main thread. onPostExecute
     * then records it as sent and finishes the job.
     */
    private static class ParseNotifyTask extends AsyncTask<String, Integer, Notify> {

        /**
         * Held weakly, so a context that has been collected makes doInBackground return null, and
         * nothing is shown or recorded.
         */
        private WeakReference<Context> contextRef;
        /**
         * A strong reference, needed both to call showNotification and to call jobFinished once
         * the task ends.
         */
        private NotificationJobService service;
        private JobParameters params;

        public ParseNotifyTask(NotificationJobService service, Context context, JobParameters params) {
            contextRef = new WeakReference<>(context);
            this.service = service;
            this.params = params;
        }

        @Override
        protected Notify doInBackground(String... infos) {
            try {
                Context context = contextRef.get();
                if (context != null) {
                    // Only the first argument is read; onStartJob passes exactly one. A missing or
                    // malformed payload makes parsing or showNotification throw, which lands in
                    // the catch below.
                    String jobInfo = infos[0];
                    Type type = Notify.getGsonType();
                    Gson gson = new Gson();
                    Notify notify = gson.fromJson(jobInfo, type);
                    service.showNotification(context, notify);
                    return notify;
                }
            } catch (Exception e) {
                // Any failure, including one inside showNotification, returns null, so
                // onNotifySent is skipped but the job is still finished.
                RingtoneCacheUtils.logError(e, "Failed to send notification");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Notify notify) {
            super.onPostExecute(notify);

            // The context is read again because it can be collected between the background and
            // main-thread steps.
            if (notify != null && contextRef.get() != null) {
                NotificationScheduler.onNotifySent(contextRef.get(), notify.getId(), notify.getType(), notify.getObjectId());
            }
            // Called on every path, which matches onStartJob returning true; false means the job
            // is not retried.
            service.jobFinished(params, false);
        }
    }

    /**
     * Every intent that showNotification builds, immediate or pending, comes from here.
     */
    protected Intent createIntent(Context context) {
        return new Intent(context, StartActivity.class);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        RingtoneCacheUtils.logMessages("onStartJob " + params.getJobId());

        // getBoolean returns false when the key is missing, so the daily job 60001, which has no
        // extras, takes the else branch.
        boolean isNotifyJob = params.getExtras().getBoolean("ntfJob");
        if (isNotifyJob) {
            String jobInfo = params.getExtras().getString("ntfJobInfo");
            new ParseNotifyTask(this, getApplicationContext(), params)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jobInfo);
        } else {
            // The daily job's whole work runs synchronously here, before onStartJob returns.
            NotificationScheduler.scheduleDailyJob(getApplicationContext());
        }

        // true keeps the job marked as running while the background task works; the daily job's
        // rescheduling is already done.
        return isNotifyJob;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        RingtoneCacheUtils.logMessages("onStopJob " + params.getJobId());
        // Returning true asks JobScheduler to reschedule the job if it is stopped before
        // jobFinished runs.
        return true;
    }

    protected int getLargeIconRes() {
        return R.drawable.message_icon;
    }

    protected int getSmallIconRes() {
        return R.drawable.ic_notify;
    }

    protected void saveLastCollection(Notify notify) {
        // Only collection notifications are saved. For example, objectId "keysearch:#bats" is
        // stored as "bats" under lastCollection, which buildOfflineNotifications reads to rotate
        // its candidates.
        if("collection".equals(notify.getType())){
            AppPrefs.getInstance().put("lastCollection", notify.getObjectId().replace("keysearch:#", ""));
        }
    }

    private void showNotification(Context context, Notify notify) {
        String openApp = "";
        String onSearchKey = "";

        // Uses the device's default time zone, so the 8 to 22 window follows local wall-clock
        // time.
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Outside daytime hours or for "open" notifications, act directly instead of posting
        if (hour < 8 || hour >= 22 || "open".equals(notify.getType())) {
            // Lowercasing makes the prefix tests case-insensitive. A null objectId becomes an
            // empty string, so neither branch fires and nothing happens.
            String lowerObjectId = notify.getObjectId() != null ? notify.getObjectId().toLowerCase() : "";
            if (lowerObjectId.contains("keysearch:")) {
                Intent intent = createIntent(context);
                // The whole value is lowercased first, so "KeySearch:#Bats" passes "#bats" as the
                // search key.
                intent.putExtra("onSearchKey", lowerObjectId.replace("keysearch:", ""));
                // NEW_TASK is needed because the context here is the application context rather
                // than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
            else if (lowerObjectId.contains("moreapp:")) {
                k.a.a.c_2.a(context.getApplicationContext(), lowerObjectId.replace("moreapp:", ""));
                if (Analytics.getInstance() != null) {
                    Analytics.getInstance().logEvent("GPlayMore", notify.getId(), lowerObjectId.replace("moreapp:", ""), 1);
                }
            }
        } else {
            // Incremented before posting, so the badge shows the running total since the process
            // started.
            ++sentCount;
            ShortcutBadger.applyCount(context.getApplicationContext(), sentCount);

            // The app name is the default title. A non-empty name replaces it, with APP_NAME
            // substituted, so "APP_NAME tips" becomes the app name followed by " tips".
            String titleNotification = context.getResources().getString(R.string.app_name);
            StringBuilder messageNotify = new StringBuilder();
            String title = notify.getName();
            if (title != null && title.length() > 0) {
                titleNotification = title.replace("APP_NAME", titleNotification);
            }

            // StringBuilder.append writes "null" for a null description.
            messageNotify.append(notify.getDescription());
            if (notify.getObjectId() != null) {
                // The two prefix checks are independent, and each extra stays an empty string when
                // its prefix is absent, so the activity always receives both keys.
                if (notify.getObjectId().toLowerCase().contains("moreapp:")) {
                    openApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
                }
                if (notify.getObjectId().toLowerCase().contains("keysearch:")) {
                    onSearchKey = notify.getObjectId().toLowerCase().replace("keysearch:", "");
                }
            }

            Intent intent = createIntent(context);
            intent.putExtra("openApp", openApp);
            intent.putExtra("onSearchKey", onSearchKey);
            intent.putExtra("idLastSent", notify.getId());
            intent.putExtra("ntfType", notify.getType());
            String requestTime = String.valueOf(System.currentTimeMillis());
            // The request code comes from the current time, so each PendingIntent differs and a
            // later one does not reuse an earlier one's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestTime.hashCode(),
                    intent, 0);

            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(titleNotification);
            // From Android O a notification needs a channel id, so the builder is rebuilt with one
            // and the first builder is discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "superfunnycollection_notify_channel_v2")
                        .setContentTitle(titleNotification);
            }
            builder
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(messageNotify.toString()))
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(),
                            getLargeIconRes()));

            // Before Lollipop the large icon resource also serves as the small icon.
            int smallIconRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? getSmallIconRes() : getLargeIconRes();
            builder.setSmallIcon(smallIconRes);

            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // A time-based id makes each posting a new notification instead of replacing the
            // previous one.
            manager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);

            // Runs only on the posting path, never on the night or open path.
            saveLastCollection(notify);
            HttpLoader.clearCache();
        }
    }
}
