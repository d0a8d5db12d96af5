/*
 * Plans one pending notification at a time with JobScheduler, keeping all state in AppPrefs.
 * scheduleDailyJob queues job 60001 for just after midnight and, when notifications are on, calls
 * scheduleNextNotify and scheduleOnlineCheck. scheduleNextNotify takes the soonest candidate from
 * getNextNotify and queues it under its own numeric id. Candidates come from two stores:
 * storageCollectionNotifies, a ';'-joined list of six-field comma records written by
 * buildOfflineNotifications and addNotification, and the storageNotifies set of JSON Notify
 * strings. onNotifySent cancels the delivered job and updates these stores. For types other than
 * welcome and weekend, it then calls scheduleDailyJob again.
 */
package com.welmevan.halloween.collections.notify;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.config.DefaultDataLoader;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Notify;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NotificationScheduler {

    /**
     * Adds 0 to 3 hours, so 17 becomes an hour from 17 to 20.
     */
    private static int randomizeDelay(int hour) {
        Random random = new Random();
        hour += random.nextInt(4);
        return hour;
    }

    /**
     * Integer division truncates, and the result is negative for a time already past.
     */
    private static long minutesUntil(long timestamp) {
        return (timestamp - System.currentTimeMillis()) / 1000 / 60;
    }

    /**
     * A weekday code (su..sa) yields a delay only on that weekday. Otherwise a suffix token such
     * as "30m", "2h", "1d" or "1w" counts from lastAppTime, and "atN" means the next N o'clock. A
     * result of 0 means the candidate is skipped, because every caller requires more than 0. A
     * non-numeric token throws NumberFormatException to the caller.
     */
    private static long computeDelayMinutes(long lastAppTime, String timeInfo) {
        long delayInMinute = 0;
        if ("su,mo,tu,we,th,fr,sa".contains(timeInfo.toLowerCase())) {
            Calendar current = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK starts at 1 for Sunday
            if (current.get(Calendar.DAY_OF_WEEK) == Arrays.asList("su,mo,tu,we,th,fr,sa".split(",")).indexOf(timeInfo.toLowerCase()) + 1) {
                int hour = current.get(Calendar.HOUR_OF_DAY);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastAppTime);
                int notifyHour = calendar.get(Calendar.HOUR_OF_DAY);
                // The hour comes from lastAppTime. Opened last at 14:xx, on the matching day at
                // 10:00 this gives (14-10)*60+5 = 245. A past hour gives 6:05 if before 6, 5
                // minutes if before 22, and 0 otherwise.
                if (notifyHour >= hour) {
                    delayInMinute = (notifyHour - hour) * 60 + 5;
                } else if (hour < 6) {
                    delayInMinute = (6 - hour) * 60 + 5;
                } else if (hour < 22) {
                    delayInMinute = 5;
                }
            }
        } else {
            if (timeInfo.contains("m")) {
                // The later branches assign rather than add, so a token is expected to carry one
                // unit letter.
                delayInMinute += Long.valueOf(timeInfo.replace("m", ""));
            }

            if (timeInfo.contains("h")) {
                delayInMinute = Long.valueOf(timeInfo.replace("h", "")) * 60;
            }

            if (timeInfo.contains("d")) {
                delayInMinute = Long.valueOf(timeInfo.replace("d", "")) * 24 * 60;
            }

            if (timeInfo.contains("w")) {
                delayInMinute = Long.valueOf(timeInfo.replace("w", "")) * 24 * 60 * 7;
            }

            if (timeInfo.contains("at")) {
                int hour = Integer.valueOf(timeInfo.replace("at", ""));
                Calendar current = Calendar.getInstance();
                int lastHour = current.get(Calendar.HOUR_OF_DAY);
                // Minutes and seconds are not reset. At 10:37 "at9" targets 9:37 tomorrow, while
                // at 9:37 it targets right now, which gives 0 and is skipped.
                if (lastHour > hour) {
                    current.add(Calendar.DATE, 1);
                }

                current.set(Calendar.HOUR_OF_DAY, hour);
                delayInMinute = minutesUntil(current.getTimeInMillis());
            } else {
                // Counts from the last app open and clamps at 0. With "2h" and the app opened 30
                // minutes ago, this gives 120-30 = 90.
                long delay = minutesUntil(lastAppTime + delayInMinute * 60 * 1000);
                delayInMinute = delay > 0 ? delay : 0;
            }
        }
        return delayInMinute;
    }

    private static String currentWeekKey() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // Week 1 that starts in late December belongs to the next year.
        int year = calendar.get(Calendar.YEAR) + (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER ? 1 : 0);
        // Year and week are joined with no separator; onNotifySent appends this key to
        // weekendSentIds.
        return year + "" + week;
    }

    /**
     * Returns the soonest pending candidate with its time set to minutes from now, falling back to
     * this week's weekend notification, or null.
     */
    public static Notify getNextNotify(Context context) {
        AppPrefs prefs = AppPrefs.getInstance();
        // If the app has never recorded an open time, now is used.
        long lastAppTime = prefs.getLong("LastOpenTime", System.currentTimeMillis());
        String storageCollectionNotifyString = prefs.getStringOrEmpty("storageCollectionNotifies");

        List<Notify> notifies = new ArrayList<>();
        if (!storageCollectionNotifyString.isEmpty()) {
            // With a collection template, each record gets its description, where ABC is replaced
            // by the record's name field. Without a template, the else branch uses the title as
            // both name and description.
            Notify cltNotify = DefaultDataLoader.getCollectionNotify(context);
            if (cltNotify != null) {
                String[] array = storageCollectionNotifyString.split(";");
                for (String item : array) {
                    /*
                    0: id
                    1: hashtag
                    2: name
                    3: ntf_title
                    4: delay_time
                    5: countries
                     */
                    String[] detail = item.split(",");
                    // Records with fewer than six fields are skipped.
                    if (detail.length >= 6) {
                        String countries = detail[5];
                        // "all" matches every country; otherwise the user's lowercased country
                        // must appear as a substring of the field. buildOfflineNotifications
                        // always writes "all".
                        if (countries.equals("all") || countries.contains(prefs.getCountry().toLowerCase())) {
                            long delayInMinute = 0;
                            String timing = detail[4];
                            delayInMinute = computeDelayMinutes(lastAppTime, timing);
                            if (delayInMinute > 0) {
                                Notify notify = new Notify(cltNotify);
                                String title = detail[3];
                                if (TextUtils.isEmpty(title)) {
                                    title = cltNotify.getName();
                                }
                                // Every collection candidate gets id 123456, so they share one job
                                // id. time holds the computed minutes and timeOrigin the raw
                                // token.
                                notify.setId("123456").setTime(String.valueOf(delayInMinute))
                                        .setTimeOrigin(timing)
                                        .setName(title)
                                        .setCountries(prefs.getCountry().toUpperCase())
                                        .setDescription(cltNotify.getDescription().replace("ABC", detail[2]))
                                        .setType("collection")
                                        .setObjectId("keysearch:" + detail[1]);
                                notifies.add(notify);
                            }
                        }
                    }
                }
            }
            else{
                String[] array = storageCollectionNotifyString.split(";");
                for (String item : array) {
                    /*
                    0: id
                    1: hashtag
                    2: name
                    3: ntf_title
                    4: delay_time
                    5: countries
                     */
                    String[] detail = item.split(",");
                    if (detail.length >= 6) {
                        String countries = detail[5];
                        if (countries.equals("all") || countries.contains(prefs.getCountry().toLowerCase())) {
                            long delayInMinute = 0;
                            String timing = detail[4];
                            delayInMinute = computeDelayMinutes(lastAppTime, timing);
                            if (delayInMinute > 0) {
                                // Without a template, the record's title field serves as both name
                                // and description.
                                Notify notify = new Notify();
                                notify.setId("123456").setTime(String.valueOf(delayInMinute))
                                        .setTimeOrigin(timing)
                                        .setName(detail[3])
                                        .setCountries(prefs.getCountry().toUpperCase())
                                        .setDescription(detail[3])
                                        .setType("collection")
                                        .setObjectId("keysearch:" + detail[1]);
                                notifies.add(notify);
                            }
                        }
                    }
                }
            }

        }

        Set<String> notifyItems = prefs.getStringSetOrEmpty("storageNotifies");
        if (!notifyItems.isEmpty()) {
            for (String info : notifyItems) {
                // Each entry is a JSON Notify whose time field holds a raw timing token. It is
                // moved to timeOrigin and replaced by the computed minutes.
                Notify cacheNtf = new Gson().fromJson(info, Notify.getGsonType());
                long delayInMinute = 0;
                String timing = cacheNtf.getTime();
                delayInMinute = computeDelayMinutes(lastAppTime, timing);
                if (delayInMinute > 0) {
                    cacheNtf.setTimeOrigin(cacheNtf.getTime()).setTime(String.valueOf(delayInMinute));
                    notifies.add(cacheNtf);
                }
            }
        }

        RingtoneCacheUtils.logMessages( "notifies " + notifies);
        if (!notifies.isEmpty()) {
            // Sorts ascending by minutes, so the soonest candidate wins. Collections.sort is
            // stable, so ties keep insertion order.
            Collections.sort(notifies, new NotifyTimeComparator(true));
            return notifies.get(0);
        } else {
            List<Notify> ntfDefaultList = DefaultDataLoader.getNotifications(context);
            //check weekend notification
            for (Notify defaultNotify : ntfDefaultList) {
                // Only the first weekend entry is considered; the break below ends the search
                // whether or not it is used.
                if ("weekend".equals(defaultNotify.getType())) {
                    // The stored list looks like ",k1,k2". Appending "," lets the ",key," search
                    // also match the last key.
                    if(!(AppPrefs.getInstance().getStringOrEmpty("weekendSentIds") + ",").contains("," + currentWeekKey() + ",")){
                        defaultNotify.setType("weekend");
                        Calendar current = Calendar.getInstance();
                        // This week's Friday at 17 to 20 o'clock, keeping the current minute. If
                        // that has passed, Saturday at 6 to 9 is tried, and null is returned if
                        // that has passed too.
                        current.set(Calendar.HOUR_OF_DAY, randomizeDelay(17));
                        current.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        // The week label becomes part of the analytics label in
                        // scheduleNextNotify.
                        defaultNotify.setTimeOrigin("Week" + current.get(Calendar.WEEK_OF_YEAR));
                        if (current.getTimeInMillis() <= System.currentTimeMillis()) {
                            current = Calendar.getInstance();
                            current.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            current.set(Calendar.HOUR_OF_DAY, randomizeDelay(6));
                            if (current.getTimeInMillis() <= System.currentTimeMillis()) {
                                return null;
                            }
                        }

                        defaultNotify.setTime(String.valueOf(minutesUntil(current.getTimeInMillis())));
                        return defaultNotify;
                    }
                    break;
                }
            }

        }

        return null;
    }

    /**
     * Moves the first count items to the end: [a,b,c,d] with count 2 becomes [c,d,a,b]. A count of
     * -1, 0, or the size or more returns the same list instance.
     */
    private static List<Collection> rotateList(List<Collection> initList, int count) {
        if (count > 0 && !initList.isEmpty() && count < initList.size()) {
            List<Collection> newList = new ArrayList(initList.subList(count, initList.size()));
            newList.addAll(initList.subList(0, count));
            return newList;
        } else {
            return initList;
        }
    }

    /**
     * Picks the next timing scenario and pairs each of its timing tokens with an unsent
     * collection. The resulting records are written to storageCollectionNotifies in the six-field
     * format that getNextNotify reads.
     */
    public static void buildOfflineNotifications(boolean ignoreSent) {
        RingtoneCacheUtils.logMessages( "buildOfflineNotification .............");
        AppPrefs prefs = AppPrefs.getInstance();
        StringBuilder results = new StringBuilder();
        String sentCollection = prefs.getStringOrEmpty("sentCollection");
        String lastCollection = prefs.getStringOrEmpty("lastCollection");
        int offset = -1;
        int currentID = prefs.getInt("currentIdScenarioNotify", -1);
        String scenarioList = prefs.getStringOrEmpty("scenario_notify");
        // An empty scenario_notify splits into one empty string, so scenario is "" and an empty
        // store is written.
        String[] scenarios = scenarioList.split(";");
        // The stored index steps -1, 0, 1 and so on, up to the last scenario. With 3 scenarios it
        // goes 0, 1, 2, then stays at 2, which repeats the last scenario.
        if (scenarios.length > currentID + 1) {
            prefs.put("currentIdScenarioNotify", currentID + 1);
            currentID += 1;
        } else if (currentID == scenarios.length) {
            prefs.put("currentIdScenarioNotify", scenarios.length - 1);
        }

        String scenario = currentID >= 0 && currentID < scenarios.length ? scenarios[currentID] : "";
        if (!scenario.isEmpty()) {
            Collection lastCollect = null;
            List<Collection> candidates = new ArrayList<>();
            List<Collection> collects = RingtoneCacheUtils.getCollectionCache();
            for (Collection collection : collects) {
                // A collection is skipped if its hashtag appears anywhere in sentCollection, as a
                // substring.
                if (sentCollection.isEmpty() || !(sentCollection.contains(collection.getHashtag()))) {
                    // The last shown collection is held aside, and offset records its position
                    // among the candidates. Collections a,b,L,c,d give [a,b,c,d] with offset 2,
                    // rotated to [c,d,a,b], and then L is appended.
                    if (!lastCollection.isEmpty() && collection.getHashtag().equals(lastCollection)) {
                        offset = candidates.size();
                        lastCollect = collection;
                    } else {
                        candidates.add(collection);
                    }
                }
            }
            candidates = rotateList(candidates, offset);
            if (sentCollection.isEmpty() || !(sentCollection.contains(lastCollection))) {
                if (lastCollect != null) {
                    candidates.add(lastCollect);
                }
            }
            if (!candidates.isEmpty()) {
                String[] timings = scenario.split(",");
                // Timings beyond the candidate count are dropped. The hashtag gets a "#" prefix,
                // and the country field is always "all".
                for (int i = 0; i < timings.length; ++i) {
                    if (i < candidates.size()) {
                        Collection collection = candidates.get(i);
                        if (results.length() > 0) {
                            results.append(";");
                        }
                        results.append(collection.getId());
                        results.append(",");
                        results.append("#");
                        results.append(collection.getHashtag());
                        results.append(",");
                        results.append(collection.getName());
                        results.append(",");
                        results.append(collection.getNtfTitle());
                        results.append(",");
                        results.append(timings[i]);
                        results.append(",");
                        results.append("all");
                    }
                }
            }
        }

        // Overwrites the store even when no records were built.
        prefs.put("storageCollectionNotifies", results.toString());
    }

    /**
     * Needs a numeric id; anything else throws and is only logged. It is skipped below Android M.
     */
    private static void cancelJob(Context context, String jobId) {
        try {
            RingtoneCacheUtils.logMessages( "cancelJob jobId: " + jobId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                jobScheduler.cancel(Integer.valueOf(jobId));
            }
        } catch (Exception err) {
            RingtoneCacheUtils.logError(err);
        }
    }

    /**
     * Cancels the delivered job first. Welcome and weekend only record their state and return
     * without rescheduling. Collection and other types remove their stored entry and then
     * reschedule.
     */
    public static void onNotifySent(Context context, String rmId, String type, String objectId) {
        RingtoneCacheUtils.logMessages( "processAfterSent rm: " + rmId + " type " + type);
        cancelJob(context, rmId);
        try {
            AppPrefs prefs = AppPrefs.getInstance();
            if ("welcome".equalsIgnoreCase(type)) {
                prefs.put("hasWelcome", Boolean.TRUE);
                Analytics.getInstance().logEvent("RunJob", "1", type, 1);
                return;
            } else if ("weekend".equalsIgnoreCase(type)) {
                // Appends ",key", which produces the comma-led list that getNextNotify searches.
                prefs.put("weekendSentIds", prefs.getStringOrEmpty("weekendSentIds") + "," + currentWeekKey());
                Analytics.getInstance().logEvent("RunJob", "1", type, 1);
                return;
            }
            else if ("collection".equalsIgnoreCase(type)) {
                String storageCollectionNotifyString = prefs.getStringOrEmpty("storageCollectionNotifies");
                if (!storageCollectionNotifyString.isEmpty()) {
                    List<String> itemString = new ArrayList<>(Arrays.asList(storageCollectionNotifyString.split(";")));
                    StringBuilder s = new StringBuilder();
                    for(String item: itemString ){
                        // Drops every entry whose first field equals rmId, or whose hashtag is the
                        // sent one's: collection notifications share the job id.
                        if(!item.startsWith(rmId + ",") && !item.contains("," + objectId.replace("keysearch:", "") + ",")){
                            if(s.length() > 0){
                                s.append(";");
                            }
                            s.append(item);
                        }
                    }
                    //remove from storage
                    prefs.put("storageCollectionNotifies", s.toString());
                }
            } else {
                Set<String> notifyItems = prefs.getStringSetOrEmpty("storageNotifies");
                for (String info : notifyItems) {
                    // Matches the quoted id inside the JSON text, so id 42 matches "\"42\"". Only
                    // the first match is removed, and the loop stops right after removing from the
                    // set it is iterating.
                    if (info.contains("\"" + rmId + "\"")) {
                        notifyItems.remove(info);
                        break;
                    }
                }
                //remove from storage
                prefs.putStringSet("storageNotifies", notifyItems);
            }
        } catch (Exception err) {
            RingtoneCacheUtils.logError(err);
        }

        // scheduleDailyJob uses Context.getSystemService(Class), which exists from Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduleDailyJob(context);
        }
        Analytics.getInstance().logEvent("RunJob", "1", type, 1);
    }

    /**
     * A collection Notify carries a raw six-field record in its description. Any stored record
     * containing its lowercased hashtag is dropped, and the new record is appended. Other types
     * are stored as their toString() text, which getNextNotify parses back with Gson.
     */
    public static void addNotification(Notify notify) {
        RingtoneCacheUtils.logMessages("addNotification ............. " + notify.getId() + " " + notify.getDescription());
        AppPrefs prefs = AppPrefs.getInstance();
        if ("collection".equalsIgnoreCase(notify.getType())) {
            String newCollectStr = notify.getDescription();
            // Descriptions without a comma are ignored and nothing is stored.
            if (!newCollectStr.isEmpty() && newCollectStr.indexOf(",") >= 0) {
                String knownCollection = prefs.getStringOrEmpty("storageCollectionNotifies");
                String[] array = knownCollection.split(";");
                String newCollectStrHashtag = newCollectStr.split(",")[1].toLowerCase();
                StringBuilder knownCollectUnique = new StringBuilder();
                for(String item: array){
                    // Matching is by substring, so a hashtag that is part of a longer one also
                    // removes records with the longer one.
                    if(!item.isEmpty() && !item.toLowerCase().contains(newCollectStrHashtag)){
                        if(knownCollectUnique.length() > 0){
                            knownCollectUnique.append(";");
                        }
                        knownCollectUnique.append(item);
                    }
                }
                if(knownCollectUnique.length() > 0){
                    knownCollectUnique.append(";");
                }
                knownCollectUnique.append(newCollectStr);
                prefs.put("storageCollectionNotifies", knownCollectUnique.toString());
            }
        } else {
            Set<String> notifyItems = prefs.getStringSetOrEmpty("storageNotifies");
            // Stored in a set, so an identical string is kept only once.
            notifyItems.add(notify.toString());
            prefs.putStringSet("storageNotifies", notifyItems);
        }
    }

    private static boolean isJobPending(JobScheduler scheduler, int jobId) {
        // getPendingJob exists from Android N; older versions scan all pending jobs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            JobInfo jobInfo = scheduler.getPendingJob(jobId);
            return jobInfo != null;
        }
        else{
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobs) {
                if (jobInfo.getId() == jobId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A pending weekend or collection job with the same id is cancelled so the new one replaces
     * it. Any other pending id blocks scheduling.
     */
    private static boolean isJobSchedulable(JobScheduler scheduler, Notify notify) {
        int jobId = Integer.valueOf(notify.getId());
        boolean schedulable = true;
        if (isJobPending(scheduler, jobId)) {
            if ("weekend".equals(notify.getType()) || "collection".equals(notify.getType())) {
                scheduler.cancel(jobId);
            } else {
                schedulable = false;
            }
        }
        return schedulable;
    }

    /**
     * Queues job 60001 for 00:06 tomorrow, keeping the current seconds, with a 30-second window.
     * When notifications are on, it also plans the next notification and the online check.
     */
    public static void scheduleDailyJob(Context context) {
        try {
            ComponentName serviceComponent = new ComponentName(context, NotificationJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(60001, serviceComponent);

            Calendar current = Calendar.getInstance();
            current.add(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 6);
            long delay = current.getTimeInMillis() - System.currentTimeMillis();
            builder.setMinimumLatency(delay);
            builder.setOverrideDeadline(delay + 30000L);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            // Both branches schedule; the analytics event is logged only when no daily job was
            // pending.
            if (isJobPending(jobScheduler, 60001)) {
                jobScheduler.cancel(60001);
                jobScheduler.schedule(builder.build());
            } else {
                jobScheduler.schedule(builder.build());
                Analytics.getInstance().logEvent("scheduleJob", "1", "Daily", 1);
            }

            if (AppPrefs.getInstance().isOnNotify()) {
                NotificationScheduler.scheduleNextNotify(context);
                NotificationScheduler.scheduleOnlineCheck(context);
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }

    private static void scheduleNextNotify(Context context) {
        Notify notify = getNextNotify(context);
        if (notify == null) {
            RingtoneCacheUtils.logMessages( "notify is NULL");
            return;
        }

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        boolean schedulable = isJobSchedulable(scheduler, notify);
        if (!schedulable) {
            RingtoneCacheUtils.logMessages( "isCreateJob is FALSE");
            return;
        }

        // time holds the minutes that getNextNotify computed.
        long delayInMinute = Long.valueOf(notify.getTime());
        Calendar current = Calendar.getInstance();
        current.add(Calendar.MINUTE, Integer.valueOf(notify.getTime()));
        // Only a result landing at 22:xx or 23:xx moves to 08:01 the day after it: 60 minutes from
        // 21:30 lands at 22:30 and is moved. A result after midnight is kept.
        if(current.get(Calendar.HOUR_OF_DAY) > 21) {
            current.add(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.HOUR_OF_DAY, 8);
            current.set(Calendar.MINUTE, 1);
            // The delay is recomputed from now up to 08:01 the next day.
            delayInMinute = (current.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 60);
        }
        RingtoneCacheUtils.logMessages(
                "Schedule Job for ntf " + notify.getId() + " delayMinute "  + delayInMinute);
        ComponentName serviceComponent = new ComponentName(context, NotificationJobService.class);
        // The Notify id must parse as an int; it becomes the job id that onNotifySent later
        // cancels.
        JobInfo.Builder builder = new JobInfo.Builder(Integer.valueOf(notify.getId()), serviceComponent);
        builder.setMinimumLatency(delayInMinute * 60000);
        // The job may run anywhere from the delay to 5 minutes after it.
        builder.setOverrideDeadline((delayInMinute + 5) * 60000);
        PersistableBundle ntfBundle = new PersistableBundle();
        // NotificationJobService reads these two extras in onStartJob.
        ntfBundle.putString("ntfJobInfo", notify.toString());
        ntfBundle.putBoolean("ntfJob", true);
        builder.setExtras(ntfBundle);
        scheduler.schedule(builder.build());
        Analytics.getInstance().logEvent("scheduleJob", "1", notify.getType() + "_" + notify.getTimeOrigin(), 1);
    }

    private static void scheduleOnlineCheck(Context context) {
        try {
            AppPrefs prefs = AppPrefs.getInstance();
            // Minutes from the await_send preference, 180 by default, which gives a minimum
            // latency of 10,800,000 ms and a deadline 60 seconds later.
            int confSaveMinute = prefs != null ? prefs.getInt("await_send", 180) : 180;
            int delay = confSaveMinute * 60;
            ComponentName serviceComponent = new ComponentName(context, NotificationOnlineJobService.class);
            // Job id 0 is the id under which NotificationOnlineJobService runs.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            builder.setMinimumLatency(delay * 1000L);
            builder.setOverrideDeadline((delay + 60) * 1000L);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }

    protected static class NotifyTimeComparator implements Comparator<Notify> {
        private boolean ascending = true;

        public NotifyTimeComparator(boolean isAscending) {
            ascending = isAscending;
        }

        @Override
        public int compare(Notify lhs, Notify rhs) throws ClassCastException {
            if (ascending) {
                return Long.compare(Long.parseLong(lhs.getTime()), Long.parseLong(rhs.getTime()));
            } else {
                return Long.compare(Long.parseLong(rhs.getTime()), Long.parseLong(lhs.getTime()));
            }
        }
    }
}
