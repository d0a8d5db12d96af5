/*
 * Robolectric tests for the app's notification flow: building the collection plan, scheduling
 * jobs, posting, tapping, and the alarm path used before Android 6. Each test moves the device
 * clock to a fixed hour with setHour. It then seeds AppPrefs keys, fires a trigger such as a boot
 * broadcast, a screen, a job run or an alarm broadcast, and checks the pending JobScheduler jobs,
 * the prefs and the posted notifications. Job 0 is the online fetch job, 60001 is the daily job
 * and 123456 carries the next plan entry. Other job ids are the campaign ids. Backend.waitFor also
 * serves as a plain pause, since the tests call it with a condition that is always false.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.gson.Gson;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.notify.NotificationJobService;
import com.welmevan.halloween.collections.notify.NotificationOnlineJobService;
import com.welmevan.halloween.collections.notify.NotificationScheduler;
import com.welmevan.halloween.collections.model.Notify;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.AlarmNotification;
import com.welmevan.halloween.collections.service.NotifyService;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Notifications (scheduling, delivery and tap, the alarm path). The device's clock is set by time zone, so
 * the day and night rules do not depend on when the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Default zone captured when the test instance is built, before setHour replaces it; tearDown
     * puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Handler captured before any screen replaces it, so tearDown can restore it.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Context app;
    private AppPrefs prefs;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Before the app is created: its start-up asks the backend for the config at once.
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        // Started again before every test, as well as once for the class.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Start-up ends by caching the collection list; the config it saves would overwrite test prefs.
        Backend.waitFor(() -> !AppPrefs.getInstance().getStringOrEmpty("collection_cache_data").isEmpty(), 20);
        prefs = AppPrefs.getInstance();
        // The alarm path keeps what it sent in statics for the life of the process.
        ReflectionHelpers.setStaticField(AlarmNotification.class, "lastSentDateAndId", "");
        // Fresh sets for each test, so ids sent or opened in one test do not filter the server
        // list in the next.
        ReflectionHelpers.setStaticField(AlarmNotification.class, "sentIds", new HashSet<String>());
        ReflectionHelpers.setStaticField(AlarmNotification.class, "openedIds", new HashSet<String>());
    }

    @After
    public void tearDown() throws Exception {
        // setHour changes the JVM-wide default zone, so without this the shifted clock would carry
        // over into later tests.
        TimeZone.setDefault(zone);
        // The screens install a crash handler that exits the JVM.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** The device's clock reads hour:30. */
    private static void setHour(int hour) {
        // One day in milliseconds, 86,400,000.
        long day = 24 * 3600000L;
        // Adds two days before the modulo so a negative difference still gives a result in [0,
        // day). For example, with UTC time-of-day at 14:00 and hour 10: 10:30 minus 14:00 is
        // -12,600,000; adding two days gives 160,200,000; modulo a day gives 73,800,000.
        long offset = ((hour * 60 + 30) * 60000L - System.currentTimeMillis() % day + 2 * day) % day;
        // Offsets above half a day are turned negative to stay within ±12 h. The 73,800,000
        // example becomes -12,600,000, a UTC-3:30 zone whose clock reads 10:30. The clock keeps
        // running, so assertions on latencies allow one minute of slack.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "device"));
    }

    private static void idle(Duration duration) {
        // Advances the main looper's fake clock and runs the tasks that come due, such as the main
        // screen's two-minute timer; Duration.ZERO only runs what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private JobScheduler scheduler() {
        return app.getSystemService(JobScheduler.class);
    }

    private Set<Integer> jobIds() {
        Set<Integer> ids = new TreeSet<>();
        // Only job ids are collected, in sorted order, so they can be compared with a Set.of
        // literal.
        for (JobInfo job : scheduler().getAllPendingJobs()) {
            ids.add(job.getId());
        }
        return ids;
    }

    private static Notify payload(JobInfo job) {
        // Reads back the Notify JSON that a notification job carries under "ntfJobInfo", the same
        // key notifyJob writes.
        return new Gson().fromJson(job.getExtras().getString("ntfJobInfo"), Notify.class);
    }

    /** The system runs a job: the service is created and handed the job's parameters; returns it while it works on, or null when the job ended at once. */
    private static JobService run(Class<? extends JobService> service, int id, PersistableBundle extras) {
        // A fresh service instance is created for each run, so no state is left from an earlier
        // run on the same instance.
        JobService started = Robolectric.buildService(service).create().get();
        // Only the job id and the extras carry meaning here; the other parameters are null, zero
        // or false. A true result from onStartJob means the work goes on in the background, so the
        // caller keeps the service for assertFinished.
        return started.onStartJob(new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null)) ? started : null;
    }

    private JobService run(JobInfo job) throws ClassNotFoundException {
        // Loads the class named in the pending job, so the same helper runs the online job 0 and
        // the daily job 60001 alike.
        return run(Class.forName(job.getService().getClassName()).asSubclass(JobService.class), job.getId(), job.getExtras());
    }

    /** The job told the system that its work is done, asking for no rerun. */
    private static void assertFinished(JobService service) throws Exception {
        // waitFor returns on timeout without failing, so the assertTrue after it is what fails a
        // job that never called jobFinished.
        Backend.waitFor(() -> shadowOf(service).getIsJobFinished(), 5);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    private static PersistableBundle notifyJob(String json) {
        PersistableBundle extras = new PersistableBundle();
        // Marks a notification job. The daily job carries false here, as bootReArmsTheDailyJob
        // checks.
        extras.putBoolean("ntfJob", true);
        extras.putString("ntfJobInfo", json);
        return extras;
    }

    private List<Notification> notifications() {
        // Everything posted so far in this test, read from the shadow NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Set<String> titles() {
        Set<String> titles = new HashSet<>();
        for (Notification n : notifications()) {
            titles.add(title(n));
        }
        return titles;
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Taps the notification: the splash it opens closes by itself (a returning user); returns what it started last. */
    private Intent tap(Notification n) throws Exception {
        // A first-open time one day back, so the splash takes the returning-user branch.
        prefs.put("FirstOpenTime", System.currentTimeMillis() - 86400000L);
        // Starts the splash with the intent saved inside the notification's content PendingIntent,
        // as a real tap would.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // Finishing the splash is the sign that it has started its follow-up screen.
        Backend.waitFor(splash::isFinishing, 5);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void bootCompleted() {
        // The same broadcast the system sends after a restart, which re-arms the scheduled jobs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A zero-length idle delivers the queued broadcast on the main looper without moving the
        // clock.
        idle(Duration.ZERO);
    }

    // ---- Notification scheduling

    @Test
    public void mainScreenTimerBuildsPlanAndSchedulesJobsAfterTwoMinutes() throws Exception {
        // 10:30 is well before the 22:00 cutoff, so the 2 h entry is not moved to the next
        // morning.
        setHour(10);
        prefs.put("scenario_notify", "2h,1d");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The plan is built on a two-minute timer: at 119 s no job exists yet, and one more idle
        // of 2 s passes the mark.
        idle(Duration.ofSeconds(119));
        assertTrue(jobIds().isEmpty());

        idle(Duration.ofSeconds(2));
        // Plan entries are "id,#tag,name,title,time,locale", separated by ";". The scenario's 2h
        // and 1d fill the spooky and monsters entries in turn.
        assertEquals("11,#spooky,Spooky Sounds,Spooky sounds for tonight,2h,all;"
                + "12,#monsters,Monsters,Monsters are here,1d,all", prefs.getStringOrEmpty("storageCollectionNotifies"));
        // The online job, the daily job and a single job for the first plan entry.
        assertEquals(Set.of(0, 60001, 123456), jobIds());
        JobInfo daily = scheduler().getPendingJob(60001);
        // 10:30 to 00:06 tomorrow.
        assertEquals(13 * 60 + 36, daily.getMinLatencyMillis() / 60000, 1);
        // The online job repeats on the same 180-minute period as the old alarm path.
        assertEquals(180 * 60000L, scheduler().getPendingJob(0).getMinLatencyMillis());
        JobInfo next = scheduler().getPendingJob(123456);
        // The 2h entry lands one minute early at 119 minutes, as the 1h entry lands at 59 minutes
        // in the 22:00 test.
        assertEquals(119 * 60000L, next.getMinLatencyMillis());
        Notify notify = payload(next);
        assertEquals("Spooky sounds for tonight", notify.getName());
        assertEquals("Listen to the Spooky Sounds collection", notify.getDescription());
        // The payload's name is the entry's title, and the object id is "keysearch:" followed by
        // the entry's tag.
        assertEquals("keysearch:#spooky", notify.getObjectId());
    }

    @Test
    public void drawerSwitchOffLeavesOnlyTheDailyJobAndOnBringsTheChecksBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the drawer that holds the notification switch.
        main.findViewById(R.id.icon_menu).performClick();
        TextView label = main.findViewById(R.id.txt_menu_show_notify);
        assertEquals("On", label.getText().toString());

        main.findViewById(R.id.switch_show_notification).performClick();
        assertEquals("Off", label.getText().toString());
        // The label's typeface shows the state as well as its text: regular when off, semibold
        // when on.
        assertEquals(RingtoneCacheUtils.getRegularTypeface(main), label.getTypeface());
        assertFalse(prefs.getBoolean("on_notify", true));
        idle(Duration.ofMinutes(2));
        // Two minutes later, with notifications off, only the daily job remains.
        assertEquals(Set.of(60001), jobIds());

        main.findViewById(R.id.switch_show_notification).performClick();
        assertEquals("On", label.getText().toString());
        assertEquals(RingtoneCacheUtils.getSemiboldTypeface(main), label.getTypeface());
        assertTrue(prefs.getBoolean("on_notify", false));
        // Turning the switch back on does not schedule anything by itself; the next daily run
        // restores the online job.
        run(scheduler().getPendingJob(60001));
        assertTrue(jobIds().containsAll(Set.of(0, 60001)));
    }

    @Test
    public void bootReArmsTheDailyJob() throws Exception {
        bootCompleted();
        JobInfo daily = scheduler().getPendingJob(60001);
        // The daily job runs the same service class as notification jobs; its false "ntfJob" flag
        // sets it apart.
        assertEquals(NotificationJobService.class.getName(), daily.getService().getClassName());
        assertFalse(daily.getExtras().getBoolean("ntfJob"));
        assertNotNull(scheduler().getPendingJob(0));
    }

    @Test
    public void onlineJobStoresServerCampaignsThatTheDailyJobSchedules() throws Exception {
        // 22:30, last open at 21:30: the weekday, 30-minute and past campaigns are not due.
        setHour(22);
        // Last open an hour ago, at 21:30; day-based campaign times count from this point.
        prefs.put("LastOpenTime", System.currentTimeMillis() - 3600000L);
        bootCompleted();
        // The online job works in the background, so the stored set is awaited before
        // assertFinished checks the job's end.
        JobService online = run(scheduler().getPendingJob(0));
        Backend.waitFor(() -> !prefs.getStringSetOrEmpty("storageNotifies").isEmpty(), 10);
        assertFinished(online);
        Set<String> stored = new TreeSet<>();
        for (String json : prefs.getStringSetOrEmpty("storageNotifies")) {
            stored.add(new Gson().fromJson(json, Notify.class).getId());
        }
        // 301 is a collection campaign without a plan entry in its description.
        assertEquals(Set.of("302", "303", "304", "305"), stored);

        // The daily job turns the stored campaigns into pending jobs, each with the campaign id as
        // job id.
        run(scheduler().getPendingJob(60001));
        JobInfo next = scheduler().getPendingJob(304);
        assertEquals("1d", payload(next).getTimeOrigin());
        // A 1d campaign lands one day after the last open: 21:30 tomorrow, which is 23 hours after
        // 22:30 now.
        assertEquals(23 * 60, next.getMinLatencyMillis() / 60000, 1);
    }

    @Test
    public void planEntriesShortForeignOrNotDueAreSkipped() throws Exception {
        setHour(10);
        // Entry 1 has only five fields, entry 2's locale is fr, and entry 3's 0m is not ahead.
        // Only entry 4, with locale us, gets job 123456.
        prefs.put("storageCollectionNotifies", "1,#short,Short,Too few,1h;2,#fr,Fr,Foreign,1h,fr;"
                + "3,#now,Now,Not due,0m,all;4,#ok,Ok,Ok title,3h,us");
        bootCompleted();
        Notify notify = payload(scheduler().getPendingJob(123456));
        assertEquals("keysearch:#ok", notify.getObjectId());
        assertEquals("Ok title", notify.getName());
    }

    @Test
    public void notificationLandingAtTenPmOrLaterMovesToEightOhOne() throws Exception {
        setHour(21);
        // A 1h entry gives 59 minutes, which lands at 22:29 and falls on the moved side of the
        // 22:00 rule.
        prefs.put("storageCollectionNotifies", "11,#spooky,Spooky Sounds,Spooky,1h,all");
        bootCompleted();
        // 21:30 + 59 minutes is 22:29: moved to 08:01 tomorrow.
        assertEquals(10 * 60 + 31, scheduler().getPendingJob(123456).getMinLatencyMillis() / 60000, 1);
        // Two days ahead at 22:29: moved to 08:01 the day after that.
        setHour(22);
        // 22:30 plus two days minus a minute is 22:29, two days on. It is moved to 08:01 of the
        // next day, 2 days and 9 h 31 min ahead.
        prefs.put("storageCollectionNotifies", "11,#spooky,Spooky Sounds,Spooky,2d,all");
        bootCompleted();
        assertEquals(2 * 24 * 60 + 9 * 60 + 31, scheduler().getPendingJob(123456).getMinLatencyMillis() / 60000, 1);
    }

    @Test
    public void offlinePlanFollowsScenariosAndRotatesAfterTheLastCollection() throws Exception {
        // An empty scenario gives an empty plan.
        prefs.put("scenario_notify", "");
        NotificationScheduler.buildOfflineNotifications(true);
        assertEquals("", prefs.getStringOrEmpty("storageCollectionNotifies"));

        // Scenario index -1, so the next build uses the first scenario. Scenarios are split by ";"
        // and the times within one by ",".
        prefs.put("currentIdScenarioNotify", -1);
        prefs.put("scenario_notify", "1h;2h,3h");
        // Rotation starts after the last collection sent: monsters (12) leads to witches (13),
        // then funnyhalloween (14).
        prefs.put("lastCollection", "monsters");
        NotificationScheduler.buildOfflineNotifications(true);
        // First build: scenario 0 has one time, so the plan has one entry.
        assertEquals("13,#witches,Witches,Brew a witchy ringtone,1h,all",
                prefs.getStringOrEmpty("storageCollectionNotifies"));
        String second = "13,#witches,Witches,Brew a witchy ringtone,2h,all;"
                + "14,#funnyhalloween,Funny Halloween,Funny Halloween tones,3h,all";
        // Second build: scenario 1 has two times, so two consecutive collections are planned.
        NotificationScheduler.buildOfflineNotifications(true);
        assertEquals(second, prefs.getStringOrEmpty("storageCollectionNotifies"));
        // The last scenario stays.
        NotificationScheduler.buildOfflineNotifications(true);
        assertEquals(second, prefs.getStringOrEmpty("storageCollectionNotifies"));
    }

    @Test
    public void weekendNotificationIsScheduledOncePerWeek() throws Exception {
        // At 05:30 on any day the Friday evening or Saturday morning slot is still ahead.
        setHour(5);
        bootCompleted();
        JobInfo weekend = scheduler().getPendingJob(302);
        assertEquals("weekend", payload(weekend).getType());
        Calendar at = Calendar.getInstance();
        // The int cast holds for any latency under about 24 days; a week is 604,800,000 ms. One
        // minute is added before reading the landing day and hour.
        at.add(Calendar.MILLISECOND, (int) weekend.getMinLatencyMillis() + 60000);
        int day = at.get(Calendar.DAY_OF_WEEK);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        // The accepted windows are Friday 17:00 to 20:59 and Saturday 06:00 to 09:59.
        assertTrue(day + " " + hour, day == Calendar.FRIDAY && hour >= 17 && hour <= 20
                || day == Calendar.SATURDAY && hour >= 6 && hour <= 9);

        run(weekend);
        // Sending records the campaign in weekendSentIds; the next daily run then leaves job 302
        // out.
        Backend.waitFor(() -> !prefs.getStringOrEmpty("weekendSentIds").isEmpty(), 5);
        run(scheduler().getPendingJob(60001));
        assertNull(scheduler().getPendingJob(302));
    }

    @Test
    public void pendingJobWithTheSameIdIsKeptExceptForCollections() throws Exception {
        setHour(10);
        Set<String> stored = new HashSet<>();
        stored.add("{\"id\":\"305\",\"name\":\"Witching hour\",\"type\":\"none\",\"objectId\":\"keysearch:#witches\",\"time\":\"2d\"}");
        prefs.putStringSet("storageNotifies", stored);
        bootCompleted();
        // The job for stored campaign 305 carries its time, 2d.
        assertEquals("2d", payload(scheduler().getPendingJob(305)).getTimeOrigin());
        stored.clear();
        stored.add("{\"id\":\"305\",\"name\":\"Witching hour\",\"type\":\"none\",\"objectId\":\"keysearch:#witches\",\"time\":\"1d\"}");
        prefs.putStringSet("storageNotifies", stored);
        // The stored copy now says 1d, but a daily run keeps the job already pending under id 305.
        run(scheduler().getPendingJob(60001));
        assertEquals("2d", payload(scheduler().getPendingJob(305)).getTimeOrigin());

        prefs.putStringSet("storageNotifies", new HashSet<String>());
        prefs.put("storageCollectionNotifies", "11,#spooky,Spooky Sounds,Spooky,2h,all");
        // Plan entries all share id 123456. Here a rerun replaces the pending 2h job with the new
        // 1h one, unlike campaign jobs.
        run(scheduler().getPendingJob(60001));
        prefs.put("storageCollectionNotifies", "11,#spooky,Spooky Sounds,Spooky,1h,all");
        run(scheduler().getPendingJob(60001));
        assertEquals("1h", payload(scheduler().getPendingJob(123456)).getTimeOrigin());
    }

    @Test
    public void nonNumericNotificationIdIsLoggedAndTheJobsGoOn() throws Exception {
        setHour(12);
        // An id that is not a number cannot serve as a job id.
        String json = "{\"id\":\"abc\",\"name\":\"Odd\",\"description\":\"d\",\"type\":\"none\",\"objectId\":\"x\",\"time\":\"1h\"}";
        Set<String> stored = new HashSet<>();
        stored.add(json);
        prefs.putStringSet("storageNotifies", stored);
        bootCompleted();
        // Scheduling goes on past the bad id, so the daily job is still armed.
        assertNotNull(scheduler().getPendingJob(60001));

        // Run directly under a numeric job id, the same payload still posts and then leaves
        // storageNotifies.
        run(NotificationJobService.class, 7, notifyJob(json));
        Backend.waitFor(() -> prefs.getStringSetOrEmpty("storageNotifies").isEmpty(), 5);
        assertEquals("Odd", title(notifications().get(0)));
        assertTrue(prefs.getStringSetOrEmpty("storageNotifies").isEmpty());
    }

    // ---- Notification delivery and tap

    @Test
    public void notificationJobPostsAndTapOpensItsSearch() throws Exception {
        setHour(12);
        prefs.put("scenario_notify", "2h");
        // Plan built before the boot, so the boot schedules job 123456 for its single spooky
        // entry.
        NotificationScheduler.buildOfflineNotifications(true);
        bootCompleted();
        JobInfo daily = scheduler().getPendingJob(60001);
        // Posting finishes the job with no rerun.
        assertFinished(run(scheduler().getPendingJob(123456)));
        // Sent: the daily job is armed again, and the sent collection leaves the plan.
        Backend.waitFor(() -> scheduler().getPendingJob(60001) != daily, 5);
        assertNotNull(scheduler().getPendingJob(60001));
        assertEquals("", prefs.getStringOrEmpty("storageCollectionNotifies"));
        // With the plan empty, the daily job ends at once.
        assertNull(run(scheduler().getPendingJob(60001)));

        Notification n = notifications().get(0);
        assertEquals("Spooky sounds for tonight", title(n));
        assertEquals("Listen to the Spooky Sounds collection", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The sent collection becomes lastCollection, so the next offline plan rotates on from it.
        assertEquals("spooky", prefs.getStringOrEmpty("lastCollection"));

        Intent main = tap(n);
        // The tap, not the post, records the id as opened in idSentList.
        assertTrue(prefs.getStringSetOrEmpty("idSentList").contains("123456"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen, started with the tap's intent, forwards to the search screen with the
        // tag.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#spooky", search.getStringExtra("keySearch"));
    }

    @Test
    public void atNightOrForOpenTypeTheTargetOpensWithoutPosting() throws Exception {
        // At 23:30 the notification is not posted; its target is opened directly instead.
        setHour(23);
        run(NotificationJobService.class, 305, notifyJob(
                "{\"id\":\"305\",\"name\":\"Witching hour\",\"type\":\"none\",\"objectId\":\"keysearch:#Witches\"}"));
        // Sending re-arms the daily job, so a pending 60001 shows the run has finished its
        // bookkeeping.
        Backend.waitFor(() -> scheduler().getPendingJob(60001) != null, 5);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
        // The tag is lower-cased: "#Witches" becomes "#witches".
        assertEquals("#witches", opened.getStringExtra("onSearchKey"));
        // One without an object id opens nothing and is still marked sent.
        String quiet = "{\"id\":\"306\",\"name\":\"Quiet\",\"type\":\"none\",\"time\":\"2d\"}";
        // Seeded so that removal from the stored set can be observed.
        prefs.putStringSet("storageNotifies", new HashSet<>(List.of(quiet)));
        run(NotificationJobService.class, 306, notifyJob(quiet));
        Backend.waitFor(() -> prefs.getStringSetOrEmpty("storageNotifies").isEmpty(), 5);
        assertTrue(prefs.getStringSetOrEmpty("storageNotifies").isEmpty());

        setHour(12);
        // An "open" campaign opens its target even at 12:30, and nothing is posted.
        run(NotificationJobService.class, 304, notifyJob("{\"id\":\"304\",\"name\":\"Try\",\"type\":\"open\","
                + "\"objectId\":\"moreapp:com.example.spooky.wallpapers\"}"));
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5);
        // A "moreapp:" object id becomes a market details URI for the package.
        assertEquals("market://details?id=com.example.spooky.wallpapers",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void plainAndStoreNotificationsUseTheAppNameAndOpenTheStore() throws Exception {
        setHour(12);
        // An empty name falls back to the app name. An object id without a known prefix leaves
        // both extras empty.
        run(NotificationJobService.class, 1, notifyJob("{\"id\":\"1\",\"name\":\"\",\"description\":\"Plain\",\"type\":\"none\",\"objectId\":\"promo\"}"));
        Backend.waitFor(() -> notifications().size() == 1, 5);
        Notification plain = notifications().get(0);
        assertEquals("Halloween Ringtones", title(plain));
        Intent open = shadowOf(plain.contentIntent).getSavedIntent();
        // Read from the intent inside the content PendingIntent, without tapping.
        assertEquals("", open.getStringExtra("onSearchKey"));
        assertEquals("", open.getStringExtra("openApp"));

        run(NotificationJobService.class, 2, notifyJob("{\"id\":\"2\",\"name\":\"APP_NAME picks\",\"type\":\"none\","
                + "\"objectId\":\"moreapp:com.example.Spooky\"}"));
        Backend.waitFor(() -> notifications().size() == 2, 5);
        // Post order is not relied on: the other one of the two is taken.
        Notification store = notifications().get(notifications().indexOf(plain) == 0 ? 1 : 0);
        assertEquals("Halloween Ringtones picks", title(store));
        // The splash opens the main screen, then the store page.
        assertEquals("market://details?id=com.example.spooky", tap(store).getDataString());
    }

    @Test
    public void unparsablePayloadIsLoggedAndNotMarkedSent() throws Exception {
        setHour(12);
        run(NotificationJobService.class, 9, notifyJob("not a notification"));
        // Only a pause of one unit; there is no event to wait for.
        Backend.waitFor(() -> false, 1);
        assertTrue(notifications().isEmpty());
        // A post re-arms the daily job, so its absence shows the payload was never handled as
        // sent.
        assertNull(scheduler().getPendingJob(60001));
    }

    @Test
    public void sentBookkeepingFollowsTheType() throws Exception {
        setHour(12);
        String witching = "{\"id\":\"305\",\"name\":\"Witching hour\",\"type\":\"none\",\"objectId\":\"keysearch:#witches\",\"time\":\"2d\"}";
        String other = "{\"id\":\"306\",\"name\":\"Other\",\"type\":\"none\",\"objectId\":\"keysearch:#other\",\"time\":\"3d\"}";
        prefs.putStringSet("storageNotifies", new HashSet<>(List.of(witching, other)));
        // A welcome sets hasWelcome instead of re-arming the daily job.
        run(NotificationJobService.class, 303, notifyJob("{\"id\":\"303\",\"name\":\"Welcome\",\"type\":\"welcome\",\"objectId\":\"keysearch:halloween\"}"));
        Backend.waitFor(() -> prefs.getBoolean("hasWelcome", false), 5);
        assertNull(scheduler().getPendingJob(60001));

        run(NotificationJobService.class, 305, notifyJob(witching));
        Backend.waitFor(() -> scheduler().getPendingJob(60001) != null, 5);
        // Only the sent campaign's JSON leaves storageNotifies; the other stays.
        assertEquals(Set.of(other), prefs.getStringSetOrEmpty("storageNotifies"));
    }

    // ---- Notifications before Android 6 (alarm path)

    @Test
    public void notifyServiceArmsTheAlarmWhoseBroadcastPostsAServerNotification() throws Exception {
        setHour(12);
        // On start the service arms the repeating alarm.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // First trigger about two minutes from now, within 2 s of slack.
        assertEquals(120000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);
        // Repeats every 180 minutes, the same period as the online job.
        assertEquals(180 * 60000L, alarm.getIntervalMs());

        // Firing the alarm's PendingIntent delivers the AlarmNotification broadcast, which fetches
        // the campaigns and posts one.
        alarm.operation.send();
        Backend.waitFor(() -> !notifications().isEmpty(), 10);
        Notification n = notifications().get(0);
        assertEquals("Halloween Ringtones: new spooky tones", title(n));
        assertEquals("Fresh ghost and witch ringtones just arrived", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The wake lock taken while posting has been released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Intent main = tap(n);
        assertEquals("#spooky", main.getStringExtra("onSearchKey"));
        // The tap records campaign 301 in idSentList.
        assertTrue(prefs.getStringSetOrEmpty("idSentList").contains("301"));
    }

    private Intent alarm(String action) {
        // Only the "notifies" action leads to a fetch and post.
        return new Intent(app, AlarmNotification.class).putExtra("ActionType", action);
    }

    @Test
    public void alarmIgnoresNoNetworkAndOtherActions() throws Exception {
        setHour(12);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved first and restored after the first broadcast, so only that
        // one sees no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(alarm("notifies"));
        idle(Duration.ZERO);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(alarm("other"));
        // Pause of two units so either broadcast has time to post, if it were going to.
        Backend.waitFor(() -> false, 2);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void alarmLeavesOutSentAndTodaysLastIdsAndOpensAtNight() throws Exception {
        setHour(12);
        // Ids already opened are left out of the server list, leaving 305.
        prefs.putStringSet("idSentList", new HashSet<>(List.of("301", "302", "303", "304")));
        app.sendBroadcast(alarm("notifies"));
        Backend.waitFor(() -> !notifications().isEmpty(), 10);
        // 305 is today's last one: the server list is empty now.
        app.sendBroadcast(alarm("notifies"));
        // Pause only; the second broadcast must add nothing.
        Backend.waitFor(() -> false, 1);
        assertEquals(Set.of("Witching hour"), titles());
        assertEquals(1, notifications().size());

        // 03:00 to 05:59: nothing is posted; an "open" campaign opens its store page.
        setHour(4);
        app.sendBroadcast(alarm("notifies"));
        // A started activity is the sign that the night branch has run.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        assertEquals("market://details?id=com.example.spooky.wallpapers",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Still only the one notification from noon.
        assertEquals(1, notifications().size());
    }
}
