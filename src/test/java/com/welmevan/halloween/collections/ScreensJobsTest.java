/*
 * Drives the app's first screens in Robolectric: the splash activity, the links it turns into a
 * search key, and the main screen's tabs, drawer, back handling and first-open bookkeeping. Each
 * test builds an activity through its lifecycle and advances the main looper's virtual clock with
 * idle or frames. It then reads the activities started since, popping them off the application's
 * shadow, and the values the screens left in the shared AppPrefs. Backend is started once for the
 * class and again before every test. setUp clears the default uncaught exception handler and
 * tearDown restores the saved one, so any handler seen during a test was installed by a screen in
 * that test.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.fragments.CollectionFragment;
import com.welmevan.halloween.collections.fragments.HomeFragment;
import com.welmevan.halloween.collections.fragments.UserFragment;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash screen, the deep link into search and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
    /**
     * The Robolectric application; its shadow queues every activity the screens start, and tests
     * pop them in order with getNextStartedActivity, getting null once the queue is empty.
     */
    private Application app;
    /**
     * The handler in place before the test, kept so tearDown can put it back after a screen has
     * replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Starts Backend at class level, ahead of any test's activities; setUp repeats the call before
     * each test.
     */
    @BeforeClass
    public static void serverBeforeTheApp() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared so that the CrashRestartHandler check in the main-screen test can only pass if
        // MainActivity installed the handler during that test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void tearDown() {
        // Screens install CrashRestartHandler (it ends the process): not left in place.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    // ---- Splash screen

    @Test
    public void firstOpenSplashShowsStartWhichOpensTheMainScreenOnce() {
        // With no FirstOpenTime stored, a launcher intent is a first open: the loading image is
        // animating and the start container stays hidden while the clock has not moved.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        assertNotNull(splash.findViewById(R.id.img_loading1).getAnimation());
        assertFalse(splash.findViewById(R.id.container_start).isShown());
        // 1600 ms of virtual time lets the splash's delayed step run; after it the start container
        // is shown and the progress bar is GONE.
        idle(1600);
        assertTrue(splash.findViewById(R.id.container_start).isShown());
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar_loading).getVisibility());
        // Tapping start launches MainActivity without an onSearchKey extra, because a launcher
        // intent carries no link, and finishes the splash.
        splash.findViewById(R.id.txt_start).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("onSearchKey"));
        assertTrue(splash.isFinishing());
        // Three more seconds start nothing else, so the delayed step does not open the main screen
        // a second time after the tap.
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterOpenFromANotificationClosesByItselfMarksItSentAndOpensTheApp() {
        // Any stored FirstOpenTime marks a later open, on which the splash finishes by itself
        // after 1.6 s without showing its start button.
        AppPrefs.getInstance().put("FirstOpenTime", 1L);
        Intent launch = launcher().putExtra("idLastSent", "302").putExtra("openApp", "com.example.pumpkin.carver");
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        idle(1600);
        assertTrue(splash.isFinishing());
        assertFalse(splash.findViewById(R.id.container_start).isShown());
        // The id passed in idLastSent is added to the idSentList string set.
        assertTrue(AppPrefs.getInstance().getStringSetOrEmpty("idSentList").contains("302"));
        // Two activities are started and the test accepts either order: the one with no component
        // is the store view intent built from openApp, and the other must be MainActivity.
        Intent first = shadowOf(app).getNextStartedActivity();
        Intent second = shadowOf(app).getNextStartedActivity();
        Intent store = first.getComponent() == null ? first : second;
        assertEquals(MainActivity.class.getName(), (store == first ? second : first).getComponent().getClassName());
        // The store intent's data is a market details URI that carries the openApp package as its
        // id.
        assertEquals("market://details?id=com.example.pumpkin.carver", String.valueOf(store.getData()));
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- Deep link into search

    @Test
    public void deepLinkOpensTheSearchWithTheParsedKey() {
        // A browsable VIEW intent for an https link with a search path must resolve to
        // StartActivity through the manifest's intent filters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ringtones.example/tim-kiem/ghost-whisper_remix.html"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(StartActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        idle(1600);
        splash.findViewById(R.id.txt_start).performClick();
        // The intent the splash started is used to build a real MainActivity, which then starts
        // SearchActivity for the key that intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searchScreen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        idle(500);
        // The last path segment ghost-whisper_remix.html reaches the search field as ghost whisper
        // remix: .html is dropped and the hyphen and underscore each become a space.
        assertEquals("ghost whisper remix", ((TextView) searchScreen.findViewById(R.id.edt_search)).getText().toString());
        // Starting the search leaves the main screen running behind it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void deepLinkKeyRules() {
        // Set so that every keyFor call takes the later-open path, where the splash starts
        // MainActivity by itself.
        AppPrefs.getInstance().put("FirstOpenTime", 1L);
        // A category path: the plus sign, the run of two dots and the encoded space each become
        // one space, giving scary ghost sound fx.
        assertEquals("scary ghost sound fx", keyFor("https://x.example/danh-muc/scary+ghost..sound%20fx", null));
        // Two fixed paths give fixed keys: anything under top-news gives topnew, and a bai-hat-moi
        // path ending in top-downloads gives topdown.
        assertEquals("topnew", keyFor("https://x.example/top-news/anything", null));
        assertEquals("topdown", keyFor("https://x.example/bai-hat-moi/top-downloads", null));
        // A bare path without scheme or host gives no key, and so does a search segment with
        // nothing before .html.
        assertNull(keyFor("/tim-kiem/ghost", null));
        assertNull(keyFor("https://x.example/tim-kiem/.html", null));
        // An onSearchKey extra already on the incoming intent wins over the key in the link.
        assertEquals("witch", keyFor("https://x.example/tim-kiem/ghost", "witch"));
        // Without a key the main screen opens no search.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- Main screen

    @Test
    public void mainScreenTabsDrawerBackAndFirstOpenBookkeeping() {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // A system default ringtone is set before the first open so the main screen has one to
        // record.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, tone);
        long before = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPrefs prefs = AppPrefs.getInstance();
        // With no FirstOpenTime stored, the main screen writes the current time, so it cannot be
        // earlier than the time taken before setup.
        assertTrue(prefs.getLong("FirstOpenTime", 0L) >= before);
        // The system default ringtone at first open is stored under defaultRingtoneURI.
        assertEquals(tone.toString(), prefs.getString("defaultRingtoneURI", ""));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashRestartHandler);
        // The collection footer swaps containerList to a CollectionFragment and sets the title;
        // 300 ms lets the fragment transaction run.
        main.findViewById(R.id.footer_collection).performClick();
        idle(300);
        assertTrue(fragment(main) instanceof CollectionFragment);
        assertEquals(main.getString(R.string.title_collection), title(main));
        main.findViewById(R.id.icon_menu).performClick();
        // Tapping the menu icon only begins the drawer's slide, and frames has to run before
        // isDrawerOpen turns true.
        frames(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press closes the open drawer and leaves the tab as it is; only the second
        // press returns to HomeFragment and the app-name title.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(fragment(main) instanceof CollectionFragment);
        main.onBackPressed();
        idle(300);
        assertTrue(fragment(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.app_name), title(main));
    }

    @Test
    public void drawerItemsActAndCloseOtherClicksOnlyCloseSelectedTabIsIgnored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        // The fragment shown by default, kept to check later taps leave this very instance in
        // place.
        Fragment home = fragment(main);
        // Tapping the footer of the tab already selected does nothing, so assertSame holds.
        main.findViewById(R.id.footer_home).performClick();
        idle(300);
        assertSame(home, fragment(main));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.icon_menu).performClick();
        frames(main);
        // A drawer item acts and also closes the drawer: FAQ starts PolicyActivity with key_policy
        // set to key_faq.
        main.findViewById(R.id.menu_faq).performClick();
        frames(main);
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("key_faq", faq.getStringExtra("key_policy"));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.icon_menu).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, a footer tap only closes it: the profile tab is not shown and
        // no activity is started.
        main.findViewById(R.id.footer_profile).performClick();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertSame(home, fragment(main));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void broadcastsOpenPersonalAndRefreshTheBadgeAndLaterOpensKeepFirstOpen() {
        AppPrefs prefs = AppPrefs.getInstance();
        // State of a later open: an old FirstOpenTime, a stored ringtone that differs from the
        // system default set below, a TODAY code from long ago and a ringtone counter raised to 1.
        prefs.put("FirstOpenTime", 1000L);
        prefs.put("defaultRingtoneURI", "content://media/internal/audio/media/1");
        prefs.put("TODAY", "20000101");
        RingtoneCacheUtils.incrementRingtoneCounter();
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://other/2"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A later open keeps both the stored FirstOpenTime and the stored ringtone, even though
        // the system default has changed.
        assertEquals(1000L, prefs.getLong("FirstOpenTime", 0L));
        assertEquals("content://media/internal/audio/media/1", prefs.getString("defaultRingtoneURI", ""));
        // Because TODAY differed from today's date code in dateCodeFormat, the counter is reset to
        // 0 and today's code is stored.
        assertEquals(0, RingtoneCacheUtils.getRingtoneCounter());
        assertEquals(RingtoneCacheUtils.dateCodeFormat.format(new java.util.Date()), prefs.getString("TODAY", ""));
        // A finished download asks for the Personal tab; it opens when the screen resumes.
        app.sendBroadcast(new Intent("ShowDownloaded"));
        idle(100);
        // The pause and resume cycle is what applies the Personal tab asked for by the broadcast.
        controller.pause().resume();
        idle(300);
        assertTrue(fragment(main) instanceof UserFragment);
        // selectedFooter follows the switch, so the footer bar marks the profile tab.
        assertEquals(R.id.footer_profile, main.selectedFooter);
        // moreAppsBadgeCount is a static shared by all tests, so its old value is saved here and
        // put back in finally even if an assertion fails.
        int apps = RingtoneCacheUtils.moreAppsBadgeCount;
        try {
            RingtoneCacheUtils.moreAppsBadgeCount = 3;
            // This broadcast's updatebubblenotify action makes the screen show the badge count,
            // here 3, in bubble_notify.
            app.sendBroadcast(new Intent("common_action_key").putExtra("action_name", "updatebubblenotify"));
            idle(100);
            assertTrue(main.findViewById(R.id.bubble_notify).isShown());
            assertEquals("3", ((TextView) main.findViewById(R.id.bubble_notify)).getText().toString());
        } finally {
            RingtoneCacheUtils.moreAppsBadgeCount = apps;
        }
        // Only after the screen is destroyed is the FirstOpen flag false.
        controller.pause().stop().destroy();
        assertFalse(prefs.getBoolean("FirstOpen", true));
    }

    // ---- host side

    private Intent launcher() {
        // An explicit MAIN/LAUNCHER intent for StartActivity, the shape a home-screen tap sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartActivity.class.getName());
    }

    /** The search key the splash hands on for a link (plus a key extra) on a later open. */
    private String keyFor(String url, String extraKey) {
        // A plain VIEW intent with no browsable category; StartActivity is built from it directly,
        // so no filter has to match it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extraKey != null) {
            link.putExtra("onSearchKey", extraKey);
        }
        Robolectric.buildActivity(StartActivity.class, link).setup();
        // 1.6 s lets the later-open path start MainActivity, whose onSearchKey extra is returned;
        // without FirstOpenTime set nothing would be started and the last line would hit a null
        // intent.
        idle(1600);
        return shadowOf(app).getNextStartedActivity().getStringExtra("onSearchKey");
    }

    private static Fragment fragment(MainActivity main) {
        // The fragment currently held in containerList, the main screen's tab area.
        return main.getSupportFragmentManager().findFragmentById(R.id.containerList);
    }

    private static String title(MainActivity main) {
        // Text of name_title, the header that each tab switch updates.
        return ((TextView) main.findViewById(R.id.name_title)).getText().toString();
    }

    /** The screen's frames for a second: the drawer's slide runs as its layout is drawn. */
    private static void frames(MainActivity main) {
        // Two rounds of half a second, each followed by drawing the decor view into a 1×1 bitmap,
        // then 100 ms more; the draws give the layout passes the drawer's slide advances on.
        for (int i = 0; i < 2; i++) {
            idle(500);
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        idle(100);
    }

    private static void idle(long millis) {
        // Moves the main looper's virtual clock forward and runs every task due within that span;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
