/*
 * Robolectric tests of the ringtone detail screen's playback, its download, and setting a ringtone
 * as call, notification or alarm sound or as a contact's ringtone, plus the helpers that
 * DetailExtrasJobsTest imports. Before each test, startApp waits until the app has stored its
 * config, releases the process-wide player and interstitial manager, zeroes the set counter, and
 * registers a fresh LegacyMediaStore under the "media" authority so each file the app records can
 * be read back from the URI it got. The helpers open screens through the same intent the list
 * uses, pick out started activities, tap and read views, change prefs and answer permission
 * requests. counted reads the backend's records, so the tests can see what was reported to the
 * server. A test whose check needs the main screen keeps it paused while the detail runs.
 */
package com.welmevan.halloween.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welmevan.halloween.collections.ads.InterstitialManager;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogConfirmSetting;
import com.welmevan.halloween.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.halloween.collections.dialogs.DialogDownloadRingSuccess;
import com.welmevan.halloween.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.halloween.collections.dialogs.DialogRingtoneQuestion;
import com.welmevan.halloween.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The ringtone detail, its download, and setting it as ringtone / notification / alarm / contact ringtone. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * Replaced with a new provider in each startApp, so rows never carry over between tests.
     */
    static LegacyMediaStore media;

    /**
     * Device stand-in: the media store of the legacy-storage device the app targets, which keeps the _data path an app
     * inserts and deletes by it. Robolectric's own media provider acts as a scoped-storage one and refuses both.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Kept in insertion order with ids counted from 1, so the first file a test stores is
         * always rows.get(1L), as j14 reads it.
         */
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Queries return no cursor and updates change no rows; only insert, delete and row keep
         * state.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = rows.size() + 1;
            // The values are copied, so changes the caller makes later do not alter the stored
            // row.
            rows.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // The selection text is ignored: every row whose DATA path equals the first argument
            // is removed, so args must hold at least one element.
            rows.values().removeIf(v -> args[0].equals(v.getAsString(MediaStore.MediaColumns.DATA)));
            // The number of rows removed, taken from the size before and after.
            return before - rows.size();
        }

        ContentValues row(Uri uri) {
            // parseId reads the trailing number of the URI; an id never inserted gives null.
            return rows.get(ContentUris.parseId(uri));
        }
    }

    static Thread.UncaughtExceptionHandler crashHandler;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        startApp();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** The backend, the app's own config load finished, and the process-wide players and counters of earlier tests dropped. */
    static void startApp() throws Exception {
        // Saved before anything runs so that tearDown can restore it.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Backend.start();
        // The app's config load is done once STYLE_ADS appears in its prefs file; tests that
        // change ad prefs rely on that load not overwriting them afterwards.
        until(() -> app().getSharedPreferences("halloweenring_prefv1", 0).contains("STYLE_ADS"));
        // These singletons live for the whole process, so state left by the last test is dropped
        // here.
        InterstitialManager.getInstance().release();
        RingtonePlayer.getInstance().release();
        RingtoneCacheUtils.resetRingtoneCounter();
        media = new LegacyMediaStore();
        // Registering under "media" sends the app's MediaStore inserts and deletes to this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Every wait in both test classes goes through this one limit of 8 passed to
        // Backend.waitFor.
        Backend.waitFor(condition, 8);
    }

    static void prefs(Object... keysAndValues) {
        // Arguments come in key/value pairs with String keys; reset is called once, after all
        // pairs are written.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            AppPrefs.getInstance().put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AppPrefs.getInstance().reset();
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only going offline is handled: a null active network reads as no connection, and passing
        // true changes nothing.
        if (!on) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** The detail screen as RingtoneListFragment.openDetail starts it. */
    static ActivityController<DetailActivity> detail(String id, String name) {
        // The ringtone is passed as Gson JSON with the file path "halloween/<id>.mp3", and isPlay
        // is false so playback does not start by itself.
        Intent intent = new Intent(app(), DetailActivity.class)
                .putExtra("KeyRingtone", new Gson().toJson(Ringtone.newRingtone(id, name, "halloween/" + id + ".mp3")))
                .putExtra("isPlay", false);
        // setup runs create, start and resume, so the screen is live and ready for taps.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** The next activity of that class the app starts (others started meanwhile, such as the permission screen, are passed over). */
    static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        // A one-element array, so the lambda below can store what it finds.
        Intent[] found = new Intent[1];
        until(() -> {
            // getNextStartedActivity removes each intent it returns, so non-matching intents are
            // dropped; the loop stops at a match or when none are left.
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                // A mismatch leaves found[0] null, so the loop goes on to the next started intent.
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " opened", found[0]);
        // The activity is built from the found intent, so the extras the app put in reach the
        // dialog.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        // performClick runs the click listener at once, on the calling thread.
        activity.findViewById(id).performClick();
    }

    static boolean shown(Activity activity, int id) {
        // Only this view's own flag is read, so a view that is VISIBLE inside a hidden parent
        // still counts as shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The user has set more ringtones today than ad_count allows, so the next set asks the math question first. */
    static void questionDue() {
        // Runs eight times (i = 0 to 7), taking the set counter above ad_count.
        for (int i = 0; i <= 7; i++) {
            RingtoneCacheUtils.incrementRingtoneCounter();
        }
    }

    static void answer(DialogRingtoneQuestion question, boolean right) {
        // A question such as "3 + 4 =" splits on + and = into "3 " and " 4 ", which trim to 3 and
        // 4; the right answer is 7, and a wrong one enters 8.
        String[] terms = text(question, R.id.question_txt).split("[+=]");
        int sum = Integer.parseInt(terms[0].trim()) + Integer.parseInt(terms[1].trim());
        ((EditText) question.findViewById(R.id.answer)).setText(String.valueOf(right ? sum : sum + 1));
        tap(question, R.id.answer_btn);
    }

    /** Question and confirm (when the question is due) and permission dialogs up to the system's permission request. */
    static ShadowActivity.PermissionsRequest throughGate(DetailActivity detail, int settingView, Class<? extends Activity> permissionDialog)
            throws InterruptedException {
        tap(detail, settingView);
        // adShown true means the tap opened the question; answering it right leads to the confirm
        // dialog, and the permission dialog follows.
        if (detail.adShown) {
            answer(opened(DialogRingtoneQuestion.class), true);
            tap(opened(DialogConfirmSetting.class), R.id.btn_yes);
        }
        tap(opened(permissionDialog), R.id.btn_yes);
        // Waits until the shadow has recorded the app's system permission request, which is
        // returned for answerPermissions.
        until(() -> shadowOf(detail).getLastRequestedPermission() != null);
        return shadowOf(detail).getLastRequestedPermission();
    }

    static void answerPermissions(DetailActivity detail, ShadowActivity.PermissionsRequest request, boolean grant) {
        // An int array starts at 0, which is PERMISSION_GRANTED; a denial fills it with -1,
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting is also recorded on the application, so the app's later permission checks
            // pass.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        // Called by hand, since Robolectric shows no system dialog that would deliver the result.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    static View find(View view, Class<?> type) {
        // Searches depth first, checking a parent before its children, and returns the first shown
        // view of the type, or null.
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How often the server was told of a download or set of that ringtone with that type. */
    static long counted(String id, String type) {
        try {
            // Matches the backend's JSON text, e.g. id "1003" and type "down" look for
            // "kind":"download","id":"1003","type":"down"; an IOException becomes a test failure.
            return Backend.records().stream().filter(r -> r.contains("\"kind\":\"download\",\"id\":\"" + id + "\",\"type\":\"" + type)).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void j13_detailFromListPlaysPausesAndStopsWhenLeft() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        until(() -> AppStart.countRows(main.getWindow().getDecorView()) > 0);
        // Clicks the first visible row of the list and keeps its name, to compare with the detail
        // screen that opens.
        View row = ((RecyclerView) find(main.getWindow().getDecorView(), RecyclerView.class)).getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.ringtone_list_name)).getText().toString();
        row.findViewById(R.id.btn_click_detail).performClick();
        // Main is paused as it would be when the detail covers it.
        mainScreen.pause();
        DetailActivity detail = opened(DetailActivity.class);
        assertEquals(name, text(detail, R.id.name_ringtone));

        tap(detail, R.id.icon_playing_status);
        RingtonePlayer player = RingtonePlayer.getInstance();
        // Waits for more than one second of playback, so both the player and the progress bar have
        // moved.
        until(() -> player.getCurrentPosition() > 1000);
        assertTrue(player.mediaPlayer.isPlaying());
        assertTrue(detail.playingProgress.getProgress() > 0);
        assertFalse(shown(detail, R.id.progress_bar_waiting));

        // A second tap pauses and a third resumes; a paused player must not show the loading
        // spinner.
        tap(detail, R.id.icon_playing_status);
        until(() -> !player.mediaPlayer.isPlaying());
        assertFalse(player.isPlaying());
        assertFalse("no loading spinner while paused", shown(detail, R.id.progress_bar_waiting));
        tap(detail, R.id.icon_playing_status);
        until(() -> player.mediaPlayer.isPlaying());

        // Leaving through the back arrow finishes the screen and stops the player, leaving it
        // inactive.
        tap(detail, R.id.back_detail);
        until(detail::isFinishing);
        until(() -> !player.mediaPlayer.isPlaying());
        assertTrue(detail.isFinishing());
        assertFalse(player.isActive());
    }

    @Test
    public void detailOpeningMistakesAndActions() throws Exception {
        // A broken ringtone extra leaves an empty screen whose play does nothing and whose Back key still closes it.
        DetailActivity broken = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app(), DetailActivity.class).putExtra("KeyRingtone", "{broken")).setup().get();
        tap(broken, R.id.icon_playing_status);
        assertFalse(RingtonePlayer.getInstance().isActive());
        broken.onBackPressed();
        until(broken::isFinishing);
        assertTrue(broken.isFinishing());

        // A downloaded ringtone has no Download action; Share is not supported; Set as opens its four options.
        Ringtone local = Ringtone.newRingtone("1002", "Witch Cackle", "halloween/1002.mp3").online(false);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(app(), DetailActivity.class)
                .putExtra("KeyRingtone", new Gson().toJson(local)).putExtra("isPlay", true)).setup().get();
        assertFalse(shown(detail, R.id.layout_download_detail));
        tap(detail, R.id.layout_share_detail);
        assertEquals(app().getString(R.string.feature_not_support), toast());
        tap(detail, R.id.layout_setting_detail);
        assertTrue(shown(detail, R.id.layout_setting_default));
        // Opened with isPlay, playback starts by itself after 1.5 s.
        until(() -> RingtonePlayer.getInstance().isActive());
        assertTrue(RingtonePlayer.getInstance().isPlaying());
    }

    @Test
    public void j14_downloadSavesFileCountsItAndOpensPersonalTab() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        until(() -> AppStart.countRows(main.getWindow().getDecorView()) > 0);
        mainScreen.pause();
        DetailActivity detail = detail("1003", "Cauldron Bubbles").get();
        // The count before the download, so only the new report is checked.
        long counted = counted("1003", "down");

        tap(detail, R.id.download_detail);
        // While the download runs, the label reads "downloading" and the spinner shows; both are
        // gone once the success dialog opens.
        assertEquals(app().getString(R.string.downloading), text(detail, R.id.text_set_online));
        assertTrue(shown(detail, R.id.progress_bar_waiting));
        DialogDownloadRingSuccess dialog = opened(DialogDownloadRingSuccess.class);
        assertFalse(shown(detail, R.id.progress_bar_waiting));
        // The file is saved in the public Music folder as "<name>_<id>.mp3".
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Cauldron Bubbles_1003.mp3");
        assertTrue(file.length() > 1000);
        // The first row of this test's fresh provider records the path of the saved file.
        assertEquals(file.getAbsolutePath(), media.rows.get(1L).getAsString(MediaStore.MediaColumns.DATA));
        until(() -> counted("1003", "down") > counted);
        assertEquals(counted + 1, counted("1003", "down"));

        tap(dialog, R.id.btn_yes);
        until(detail::isFinishing);
        mainScreen.resume();
        // Yes on the success dialog closes the detail, and main then switches to the profile
        // footer, whose list starts with the new download.
        until(() -> main.selectedFooter == R.id.footer_profile);
        ListView personal = (ListView) find(main.getWindow().getDecorView(), ListView.class);
        assertEquals("Cauldron Bubbles", ((Ringtone) personal.getAdapter().getItem(0)).getName());
    }

    @Test
    public void downloadRepeatsDontShowAgainAndOffline() throws Exception {
        DetailActivity first = detail("1005", "Black Cat Meow").get();
        tap(first, R.id.download_detail);
        DialogDownloadRingSuccess dialog = opened(DialogDownloadRingSuccess.class);
        // The same screen again: the ringtone is now the saved file.
        tap(first, R.id.download_detail);
        until(() -> toast() != null);
        assertEquals(app().getString(R.string.ringtone_already_downloaded), toast());
        // The label re-reads the box without toggling it; the answer goes out with No.
        tap(dialog, R.id.icon_check_popup);
        tap(dialog, R.id.txt_dont_show_popup);
        tap(dialog, R.id.btn_no);
        until(first::isFinishing);
        assertTrue(first.isFinishing());

        // The old toast is cleared, so the wait below only sees a toast this download shows.
        ShadowToast.reset();
        long counted = counted("1005", "down");
        DetailActivity again = detail("1005", "Black Cat Meow").get();
        tap(again, R.id.download_detail);
        until(() -> toast() != null);
        assertEquals(app().getString(R.string.title_down_ringtone_success), toast());
        // With the don't-show answer saved, a later download shows a toast instead of the success
        // dialog.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // One waiting period passes so that a late report would be counted; the count stays the
        // same because the report goes out once per process.
        Backend.waitFor(() -> false, 1);
        assertEquals("counted once per process", counted, counted("1005", "down"));

        online(false);
        DetailActivity offline = detail("1007", "Werewolf Howl").get();
        tap(offline, R.id.download_detail);
        // Offline, the download is refused at once with a toast, no spinner and no file.
        assertEquals(app().getString(R.string.msg_toast_connect_network), toast());
        assertFalse(shown(offline, R.id.progress_bar_waiting));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Werewolf Howl_1007.mp3").exists());
    }

    @Test
    public void j15_setAsAlarmThroughQuestionConfirmAndPermission() throws Exception {
        // The set counter is raised, so the alarm set goes through the question first.
        questionDue();
        long counted = counted("1008", "alarm");
        DetailActivity detail = detail("1008", "Banshee Scream").get();
        ShadowActivity.PermissionsRequest request = throughGate(detail, R.id.icon_setting_alarm, DialogPermissionConfirm.class);
        // Setting a sound needs WRITE_EXTERNAL_STORAGE, which the request must include.
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        answerPermissions(detail, request, true);

        DialogSettingRingtoneSuccess done = opened(DialogSettingRingtoneSuccess.class);
        assertEquals(app().getString(R.string.title_popup_set_alarm_succes), text(done, R.id.first_message));
        // The system's default alarm URI points into the registered provider, so its row holds
        // what the app stored.
        ContentValues saved = media.row(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "Banshee Scream_1008.mp3");
        assertEquals(file.getAbsolutePath(), saved.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(file.length() > 1000);
        // The stored row is marked as an alarm and not as a call ringtone.
        assertTrue(saved.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(saved.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        until(() -> counted("1008", "alarm") > counted);
        assertEquals(counted + 1, counted("1008", "alarm"));
    }

    @Test
    public void setAtOnceWhenNoQuestionIsDueAndForAPickedContact() throws Exception {
        DetailActivity detail = detail("1009", "Haunted Bell").get();
        // Code 102 without the contact permissions asks for them and does not report them granted.
        assertFalse(detail.checkPermissionsForRequest(102));
        assertEquals(102, shadowOf(detail).getLastRequestedPermission().requestCode);
        tap(detail, R.id.icon_playing_status);
        until(() -> RingtonePlayer.getInstance().mediaPlayer.isPlaying());
        tap(detail, R.id.icon_setting_call);
        // The set pauses the running preview before anything else.
        until(() -> !RingtonePlayer.getInstance().mediaPlayer.isPlaying());
        assertFalse("the preview is paused first", RingtonePlayer.getInstance().mediaPlayer.isPlaying());
        assertEquals(app().getString(R.string.title_popup_set_ringtone_succes), text(opened(DialogSettingRingtoneSuccess.class), R.id.first_message));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Haunted Bell_1009.mp3").getAbsolutePath(),
                media.row(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE)).getAsString(MediaStore.MediaColumns.DATA));
        // The notification label sets the ringtone as the notification sound too, storing a row
        // marked IS_NOTIFICATION.
        tap(detail, R.id.text_setting_notify);
        assertEquals(app().getString(R.string.title_popup_set_notifi_succes), text(opened(DialogSettingRingtoneSuccess.class), R.id.first_message));
        assertTrue(media.row(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_NOTIFICATION)).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));

        // Contact still asks for the permission (once granted, a tap opens the picker) and sets nothing until a contact is picked.
        DetailActivity contactScreen = detail("1010", "Skeleton Dance").get();
        // The first pass goes through the permission dialogs and cancels the picker; the second
        // taps with the permission already granted and picks contact 7.
        for (boolean picked : new boolean[]{false, true}) {
            if (picked) {
                tap(contactScreen, R.id.icon_setting_contact);
            } else {
                ShadowActivity.PermissionsRequest request = throughGate(contactScreen, R.id.icon_setting_contact, DialogContactPermissionConfirm.class);
                assertEquals(102, request.requestCode);
                answerPermissions(contactScreen, request, true);
            }
            // The contact picker is started for a result, so it is read from the shadow's result
            // queue.
            until(() -> shadowOf(contactScreen).peekNextStartedActivityForResult() != null);
            Intent pick = shadowOf(contactScreen).getNextStartedActivityForResult().intent;
            assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
            shadowOf(contactScreen).receiveResult(pick, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        }
        opened(DialogSettingRingtoneSuccess.class);
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        // Exactly one update: the canceled first pick changed no contact.
        assertEquals(1, resolver.getUpdateStatements().size());
        assertEquals("content://com.android.contacts/contacts/7", resolver.getUpdateStatements().get(0).getUri().toString());
        // The CUSTOM_RINGTONE value is a URI into the provider, whose row holds the path of the
        // saved file in the Ringtones folder.
        Uri saved = Uri.parse(resolver.getUpdateStatements().get(0).getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertTrue(media.row(saved).getAsString(MediaStore.MediaColumns.DATA).endsWith("Ringtones/Skeleton Dance_1010.mp3"));
    }

    @Test
    public void setRefusedAnswersAndDeniedPermissionsSetNothing() throws Exception {
        questionDue();
        DetailActivity detail = detail("1011", "Creaky Door").get();
        tap(detail, R.id.icon_setting_call);
        // A wrong sum shows the "answer incorrect" toast.
        answer(opened(DialogRingtoneQuestion.class), false);
        until(() -> toast() != null);
        assertEquals(app().getString(R.string.answer_incorrect), toast());

        tap(detail, R.id.icon_setting_call);
        tap(opened(DialogRingtoneQuestion.class), R.id.btn_no);
        // No, or back, sends one refusal; the dialog closing sends no second one.
        for (boolean back : new boolean[] {false, true}) {
            // Broadcasts are cleared on each pass, so each count covers one dialog only.
            shadowOf(app()).clearBroadcastIntents();
            ActivityController<DialogRingtoneQuestion> question = Robolectric.buildActivity(DialogRingtoneQuestion.class).setup();
            if (back) {
                question.get().onBackPressed();
            } else {
                tap(question.get(), R.id.btn_no);
            }
            question.pause().stop().destroy();
            // No or Back sends one UnlockItem broadcast, and destroying the dialog afterwards
            // sends no second one.
            assertEquals(1, shadowOf(app()).getBroadcastIntents().stream().filter(i -> "UnlockItem".equals(i.getAction())).count());
        }
        tap(detail, R.id.icon_setting_call);
        answer(opened(DialogRingtoneQuestion.class), true);
        tap(opened(DialogConfirmSetting.class), R.id.btn_no);
        // One waiting period passes, so a dialog started late after No on the confirm would be
        // caught.
        Backend.waitFor(() -> false, 1);
        assertNull("No on the confirm asks nothing more", shadowOf(app()).peekNextStartedActivity());

        ShadowToast.reset();
        tap(detail, R.id.icon_setting_call);
        answer(opened(DialogRingtoneQuestion.class), true);
        tap(opened(DialogConfirmSetting.class), R.id.btn_yes);
        // No on the permission dialog ends the set with the "permission rejected" toast.
        tap(opened(DialogPermissionConfirm.class), R.id.btn_no);
        until(() -> toast() != null);
        assertEquals(app().getString(R.string.permission_reject), toast());

        ShadowToast.reset();
        // A denial from the system request also shows the "permission rejected" toast.
        answerPermissions(detail, throughGate(detail, R.id.icon_setting_call, DialogPermissionConfirm.class), false);
        until(() -> toast() != null);
        assertEquals(app().getString(R.string.permission_reject), toast());
        // After every refusal no ringtone default is set and no file was recorded in the provider.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
        assertTrue(media.rows.isEmpty());
    }
}
