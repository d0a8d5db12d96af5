/*
 * Robolectric tests that drive the app's start-up, bundled and default ringtone data, offline
 * handling, HTTP fallback, background host checks and metrics, checking their effects through
 * AppPrefs, static fields of ApiConfig and RingtoneCacheUtils, Robolectric shadows and the
 * backend's access log. A backend on HOST answers the app's requests. setUp waits until the
 * start-up task has written the collection cache, so every test begins after start-up. Tests
 * change shared static state and the network shadow. Where a later test depends on that state, the
 * test resets it itself, in a finally block or at the start.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.config.DefaultDataLoader;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogRequireInternet;
import com.welmevan.halloween.collections.model.CommonInfo;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.monitor.Monitor;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.OriginStorageManager;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start-up, default data, offline handling, background checks, metrics. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * Address of the backend; every expected URL in the assertions is built from BASE, so changing
     * the port here changes all of them.
     */
    private static final String HOST = "http://127.0.0.2:8089";
    private static final String BASE = HOST + "/";
    private Application app;
    private NetworkInfo online;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @BeforeClass
    public static void serverBeforeTheApp() throws Exception {
        // Up before the app (created for each test, before @Before) asks it for the config.
        Backend.start();
    }

    /**
     * Runs after Robolectric has created the application for this test, so start-up work has
     * already begun by the time it runs.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Keeps the active network info so that network(true) can later restore exactly this
        // object after network(false) has set it to null.
        online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Saved so that tearDown can put it back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Drops cached ringtone lists before waiting on start-up, so the lists read later come
        // from what this test's start-up stored.
        RingtoneCacheUtils.clearCaches();
        // The start-up task (MainApplication.InitTask) writes the collection cache last.
        Backend.waitFor(() -> AppPrefs.getInstance().getPreferences().contains("collection_cache_data"), 10);
    }

    /**
     * Stops the origin poll started by start-up or by a test, so its thread does not keep working
     * into the next test, and restores the uncaught-exception handler saved in setUp.
     */
    @After
    public void tearDown() {
        OriginStorageManager.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    // ---- Start-up: configuration and API setup

    @Test
    public void startUpLoadsTheConfigChainAndBuildsTheApi() {
        // Checks the values start-up stored for country US: the server, storage and monitor URLs,
        // a send wait of 180 and full data, plus the 6 cached collections.
        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals("US", prefs.getString("setting_country", ""));
        // No override: the storage config was saved and the API built from it.
        assertEquals(BASE + "rest/", prefs.getString("setting_server", ""));
        assertEquals(BASE + "ringstorage/", prefs.getString("setting_storage", ""));
        assertEquals(BASE + "rest/monitor", prefs.getString("endpoint_key", ""));
        assertEquals(180, prefs.getInt("await_send", 0));
        assertTrue(prefs.isFullData());
        assertEquals(BASE + "rest/", ApiConfig.getInstance().getDomain());
        assertEquals("en_US", ApiConfig.getInstance().getLangCountry());
        assertEquals(6, RingtoneCacheUtils.getCollectionCache().size());
        // Each screen fetches Remote Config again; the stand-in has no remote values, so nothing changes.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper by 500 ms so the activity's config fetch is handled before the
        // server URL is read again.
        idle(500);
        assertEquals(BASE + "rest/", AppPrefs.getInstance().getString("setting_server", ""));
    }

    /**
     * With the preferences emptied and no network, a fresh onCreate can only log the failed config
     * request and fall back to country OT without full data. Fifteen simulated minutes (900_000
     * ms) on the main looper then let the refresh timer set getfulldata and send exactly one more
     * UpdateListView broadcast.
     */
    @Test
    public void offlineStartUsesSavedSettingsAndTheRefreshTimerTurnsOnFullData() throws Exception {
        AppPrefs.getInstance().getPreferences().edit().clear().commit();
        network(false);
        ShadowLog.clear();
        app.onCreate();
        // Waits in real time, up to 10 s, because the config request runs off the main looper.
        Backend.waitFor(() -> logged("EventTracker", "RequestAllConfigFailed"), 10);
        idle(500);
        AppPrefs prefs = AppPrefs.getInstance();
        assertFalse(prefs.isFullData());
        assertEquals("OT", prefs.getCountry());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Counts broadcasts before advancing time, so the assertion measures only the broadcast
        // sent by the timer.
        int reloads = broadcasts("UpdateListView");
        idle(900_000);
        assertTrue(prefs.getPreferences().getBoolean("getfulldata", false));
        assertEquals(reloads + 1, broadcasts("UpdateListView"));
        main.pause().stop().destroy();
    }

    /**
     * Calls applyConfigData directly with CommonInfo objects built by Gson from lenient JSON, so
     * each config field can be checked on its own.
     */
    @Test
    public void configRulesCountryAnswerMalformedConfigAndLatestVersion() {
        MainApplication main = (MainApplication) app;
        AppPrefs prefs = AppPrefs.getInstance();
        // Clears the country URL so that only countryCodeURL in the passed info decides the
        // country.
        ApiConfig.countryUrl = "";
        prefs.put("setting_country", "OT");
        // Not two letters (a JSON body): no country, the locale table ("en" is not in it) leaves "OT".
        MainApplication.applyConfigData(main, info("{countryCodeURL:'" + BASE + "rest/clientinfo'}"), null);
        assertEquals("en_OT", ApiConfig.getInstance().getLangCountry());
        // The country endpoint answers a two-letter code, so the language-country becomes en_US
        // and the code is saved as setting_country.
        MainApplication.applyConfigData(main, info("{countryCodeURL:'" + BASE + "rest/country'}"), null);
        assertEquals("en_US", ApiConfig.getInstance().getLangCountry());
        assertEquals("US", prefs.getString("setting_country", ""));
        // Malformed JSON: logged, the saved settings stay and are read back.
        assertEquals(180, MainApplication.parseCommonInfo("{\"commonInfo\":").getAwaitSend());
        assertEquals(BASE + "rest/", prefs.getString("setting_server", ""));
        try {
            // For "5_required" the test expects the number before "_" to go into requestCount and
            // the forced-update flag to be set.
            MainApplication.applyConfigData(main, info("{latestVersion:'5_required'}"), null);
            assertEquals(5, RingtoneCacheUtils.requestCount);
            assertTrue(RingtoneCacheUtils.forceUpdate);
            // Without "_": skipped, the flag keeps its value.
            MainApplication.applyConfigData(main, info("{latestVersion:'8'}"), null);
            assertTrue(RingtoneCacheUtils.forceUpdate);
        } finally {
            // These are static fields, so they are reset here even when an assertion fails;
            // otherwise later tests would start with a forced update.
            RingtoneCacheUtils.requestCount = 0;
            RingtoneCacheUtils.forceUpdate = false;
        }
    }

    // ---- Default and offline ringtone data

    @Test
    public void bundledDataIsUnpackedAndTheCountryDefaultListIsCachedInOrder() throws Exception {
        // Each of the five bundled .d files must be present in the files folder under the cache
        // directory once start-up has finished.
        File files = new File(app.getCacheDir(), "files");
        for (String name : new String[] {"topnew.d", "topdown.d", "statistic.d", "notification.d", "collection.d"}) {
            assertTrue(name, new File(files, name).exists());
        }
        // The cached default online list must hold the backend's US ids in the same order, read
        // straight from the backend with serverDefaultIds.
        assertEquals(serverDefaultIds(BASE + "rest/defaultdata?country=US&page=0"),
                ids(RingtoneCacheUtils.getDefaultOnlineRingtones()));
        // With nothing from the server (offline, full data on) the bundled lists are shown.
        network(false);
        // Empties the HTTP cache so that the featured request really goes to the offline path.
        HttpLoader.clearCache();
        List<String> featured = ids(DataRepository.getFeaturedRingtones());
        assertFalse(featured.isEmpty());
        assertEquals(ids(DefaultDataLoader.readTopDown(app)), featured);
    }

    /**
     * Shows when the bundled files are unpacked again and how a topnew.d line is read for the
     * saved country.
     */
    @Test
    public void bundledFilesAreUnpackedOnceAndReadForTheCountry() throws Exception {
        File files = new File(app.getCacheDir(), "files");
        assertTrue(new File(files, "topdown.d").delete());
        // topnew.d is still there, so no extraction happens and topdown.d stays deleted; reading
        // it then gives an empty list.
        DefaultDataLoader.ensureDataExtracted(app);
        assertFalse(new File(files, "topdown.d").exists());
        assertTrue(DefaultDataLoader.readTopDown(app).isEmpty());
        // Lines have the form "COUNTRY:entry;entry" with entries "id|name|path". The test expects
        // only entries with exactly three fields to be kept. So US gives only 3, because 4 has an
        // extra field, and OT gives only 1, because 2 has no path.
        Files.write(new File(files, "topnew.d").toPath(),
                "OT:1|One|a/1.mp3;2|Two\nUS:3|Three|a/3.mp3;4|Four|a/4.mp3|x\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("3"), ids(DefaultDataLoader.readTopNew(app)));
        // FR has no line in the file, and the test expects the OT line to be used instead.
        AppPrefs.getInstance().put("setting_country", "FR");
        assertEquals(Arrays.asList("1"), ids(DefaultDataLoader.readTopNew(app)));
        assertTrue(new File(files, "topnew.d").delete());
        // With topnew.d gone, extraction runs again and restores topdown.d.
        DefaultDataLoader.ensureDataExtracted(app);
        assertTrue(new File(files, "topdown.d").exists());
    }

    /**
     * The cached default list must survive an empty answer and an answer that is not JSON, and
     * must be replaced from the configstorage file only when nothing is cached.
     */
    @Test
    public void defaultListFallsBackOnlyWhenNothingIsCachedAndErrorsKeepTheCache() throws Exception {
        MainApplication main = (MainApplication) app;
        AppPrefs prefs = AppPrefs.getInstance();
        Set<String> cached = prefs.getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA");
        // Marks a refresh as requested so that applyConfigData reloads the default list rather
        // than skipping it.
        main.setRefreshRequested(true);
        // With supportS3Default set, an answer without lists from urlDefaultInfo is expected to
        // fall back to configstorage/defaultdata.json.
        String blank = "{supportS3Default:true, urlDefaultInfo:'" + BASE + "rest/nothing'}";
        MainApplication.applyConfigData(main, info(blank), null);
        assertEquals(cached, prefs.getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA"));
        // A body that is no JSON setting ("US") is logged; the cache stays.
        MainApplication.applyConfigData(main, info("{urlDefaultInfo:'" + BASE + "rest/country'}"), null);
        assertEquals(cached, prefs.getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA"));
        // Removes the cached set so that the next blank answer takes the fallback path.
        prefs.put("DEFAULT_ONLINE_CACHE_DATA", null);
        MainApplication.applyConfigData(main, info(blank), null);
        // Drops the in-memory lists so getDefaultOnlineRingtones reads the set just stored.
        RingtoneCacheUtils.clearCaches();
        assertEquals(serverDefaultIds(BASE + "configstorage/defaultdata.json"),
                ids(RingtoneCacheUtils.getDefaultOnlineRingtones()));
    }

    // ---- No-network handling and HTTP fallback

    @Test
    public void offlineMainScreenAsksForNetworkShowsPersonalThenReloads() {
        // toastCount is set to 0 so this check shows the dialog activity rather than a toast.
        network(false);
        NetworkUtils.toastCount = 0;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        assertEquals(DialogRequireInternet.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Resuming while still offline is expected to leave the profile footer selected, which is
        // the personal screen.
        main.pause().resume();
        assertEquals(R.id.footer_profile, main.get().selectedFooter);
        network(true);
        int reloads = broadcasts("UpdateListView");
        // Once the network is back, resuming sends exactly one UpdateListView broadcast to reload
        // the list.
        main.pause().resume();
        assertEquals(reloads + 1, broadcasts("UpdateListView"));
        main.pause().stop().destroy();
    }

    /**
     * Starting with toastCount at 4, the next offline check still opens the dialog and takes the
     * count to 5. From then on a toast is shown instead of the dialog. A call from a thread that
     * is not the main thread returns false, shows nothing and leaves the count at 5, so only one
     * toast is seen in total.
     */
    @Test
    public void noNetworkDialogFiveTimesThenToastAndNothingOffTheLooper() throws Exception {
        network(false);
        NetworkUtils.toastCount = 4;
        assertFalse(NetworkUtils.isNetworkAvailableOrShowToast(app, true));
        idle(100);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertFalse(NetworkUtils.isNetworkAvailableOrShowToast(app, true));
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
        boolean[] result = {true};
        // The one-element array lets the lambda hand its result back to this thread; join makes
        // the write visible before it is read.
        Thread worker = new Thread(() -> result[0] = NetworkUtils.isNetworkAvailableOrShowToast(app, true));
        worker.start();
        worker.join();
        idle(100);
        assertFalse(result[0]);
        assertEquals(5, NetworkUtils.toastCount);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * The first URL's port is above 65535, so the request can never succeed. The test expects one
     * retry on the backend with "&error=true" appended, and that retry answers the featured JSON.
     */
    @Test
    public void failedRequestsRetryOnceOnTheFallbackButNotOnSocketErrors() throws Exception {
        String mark = "t" + System.nanoTime();
        String body = HttpLoader.loadWithRetry("http://127.0.0.2:99999/rest/featured?lang=en_US&mobileid=" + mark, false);
        assertTrue(body.startsWith("{\"data\":[{"));
        // The access log is written after each answer, so the test waits for the line to appear
        // instead of reading the log at once.
        Backend.waitFor(() -> accessLog().contains("/rest/featured?lang=en_US&mobileid=" + mark + "&error=true"), 5);
        assertTrue(accessLog().contains("/rest/featured?lang=en_US&mobileid=" + mark + "&error=true"));
        // Host down: no retry, and the tenth such error within two minutes shows the "checking" toast.
        for (int i = 0; i < 10; i++) {
            // Port 1 refuses the connection; each call returns null with no retry, so trending
            // never reaches the backend's log.
            assertNull(HttpLoader.loadWithRetry("http://127.0.0.2:1/rest/trending?mobileid=" + mark, false));
        }
        idle(100);
        assertEquals(app.getString(R.string.msg_toast_checking_network), ShadowToast.getTextOfLatestToast());
        assertFalse(accessLog().contains("trending?mobileid=" + mark));
        // An HTTP error status fails too, and the fallback answers.
        HttpServer failing = failingHost();
        String fallback = HttpLoader.loadWithRetry("http://127.0.0.2:" + failing.getAddress().getPort()
                + "/rest/featured?lang=en_US&mobileid=" + mark, false);
        failing.stop(0);
        assertTrue(fallback, fallback.startsWith("{\"data\":[{"));
        // Audio failing on storage A comes from storage B, which becomes the current one.
        ApiConfig.storageUrlA = "http://127.0.0.2:99999/ringstorage/";
        ApiConfig.currentStorageUrl = ApiConfig.storageUrlA;
        try (InputStream audio = HttpLoader.openDownloadStream(ApiConfig.storageUrlA + "halloween/1001.mp3")) {
            assertEquals('R', audio.read());
        }
        assertEquals(BASE + "mirror/ringstorage/", ApiConfig.currentStorageUrl);
    }

    /** Answers 500, or on /stall sends its headers and then nothing for 5 s. */
    private static HttpServer failingHost() throws Exception {
        // Port 0 lets the system choose a free port; callers read it back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        server.createContext("/", exchange -> {
            boolean stall = exchange.getRequestURI().getPath().startsWith("/stall");
            // On /stall the headers promise 10 bytes and none are sent, so a client blocks on
            // reading until its read timeout ends the wait. Otherwise the status is 500 with no
            // body, since -1 means no body.
            exchange.sendResponseHeaders(stall ? 200 : 500, stall ? 10 : -1);
            try {
                Thread.sleep(stall ? 5000 : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        // A cached pool keeps one stalled exchange from holding up other requests to this server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    // ---- Background storage-origin polling and host selection

    @Test
    public void aStalledHostIsTimedOutWithinTheReadTimeout() throws Exception {
        // The stalled host keeps a read open for 5 s, so a -1 result returned in under 4000 ms
        // shows the download check gave up on its own read timeout.
        HttpServer stalled = failingHost();
        long start = System.currentTimeMillis();
        long elapsed = DataRepository.measureDownloadTime("http://127.0.0.2:" + stalled.getAddress().getPort() + "/stall/ringstorage/check.txt");
        long waited = System.currentTimeMillis() - start;
        stalled.stop(0);
        assertEquals(-1, elapsed);
        assertTrue(waited + " ms", waited < 4000);
    }

    /**
     * Calling onCreate while an activity is already resumed is expected to also refresh the config
     * and start both checks. The wait ends when the server URL has moved to ringtoneprogz/rest/
     * and halloween paths map to ringtonestorage.
     */
    @Test
    public void startUpWithAScreenOpenPollsTheOriginAndPicksHosts() throws Exception {
        OriginStorageManager.getInstance().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The process starts with a screen in front: start-up also refreshes and starts both checks.
        app.onCreate();
        Backend.waitFor(() -> ApiConfig.serverUrl.endsWith("/ringtoneprogz/rest/")
                && ApiConfig.getInstance().pickStorage("halloween/1001.mp3").contains("ringtonestorage"), 10);
        assertEquals(BASE + "ringtonestorage/", ApiConfig.getInstance().pickStorage("halloween/1001.mp3"));
        // Paths outside halloween/ keep the ringstorage host.
        assertEquals(BASE + "ringstorage/", ApiConfig.getInstance().pickStorage("other/1.mp3"));
        assertEquals(BASE + "ringtoneprogz/rest/", ApiConfig.serverUrl);
        assertEquals(BASE + "ringstorage/", ApiConfig.storageUrl);
        main.pause().stop().destroy();
    }

    /**
     * The poll starts offline with country OT, so its first pass finds no origin and halloween
     * paths stay on ringstorage.
     */
    @Test
    public void originPollRetriesEachIntervalUntilAnOriginArrivesThenStops() throws Exception {
        OriginStorageManager.getInstance().stop();
        ApiConfig.getInstance().setLangCountry("en_OT");
        AppPrefs.getInstance().put("setting_country", "OT");
        network(false);
        OriginStorageManager.getInstance().restart();
        pollDone();
        assertEquals(BASE + "ringstorage/", ApiConfig.getInstance().pickStorage("halloween/1001.mp3"));
        network(true);
        // One simulated minute brings the next attempt. Now online, that attempt sets en_US,
        // country US and the ringtonestorage host.
        idle(60_000);
        pollDone();
        assertEquals("en_US", ApiConfig.getInstance().getLangCountry());
        assertEquals(BASE + "ringtonestorage/", ApiConfig.getInstance().pickStorage("halloween/1001.mp3"));
        assertEquals("US", AppPrefs.getInstance().getString("setting_country", ""));
        Thread.sleep(200);
        // split with limit -1 gives the number of clientinfo requests plus one. An unchanged count
        // after another 180 000 ms shows the poll stopped once the origin had arrived.
        int asked = accessLog().split("/rest/clientinfo", -1).length;
        idle(180_000);
        pollDone();
        Thread.sleep(200);
        assertEquals(asked, accessLog().split("/rest/clientinfo", -1).length);
    }

    /**
     * Country US picks HOST out of the US server candidates, because the other candidate on port 1
     * refuses connections. Storage ends on BASE ringstorage.
     */
    @Test
    public void hostCheckKeepsTheWorkingCandidateAndNeedsCandidatesAndConfig() throws Exception {
        RingtoneCacheUtils.commonInfo = info("{checkStorage:'OT:http://127.0.0.2:1," + HOST + "',"
                + " checkServer:'US:" + HOST + ",http://127.0.0.2:1;OT:http://127.0.0.2:1'}");
        ApiConfig.serverUrl = "";
        RingtoneCacheUtils.startBackgroundTask();
        Backend.waitFor(() -> !ApiConfig.serverUrl.isEmpty(), 10);
        assertEquals(BASE + "ringstorage/", ApiConfig.storageUrl);
        assertEquals(BASE + "ringtoneprogz/rest/", ApiConfig.serverUrl);
        // Sets marker values: a config with only GB candidates, and then no config at all, must
        // both leave them untouched.
        ApiConfig.serverUrl = "kept";
        ApiConfig.storageUrl = "kept";
        RingtoneCacheUtils.commonInfo = info("{checkStorage:'GB:" + HOST + "'}");
        RingtoneCacheUtils.startBackgroundTask();
        // A fixed wait gives the background task time to run before the next config is put in
        // place.
        Thread.sleep(300);
        RingtoneCacheUtils.commonInfo = null;
        RingtoneCacheUtils.startBackgroundTask();
        Thread.sleep(300);
        assertEquals("kept", ApiConfig.serverUrl);
        assertEquals("kept", ApiConfig.storageUrl);
    }

    // ---- Analytics, play/download metrics, install referrer

    @Test
    public void installReferrerScreensAndAPlayReachAnalyticsAndMetrics() throws Exception {
        // An install-referrer broadcast with a referrer extra must be logged as a CampaignTracking
        // Installed event labelled with that referrer.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        idle(100);
        assertTrue(logged("EventTracker", "event CampaignTracking action=Installed label=utm_source=news"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("EventTracker", "screen HomeScreen in MainActivity"));
        List<View> rows = new ArrayList<>();
        // Waits in real time until more than one shown list row exists, because the list is filled
        // from network answers.
        Backend.waitFor(() -> find(main.get().getWindow().getDecorView(), R.id.ringtone_list_name, rows) > 1, 10);
        rows.get(0).performClick();
        Backend.waitFor(() -> false, 2);
        // Advances the main looper by 8 s of simulated time while the first ringtone plays.
        idle(8000);
        rows.get(1).performClick();
        main.pause().stop().destroy();
        // Destroying the activity after the second click is expected to report one play, tagged
        // with country US and the ringtone id.
        Backend.waitFor(() -> logged("Monitoring", "playCount 1 count"), 5);
        assertTrue(logged("Monitoring", ",country=US,ringid="));
    }

    /**
     * Plays of 5000 of 20000 and 19800 of 20000 are expected to log playPercent 2500 and 10000, a
     * percent times 100. The 1000-of-20000 play and the 25-long one are expected to log nothing. A
     * waiting time of 250 tracked twice must appear once, and 100000 not at all.
     */
    @Test
    public void metricRulesAndAMissingReferrer() throws Exception {
        Monitor monitor = Monitor.getInstance();
        Ringtone quarter = ringtone("2001", 5000, 20000);
        Ringtone whole = ringtone("2004", 19800, 20000);
        monitor.trackPlay(quarter);
        monitor.trackPlay(ringtone("2002", 1000, 20000));
        monitor.trackPlay(ringtone("2003", 20, 25));
        monitor.trackPlay(whole);
        Ringtone waited = ringtone("2005", 0, 0).setLoadingTime(250);
        monitor.trackWaiting(waited);
        monitor.trackWaiting(waited);
        monitor.trackWaiting(ringtone("2006", 0, 0).setLoadingTime(100000));
        // The extra "noEquals" has no "=", and the test expects it to be dropped while
        // "storage=s1" is kept.
        monitor.trackValue("loadTime", 12, "noEquals", "storage=s1");
        // With isSupportMnt set to "no", the download tracked by the Monitor built here must not
        // be logged. The property is cleared in finally so other tests are not affected.
        System.setProperty("isSupportMnt", "no");
        try {
            new Monitor("off").trackDownload(ringtone("2007", 0, 0), "ringtone");
        } finally {
            System.clearProperty("isSupportMnt");
        }
        // Sends what was collected; the wait ends when the loadTime line is logged.
        monitor.flush();
        Backend.waitFor(() -> logged("Monitoring", "loadTime"), 5);
        assertTrue(logged("Monitoring", "ringid=2001,hashcode=" + quarter.hashCode() + ",playPercent=2500"));
        assertTrue(logged("Monitoring", "ringid=2004,hashcode=" + whole.hashCode() + ",playPercent=10000"));
        assertFalse(logged("Monitoring", "ringid=2002") || logged("Monitoring", "ringid=2003")
                || logged("Monitoring", "ringid=2007") || logged("Monitoring", "noEquals"));
        assertEquals(1, ShadowLog.getLogsForTag("Monitoring").stream().filter(l -> l.msg.contains(" playWaiting 250.0 ")).count());
        assertFalse(logged("Monitoring", " playWaiting 100000"));
        assertTrue(logged("Monitoring", "loadTime 12.0 none appid=") && logged("Monitoring", "country=US,storage=s1"));
        // An install-referrer broadcast without a referrer extra must be labelled "direct".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle(100);
        assertTrue(logged("EventTracker", "event CampaignTracking action=Installed label=direct"));
    }

    // ---- host side

    private void network(boolean on) {
        // null makes the connectivity shadow report no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? online : null);
    }

    /** Lets the poll's own thread finish what is due. */
    private static void pollDone() {
        // The poll runs on its own looper thread, so idling the main looper would not run its due
        // messages.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("GetOriginStorageManager".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Moves the main looper's simulated clock forward and runs what becomes due, without real
     * waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Gson reads the lenient test JSON, with unquoted keys and single quotes, into CommonInfo.
     */
    private static CommonInfo info(String json) {
        return new Gson().fromJson(json, CommonInfo.class);
    }

    /**
     * Builds a ringtone with a path under halloween/ whose played position is set to heard, out of
     * a duration of length.
     */
    private static Ringtone ringtone(String id, int heard, int length) {
        return Ringtone.newRingtone(id, "Test " + id, "halloween/" + id + ".mp3").setDuration(length).setCurrentPosition(heard);
    }

    /**
     * Searches every message logged under the tag so far; ShadowLog.clear resets what it sees.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Counts every broadcast sent with this action since the application was created; tests
     * compare counts taken before and after a step.
     */
    private int broadcasts(String action) {
        return (int) shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** What the backend was asked, a request a line (written after each answer). */
    private static String accessLog() {
        // Wraps the IOException as unchecked so the method can be called inside the lambdas given
        // to Backend.waitFor.
        try {
            return String.join("\n", Files.readAllLines(Backend.RECORDS.resolve("access.jsonl")));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Keeps the list order, so an assertion on the ids also checks ordering.
     */
    private static List<String> ids(List<Ringtone> ringtones) {
        List<String> ids = new ArrayList<>();
        for (Ringtone ringtone : ringtones) {
            ids.add(ringtone.getId());
        }
        return ids;
    }

    /** The US list's ids in a default-data answer of the backend. */
    private static List<String> serverDefaultIds(String url) throws Exception {
        // Reads the backend answer straight over HTTP, without the app, and keeps the ids of the
        // serverInfo entry for country US in answer order.
        List<String> ids = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement settings : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("serverInfo")) {
                if ("US".equals(settings.getAsJsonObject().get("country").getAsString())) {
                    for (JsonElement ring : settings.getAsJsonObject().getAsJsonArray("ringtones")) {
                        ids.add(ring.getAsJsonObject().get("id").getAsString());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Walks the view tree depth first and collects shown views with the id. The contains check
     * matters because the same list is passed in each time waitFor polls, so a row is never added
     * twice. The return value is the total found.
     */
    private static int find(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown() && !found.contains(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found.size();
    }
}
