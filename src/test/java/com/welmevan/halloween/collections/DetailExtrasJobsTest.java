/*
 * Robolectric tests of what happens around the ringtone detail screen after its main actions: the
 * fake call, alarm or SMS preview after a set, the satisfaction survey shown by MainActivity on
 * its return, the delayed close on leaving, and ad slots that never fill. Before each test,
 * DetailJobsTest.startApp resets the shared app state, and tearDown puts back the exception
 * handler that startApp saved. Tests drive the screens with taps and fake looper time. Where a
 * test needs the list screen's reaction, MainActivity is paused while a detail screen runs and
 * resumed after it finishes. Close timing is read from the fake uptime clock, so a measured 3000
 * ms or more shows the close waited out its delay.
 */
package com.welmevan.halloween.collections;

import static com.welmevan.halloween.collections.DetailJobsTest.app;
import static com.welmevan.halloween.collections.DetailJobsTest.detail;
import static com.welmevan.halloween.collections.DetailJobsTest.find;
import static com.welmevan.halloween.collections.DetailJobsTest.online;
import static com.welmevan.halloween.collections.DetailJobsTest.opened;
import static com.welmevan.halloween.collections.DetailJobsTest.prefs;
import static com.welmevan.halloween.collections.DetailJobsTest.shown;
import static com.welmevan.halloween.collections.DetailJobsTest.tap;
import static com.welmevan.halloween.collections.DetailJobsTest.text;
import static com.welmevan.halloween.collections.DetailJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.welmevan.halloween.collections.dialogs.DialogSatisfy;
import com.welmevan.halloween.collections.dialogs.DialogSettingRingtoneSuccess;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The try-it preview, the satisfaction survey, the interstitial on leaving the detail, banner and native ads (never filled). */
@RunWith(RobolectricTestRunner.class)
public class DetailExtrasJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once for the class; startApp also calls Backend.start before every test.
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        DetailJobsTest.startApp();
    }

    @After
    public void tearDown() {
        // Restores the default handler captured in startApp, so any handler set during a test does
        // not outlast it.
        Thread.setDefaultUncaughtExceptionHandler(DetailJobsTest.crashHandler);
    }

    /** Sets the screen's ringtone with the given setting view (no question due) and returns the success dialog. */
    static DialogSettingRingtoneSuccess set(DetailActivity detail, int settingView) throws InterruptedException {
        // This works only when no question is due; otherwise the question dialog opens instead,
        // and the opened call below fails its assertNotNull.
        tap(detail, settingView);
        return opened(DialogSettingRingtoneSuccess.class);
    }

    /** Fake-clock milliseconds until the screen finishes. */
    static long closeTime(DetailActivity detail, Runnable action) throws InterruptedException {
        // Under Robolectric, uptimeMillis is the fake clock that the main looper advances, so the
        // difference is simulated time, not wall time.
        long start = SystemClock.uptimeMillis();
        action.run();
        until(detail::isFinishing);
        // Checked here so that a screen that never finishes fails the test instead of returning a
        // duration.
        assertTrue(detail.isFinishing());
        return SystemClock.uptimeMillis() - start;
    }

    static int spinners(View view) {
        // Counts this view only when it is a visible indeterminate ProgressBar, i.e. a spinner; a
        // determinate bar such as a playback progress bar adds nothing.
        int shown = view instanceof ProgressBar && view.isShown() && ((ProgressBar) view).isIndeterminate() ? 1 : 0;
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
        // the count is summed over the whole subtree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += spinners(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    @Test
    public void j16_tryTheNewRingtoneOnTheFakeCallThenLeave() throws Exception {
        DetailActivity detail = detail("1012", "Vampire Bite").get();
        // Yes on the success dialog is the choice that starts the preview of the ringtone just set
        // as the call ringtone.
        tap(set(detail, R.id.icon_setting_call), R.id.btn_yes);
        until(() -> shown(detail, R.id.container_show_fake));
        assertTrue(shown(detail, R.id.container_fake_call));
        assertFalse(shown(detail, R.id.container_fake_alarm));

        // A result of at least 3000 ms means the close waited its full 3 s, because no
        // interstitial showed to end the wait early.
        long took = closeTime(detail, () -> tap(detail, R.id.icon_accept_call));
        assertFalse(shown(detail, R.id.container_show_fake));
        assertTrue("closed after the 3 s interstitial wait", took >= 3000);
    }

    @Test
    public void fakeScreenFollowsTheSetTypeAndNoOrBackCloses() throws Exception {
        ActivityController<DetailActivity> alarmScreen = detail("1013", "Graveyard Wind");
        DetailActivity alarm = alarmScreen.get();
        tap(set(alarm, R.id.icon_setting_alarm), R.id.btn_yes);
        // The preview layout follows the type that was set: alarm here, SMS for the notification
        // set below, and call in the test above.
        until(() -> shown(alarm, R.id.container_fake_alarm));
        assertFalse(shown(alarm, R.id.container_fake_call));
        // The alarm preview shows a clock as two digits, a colon, two digits, e.g. "07:30".
        assertTrue(text(alarm, R.id.txt_time_alarm).matches("\\d\\d:\\d\\d"));
        closeTime(alarm, () -> tap(alarm, R.id.container_fake_alarm));
        // Each screen is destroyed before the next one is built, so a later preview is not raced
        // by a screen still alive.
        alarmScreen.destroy();

        ActivityController<DetailActivity> smsScreen = detail("1014", "Mummy Moan");
        DetailActivity sms = smsScreen.get();
        tap(set(sms, R.id.icon_setting_notify), R.id.btn_yes);
        until(() -> shown(sms, R.id.container_fake_sms));
        closeTime(sms, () -> tap(sms, R.id.container_fake_sms));
        smsScreen.destroy();

        DetailActivity no = detail("1015", "Jack O Lantern").get();
        DialogSettingRingtoneSuccess dialog = set(no, R.id.icon_setting_call);
        // Back on the success dialog still closes the detail screen, but no preview layout
        // appears.
        closeTime(no, dialog::onBackPressed);
        assertFalse("Back on the dialog counts as No", shown(no, R.id.container_show_fake));
    }

    @Test
    public void j17_surveyAfterLeavingADetailWhereARingtoneWasSet() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is paused before the detail opens and resumed after it closes, because the survey
        // is started from main's resume once a ringtone was set.
        mainScreen.pause();
        DetailActivity detail = detail("1016", "Cauldron Bubbles").get();
        DialogSettingRingtoneSuccess dialog = set(detail, R.id.icon_setting_call);
        closeTime(detail, () -> tap(dialog, R.id.btn_no));
        mainScreen.resume();

        DialogSatisfy survey = opened(DialogSatisfy.class);
        // No opens the second question, and picking an answer in it switches the first title to
        // the thank-you text.
        tap(survey, R.id.btn_no_satisfy);
        assertTrue(shown(survey, R.id.layout_answer_no));
        assertEquals(app().getString(R.string.title_popup_ask_check), text(survey, R.id.txt_title_second_satisfy));
        tap(survey, R.id.txt_two_sim);
        assertEquals(app().getString(R.string.title_popup_thank), text(survey, R.id.txt_title_first_satisfy));
        tap(survey, R.id.btn_ok);
        assertTrue(survey.isFinishing());
    }

    @Test
    public void surveyOnlyAfterASetAndItsAnswers() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        mainScreen.pause();
        DetailActivity nothingSet = detail("1017", "Evil Laugh").get();
        closeTime(nothingSet, nothingSet::onBackPressed);
        mainScreen.resume();
        // An always-false condition only lets one waiting period pass, so a survey started late
        // would be caught by the assertNull below.
        Backend.waitFor(() -> false, 1);
        assertNull(shadowOf(app()).peekNextStartedActivity());

        DialogSatisfy survey = Robolectric.buildActivity(DialogSatisfy.class).setup().get();
        // Built directly, with no set beforehand, to check the dialog's own answers apart from
        // when it appears.
        survey.onBackPressed();
        assertFalse("Back is ignored", survey.isFinishing());
        tap(survey, R.id.btn_yes_satisfy);
        assertTrue(shown(survey, R.id.btn_ok));
        assertFalse(shown(survey, R.id.layout_ask_answer));
        DialogSatisfy icon = Robolectric.buildActivity(DialogSatisfy.class).setup().get();
        tap(icon, R.id.btn_no_satisfy);
        // Picking this answer after No also ends at the thank-you title and hides the No answers.
        tap(icon, R.id.icon_quality_internet);
        assertEquals(app().getString(R.string.title_popup_thank), text(icon, R.id.txt_title_first_satisfy));
        assertFalse(shown(icon, R.id.layout_answer_no));
    }

    @Test
    public void j26_backTriesAnInterstitialThenTheListShows() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // Waits for the list to fill first, so the later row check cannot pass on a list that only
        // filled after the detail closed.
        until(() -> AppStart.countRows(main.getWindow().getDecorView()) > 0);
        mainScreen.pause();
        DetailActivity detail = detail("1018", "Evil Laugh").get();
        assertTrue("closed once nothing showed within 3 s", closeTime(detail, () -> tap(detail, R.id.back_detail)) >= 3000);
        mainScreen.resume();
        // Runs the work posted by main's resume before the list and the spinner count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.countRows(main.getWindow().getDecorView()) > 0);
        // Zero spinners means main's resume left no loading indicator running after the
        // interstitial attempt.
        assertEquals(0, spinners(main.getWindow().getDecorView()));
    }

    @Test
    public void interstitialOffOfflineSecondBackOrOtherNetworksCloseAtOnce() throws Exception {
        // With interstitials turned off in prefs, Back closes with no 3 s wait.
        prefs("supportInter", false);
        DetailActivity off = detail("1001", "Ghost Whisper").get();
        assertTrue(closeTime(off, off::onBackPressed) < 3000);

        // Another STYLE_ADS value with both extra-network flags on also closes at once.
        prefs("supportInter", true, "STYLE_ADS", "applovin", "support_app_lovin", true, "supportIronsrc", true);
        DetailActivity appLovin = detail("1002", "Witch Cackle").get();
        assertTrue(closeTime(appLovin, appLovin::onBackPressed) < 3000);

        prefs("STYLE_ADS", "admob_validate", "support_app_lovin", false, "supportIronsrc", false);
        DetailActivity twice = detail("1003", "Cauldron Bubbles").get();
        // A second Back during the wait ends it at once instead of waiting out the 3 s.
        assertTrue(closeTime(twice, () -> {
            twice.onBackPressed();
            twice.onBackPressed();
        }) < 3000);

        // Only the offline direction is simulated; the shared online helper cannot turn the
        // network back on.
        online(false);
        DetailActivity offline = detail("1004", "Zombie Groan").get();
        assertTrue(closeTime(offline, offline::onBackPressed) < 3000);
    }

    @Test
    public void j27_unfilledBannerAndNativeAdsLeaveTheScreensAsTheyAre() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        until(() -> AppStart.countRows(main.getWindow().getDecorView()) > 0);
        mainScreen.pause();
        ActivityController<DetailActivity> detailScreen = detail("1019", "Halloween Alarm");
        DetailActivity detail = detailScreen.get();
        tap(detail, R.id.icon_playing_status);
        // Playback is started so the 55 s idle below runs with the player active.
        until(() -> RingtonePlayer.getInstance().mediaPlayer.isPlaying());
        // Well past the native ad's flip time (5 s) and the flip timer's 50 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertEquals(0, ((ViewFlipper) detail.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.ad_place_detail)).getChildCount());
        // Pause then resume re-runs the resume-time ad load, which must also leave the ad layout
        // hidden.
        detailScreen.pause().resume();
        assertFalse(shown(detail, R.id.layout_ad));
        detailScreen.pause().stop().destroy();
        mainScreen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(main, R.id.layout_ad));
        assertTrue(AppStart.countRows(main.getWindow().getDecorView()) > 0);
    }

    @Test
    public void everyBannerFallbackEndsWithTheSlotHidden() throws Exception {
        // Each pair is a STYLE_ADS value and the support_app_lovin flag, covering every fallback
        // route the banner load can take.
        String[][] styles = {{"only_admob", "false"}, {"only_admob", "true"}, {"random", "false"}, {"iron_validate", "false"},
                {"applovin", "true"}, {"applovin", "false"}};
        for (String[] style : styles) {
            // Boolean.valueOf turns the "true"/"false" text into the Boolean stored in prefs.
            prefs("STYLE_ADS", style[0], "support_app_lovin", Boolean.valueOf(style[1]));
            ActivityController<DetailActivity> screen = detail("1020", "Witching Hour");
            // Idling lets the ad requests fail before the resume below starts a second round of
            // them.
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(style[0], shown(screen.get(), R.id.layout_ad));
            // Destroyed before the next loop pass, which reopens the same ringtone id under
            // another style.
            screen.pause().stop().destroy();
        }
        online(false);
        DetailActivity offline = detail("1020", "Witching Hour").get();
        assertFalse(shown(offline, R.id.layout_ad));
    }
}
