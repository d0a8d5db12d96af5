/*
 * Robolectric tests drive the side drawer, the back button and the launch and exit prompts of
 * MainActivity. Each test acts on the activity, then follows each Intent it started into a real
 * activity built from that Intent. It then checks toasts, AppPrefs, system sound settings, the
 * permission flow and the records the backend received. Tests share the AppPrefs singleton and
 * static flags on MainActivity, CollectionFragment and RingtoneCacheUtils. The drawer must be
 * opened and its slide settled before an item is tapped, and the main looper must be idled so
 * posted work runs before results are read.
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
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogConfirmResetRingtone;
import com.welmevan.halloween.collections.dialogs.DialogExitActivity;
import com.welmevan.halloween.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.halloween.collections.fragments.CollectionFragment;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The side drawer's items (request, reset, rate, policy/FAQ, e-mail row), the launch and exit prompts. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    /**
     * Used to build STORE_PAGE, to set the write-settings app-op mode and to check the "package:"
     * URI of the settings screen, so it must equal the id of the app under test.
     */
    private static final String PACKAGE = "com.welmevan.halloween.collections";
    /**
     * Exact data string expected on the intent started by every rate action (drawer item, launch
     * prompt, exit prompt).
     */
    private static final String STORE_PAGE = "market://details?id=" + PACKAGE;

    @Before
    public void setUp() throws Exception {
        // Runs before every test. Each test then looks up its own records by a name or text made
        // unique with System.nanoTime(), so records left by other tests never match.
        Backend.start();
    }

    // Request a ringtone ------------------------------------------------------------------------------------------

    @Test
    public void requestFromDrawerReachesBackendAndEmailIsRemembered() throws Exception {
        // openMain builds the activity through resume and idles briefly, so work posted at
        // start-up has run before the drawer is used.
        MainActivity main = openMain();
        // tapMenu opens the drawer first, because the menu items live inside it and clicks must
        // land on visible views.
        tapMenu(main, R.id.menu_request);
        // started consumes the next started Intent, checks its target class and builds that
        // activity from the same Intent, so any extras set by MainActivity reach the form.
        RequestRingtoneActivity form = started(main, RequestRingtoneActivity.class);
        // The mail field starts empty because no email has been remembered yet; a successful send
        // later in this test fills it.
        assertEquals("", ((EditText) form.findViewById(R.id.edt_mail)).getText().toString());
        String name = "Witch laugh " + System.nanoTime();
        // Switching the request to an update is what makes the record carry "type":"update". The
        // other form test skips this click and gets "type":"new".
        form.findViewById(R.id.txt_request_update).performClick();
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_mail)).setText("fan@example.com");
        // The send button is found by its visible string rather than by id, by searching the whole
        // view tree.
        withText(form, R.string.send).performClick();

        assertEquals(form.getString(R.string.msg_after_request), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // record polls the backend until a record containing this exact name appears, so the
        // assertions below see this request and no other.
        String record = record("\"name\":\"" + name + "\"");
        // Matching a contiguous substring also pins the field order in the JSON: kind directly
        // before type, and singer (left empty) directly before email.
        assertTrue(record, record.contains("\"kind\":\"ringtoneRequest\",\"type\":\"update\""));
        assertTrue(record, record.contains("\"singer\":\"\",\"email\":\"fan@example.com\""));

        // A second visit to the form must pre-fill the email saved by the previous successful
        // send.
        tapMenu(main, R.id.menu_request);
        RequestRingtoneActivity again = started(main, RequestRingtoneActivity.class);
        assertEquals("fan@example.com", ((EditText) again.findViewById(R.id.edt_mail)).getText().toString());
    }

    @Test
    public void requestFormChecksNetworkNameAndEmail() throws Exception {
        // Built directly rather than through the drawer, so the form starts with no extras.
        RequestRingtoneActivity form = Robolectric.buildActivity(RequestRingtoneActivity.class).setup().get();
        EditText nameInput = form.findViewById(R.id.edt_name);
        EditText mailInput = form.findViewById(R.id.edt_mail);
        View send = withText(form, R.string.send);
        // A bad address is set before anything else, so the first click shows which check runs
        // first.
        mailInput.setText("not-an-email");

        ConnectivityManager connectivity = form.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored once the offline case is done.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the send stops at the connectivity check before any field is
        // validated. That is why the email error stays hidden despite the bad address.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals(form.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.tv_email_error).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A name of only spaces counts as empty, so both errors show and focus moves to the name
        // field.
        nameInput.setText("   ");
        send.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_name_error).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_email_error).getVisibility());
        assertTrue(nameInput.hasFocus());

        // A valid email clears only its own error. The empty name still blocks sending, so nothing
        // is saved to AppPrefs and the form stays open.
        mailInput.setText("fan@example.com");
        send.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_name_error).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tv_email_error).getVisibility());
        assertEquals("", AppPrefs.getInstance().getUserEmail());
        assertFalse(form.isFinishing());

        // With a real name both checks pass and the request is sent as a new one, since the update
        // option was never chosen.
        String name = "Ghost choir " + System.nanoTime();
        nameInput.setText(name);
        send.performClick();
        String record = record("\"name\":\"" + name + "\"");
        assertTrue(record, record.contains("\"type\":\"new\""));
        // The email is stored only once a send succeeds, unlike the earlier blocked attempt.
        assertEquals("fan@example.com", AppPrefs.getInstance().getUserEmail());
    }

    @Test
    public void drawerEmailRowOpensMailChooser() throws Exception {
        MainActivity main = openMain();
        openDrawer(main);
        main.findViewById(R.id.layout_menu_email).performClick();
        // The row starts a chooser that wraps the actual send Intent, so the mail details are read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Send request email", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // checkActivities(true) makes Robolectric require that a started Intent resolves to an
        // installed activity. With no mail client, the app falls back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.layout_menu_email).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    // Reset ringtones to defaults ---------------------------------------------------------------------------------

    @Test
    public void resetFromDrawerPutsBackTheSoundsSavedAtFirstOpen() throws Exception {
        // Sounds set before MainActivity opens are the ones the reset must later restore.
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putString(settings, Settings.System.RINGTONE, "content://media/internal/audio/media/7");
        Settings.System.putString(settings, Settings.System.ALARM_ALERT, "content://media/internal/audio/media/9");
        MainActivity main = openMain();
        // These changes happen after first open, so the reset must overwrite them with the values
        // captured earlier.
        Settings.System.putString(settings, Settings.System.RINGTONE, "content://media/external/audio/media/99");
        Settings.System.putString(settings, Settings.System.ALARM_ALERT, "content://media/external/audio/media/98");
        // No notification sound existed at first open, so this value must be cleared rather than
        // kept.
        Settings.System.putString(settings, Settings.System.NOTIFICATION_SOUND, "content://media/external/audio/media/97");

        // Full path: drawer item, confirm dialog activity, permission explanation dialog activity,
        // system permission request, then the reset itself.
        tapMenu(main, R.id.menu_reset);
        started(main, DialogConfirmResetRingtone.class).findViewById(R.id.btn_yes).performClick();
        // Lets posted work run, so the next dialog has been started before started reads it.
        idle();
        started(main, DialogPermissionConfirm.class).findViewById(R.id.btn_yes).performClick();
        idle();
        grantRequestedPermissions(main);

        assertEquals("content://media/internal/audio/media/7", Settings.System.getString(settings, Settings.System.RINGTONE));
        assertEquals("content://media/internal/audio/media/9", Settings.System.getString(settings, Settings.System.ALARM_ALERT));
        // None was set at first open, so none is put back (not the default alias, which would point at itself).
        assertNull(Settings.System.getString(settings, Settings.System.NOTIFICATION_SOUND));
        assertEquals(main.getString(R.string.reset_ringtone_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetDeclinedOrDeniedChangesNothing() throws Exception {
        MainActivity main = openMain();
        tapMenu(main, R.id.menu_reset);
        // Both the No button and a back press on the confirm dialog cancel the reset without
        // starting anything further or showing a toast.
        started(main, DialogConfirmResetRingtone.class).findViewById(R.id.btn_no).performClick();
        idle();
        tapMenu(main, R.id.menu_reset);
        started(main, DialogConfirmResetRingtone.class).onBackPressed();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        tapMenu(main, R.id.menu_reset);
        started(main, DialogConfirmResetRingtone.class).findViewById(R.id.btn_yes).performClick();
        idle();
        // Declining the app's own permission explanation shows permission_denied and leaves the
        // ringtone unset, as it was never set in this test.
        started(main, DialogPermissionConfirm.class).findViewById(R.id.btn_no).performClick();
        idle();
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));

        // Clears the toast record, because the system-denial path below shows the same string and
        // the assertion must prove a new toast appeared.
        ShadowToast.reset();
        tapMenu(main, R.id.menu_reset);
        started(main, DialogConfirmResetRingtone.class).findViewById(R.id.btn_yes).performClick();
        idle();
        started(main, DialogPermissionConfirm.class).findViewById(R.id.btn_yes).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Delivers a system denial directly with PERMISSION_DENIED for the request the app just
        // made.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void resetWaitsForWriteSettingsAccess() throws Exception {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Write-settings access is refused before the activity exists, so the app sees it missing
        // from the start.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), PACKAGE, AppOpsManager.MODE_ERRORED);
        // The controller is kept so the test can pause and resume the activity, as when returning
        // from the system settings screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();

        // Storage asked for and granted first: write-settings access is still missing.
        tapMenu(main, R.id.menu_reset);
        started(main, DialogConfirmResetRingtone.class).findViewById(R.id.btn_yes).performClick();
        idle();
        started(main, DialogPermissionConfirm.class).findViewById(R.id.btn_yes).performClick();
        idle();
        grantRequestedPermissions(main);
        // Storage is granted but write-settings access is still missing: the app shows
        // permission_denied and opens the system screen for this package.
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        Intent writeSettings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", writeSettings.getAction());
        assertEquals("package:" + PACKAGE, writeSettings.getDataString());
        // Returning without access granted does not reset anything.
        controller.pause().resume();
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));

        // Allowed on the system screen, then back in the app: the reset goes ahead on return.
        tapMenu(main, R.id.menu_reset);
        started(main, DialogConfirmResetRingtone.class).findViewById(R.id.btn_yes).performClick();
        idle();
        started(main, DialogPermissionConfirm.class).findViewById(R.id.btn_yes).performClick();
        idle();
        // Access is granted while the app is "away". The resume that follows is what lets the
        // pending reset run.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), PACKAGE, AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        idle();
        // Nothing was saved at first open, so no sound is set.
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
        // The reset still reports success even though no sounds were captured at first open and
        // none are set.
        assertEquals(main.getString(R.string.reset_ringtone_success), ShadowToast.getTextOfLatestToast());
    }

    // Rate the app ------------------------------------------------------------------------------------------------

    @Test
    public void rateFromDrawerOpensStorePage() throws Exception {
        MainActivity main = openMain();
        tapMenu(main, R.id.menu_rate);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        // Rating from the drawer also stores "dontshowagain" as true.
        assertTrue(AppPrefs.getInstance().getBoolean("dontshowagain"));
    }

    @Test
    public void launchPromptAppearsWhenConfigLatestVersionAsks() throws Exception {
        // A count of 3 is above one and the value ends in "optional", so the prompt shows with its
        // No button visible.
        applyConfigLatestVersion("3_optional");
        MainActivity main = openMain();
        // The prompt appears after a delay, so the looper is advanced by whole seconds, well past
        // the 100 ms that idle covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btn_no).getVisibility());
        // Yes closes the prompt and opens the store page.
        prompt.findViewById(R.id.btn_yes).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchPromptNeedsCountAboveOneAndShowsOncePerProcess() throws Exception {
        // A count of 1 is not above one, so no dialog appears even after six seconds.
        applyConfigLatestVersion("1_optional");
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowDialog.getLatestDialog());

        // A count of 2 shows the prompt. The "required" value hides the No button, yet back still
        // dismisses it.
        applyConfigLatestVersion("2_required");
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.findViewById(R.id.btn_no).getVisibility());
        prompt.onBackPressed();
        assertFalse(prompt.isShowing());

        // This third open does not call applyConfigLatestVersion, so updateDialogShown stays set
        // and no new dialog appears; the latest dialog is still the earlier one.
        openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    // Exit prompt with rating and feedback ------------------------------------------------------------------------

    @Test
    public void backOnHomeShowsExitPromptAndFeedbackReachesBackend() throws Exception {
        // Marks the app as past its first session. Without this, back on home closes the app
        // instead of prompting, as the next test shows.
        AppPrefs.getInstance().setBoolean("FirstOpen", false);
        // A static flag that must be set for the exit prompt to be allowed; otherwise the value
        // left by another test would decide.
        MainActivity.setExitDialogClosed(true);
        MainActivity main = openMain();
        main.onBackPressed();
        DialogExitActivity exit = started(main, DialogExitActivity.class);
        // Choosing No on the rating reveals the feedback box and still stores "dontshowagain" as
        // true.
        exit.findViewById(R.id.btn_rate_no).performClick();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.feedbackForm).getVisibility());
        assertTrue(AppPrefs.getInstance().getBoolean("dontshowagain"));

        String text = "More witch sounds " + System.nanoTime();
        ((EditText) exit.findViewById(R.id.feedbackForm)).setText(text);
        exit.findViewById(R.id.btn_rate_send).performClick();
        assertEquals(exit.getString(R.string.thanks_for_use), ShadowToast.getTextOfLatestToast());
        assertTrue(exit.isFinishing());
        // Feedback reaches the backend as a separate record of kind "feedback" that carries the
        // typed text.
        assertTrue(record("\"text\":\"" + text + "\"").contains("\"kind\":\"feedback\""));
    }

    @Test
    public void exitScreenInFirstSessionClosesApp() throws Exception {
        // FirstOpen is left at its default here, so back on home takes the first-session path.
        MainActivity.setExitDialogClosed(true);
        MainActivity main = openMain();
        main.onBackPressed();
        // In the first session back hides the loading spinner and finishes MainActivity, with no
        // exit prompt started.
        assertEquals(View.GONE, main.findViewById(R.id.progress_loading_home).getVisibility());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void exitPromptOnlyOnHomeAndOnceUntilClosed() throws Exception {
        AppPrefs.getInstance().setBoolean("FirstOpen", false);
        MainActivity.setExitDialogClosed(true);
        // Static search flag, cleared so back is not taken up by search handling.
        CollectionFragment.isSearching = false;
        MainActivity main = openMain();
        openDrawer(main);
        // With the drawer open, back only closes the drawer.
        main.onBackPressed();
        settle(main);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // On another footer tab, back returns to the home tab instead of prompting.
        main.findViewById(R.id.footer_collection).performClick();
        main.onBackPressed();
        assertEquals(R.id.footer_home, main.selectedFooter);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back on home starts the prompt. A second back while it is open starts nothing.
        main.onBackPressed();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        main.onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Building and destroying the prompt activity stands for it being closed, which lets the
        // next back start it again.
        Robolectric.buildActivity(DialogExitActivity.class, prompt).setup().destroy();
        main.onBackPressed();
        assertEquals(DialogExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogChoices() throws Exception {
        // Each choice is tested on its own freshly built dialog with no Intent extras.
        DialogExitActivity yes = Robolectric.buildActivity(DialogExitActivity.class).setup().get();
        yes.findViewById(R.id.btn_rate_yes).performClick();
        assertTrue(AppPrefs.getInstance().getBoolean("dontshowagain"));
        assertEquals(STORE_PAGE, shadowOf(yes).getNextStartedActivity().getDataString());
        assertTrue(yes.isFinishing());

        DialogExitActivity later = Robolectric.buildActivity(DialogExitActivity.class).setup().get();
        later.findViewById(R.id.btn_rate_later).performClick();
        // Passing a default of true proves that "later" stored an explicit false rather than
        // leaving the key unset.
        assertFalse(AppPrefs.getInstance().getBoolean("dontshowagain", true));
        assertTrue(later.isFinishing());

        DialogExitActivity cancel = Robolectric.buildActivity(DialogExitActivity.class).setup().get();
        cancel.findViewById(R.id.btn_rate_no).performClick();
        // Cancelling after No keeps the true stored by the No click.
        cancel.findViewById(R.id.btn_rate_cancel).performClick();
        assertTrue(AppPrefs.getInstance().getBoolean("dontshowagain"));
        assertTrue(cancel.isFinishing());

        // Whitespace is not sent: only the text sent after it reaches the server.
        long before = feedbackCount();
        DialogExitActivity blank = Robolectric.buildActivity(DialogExitActivity.class).setup().get();
        blank.findViewById(R.id.btn_rate_no).performClick();
        ((EditText) blank.findViewById(R.id.feedbackForm)).setText("   ");
        blank.findViewById(R.id.btn_rate_send).performClick();
        assertEquals(blank.getString(R.string.thanks_for_use), ShadowToast.getTextOfLatestToast());
        assertTrue(blank.isFinishing());
        DialogExitActivity sent = Robolectric.buildActivity(DialogExitActivity.class).setup().get();
        sent.findViewById(R.id.btn_rate_no).performClick();
        String text = "Louder screams " + System.nanoTime();
        ((EditText) sent.findViewById(R.id.feedbackForm)).setText(text);
        sent.findViewById(R.id.btn_rate_send).performClick();
        record("\"text\":\"" + text + "\"");
        assertEquals(before + 1, feedbackCount());
    }

    // Privacy policy and FAQ --------------------------------------------------------------------------------------

    @Test
    public void policyAndFaqShowTitleAndAssetText() throws Exception {
        MainActivity main = openMain();
        tapMenu(main, R.id.menu_policy);
        PolicyActivity policy = started(main, PolicyActivity.class);
        assertEquals("Privacy policy", ((TextView) policy.findViewById(R.id.name_title)).getText().toString());
        String text = ((TextView) policy.findViewById(R.id.text_info)).getText().toString();
        // The text shown has no "<", so any markup in the source is rendered or stripped rather
        // than shown as raw tags.
        assertTrue(text, text.startsWith("Privacy policy") && text.contains("Permissions") && !text.contains("<"));
        withText(policy, R.string.back).performClick();
        assertTrue(policy.isFinishing());

        tapMenu(main, R.id.menu_faq);
        PolicyActivity faq = started(main, PolicyActivity.class);
        assertEquals("FAQ", ((TextView) faq.findViewById(R.id.name_title)).getText().toString());
        assertTrue(((TextView) faq.findViewById(R.id.text_info)).getText().toString()
                .startsWith("Frequently asked questions"));

        // An unrecognised key yields an empty title and empty text instead of a failure.
        PolicyActivity unknown = Robolectric.buildActivity(PolicyActivity.class,
                new Intent(main, PolicyActivity.class).putExtra("key_policy", "key_terms")).setup().get();
        assertEquals("", ((TextView) unknown.findViewById(R.id.name_title)).getText().toString());
        assertEquals("", ((TextView) unknown.findViewById(R.id.text_info)).getText().toString());
    }

    // -------------------------------------------------------------------------------------------------------------

    private static void idle() {
        // Advances the main looper by 100 ms and runs the tasks due in that window. Longer delays,
        // such as the launch prompt's, need explicit idleFor calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Lets the drawer's slide run: it moves frame by frame as the window is drawn. */
    private static void settle(MainActivity main) {
        // A 1×1 canvas is enough: drawing only drives the drawer's animation frames, and the
        // pixels are thrown away.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms give about 640 ms of animation time for the drawer to finish opening
        // or closing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void openDrawer(MainActivity main) {
        main.findViewById(R.id.icon_menu).performClick();
        settle(main);
        // Fails early if the menu icon did not open the drawer, so later item clicks are not
        // silently missed.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    private static void tapMenu(MainActivity main, int item) {
        openDrawer(main);
        // Settling after the click lets the drawer finish closing before the next step opens it
        // again or checks what started.
        main.findViewById(item).performClick();
        settle(main);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent it returns, so consecutive calls see
        // consecutive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The system's answer to the app's last permission request: everything asked for is granted. */
    private static void grantRequestedPermissions(MainActivity main) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The app's request must include storage access. All requested permissions are then
        // granted in the shadow application before the result is delivered.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A single PERMISSION_GRANTED entry is passed as the result, whatever the number of
        // permissions requested.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private static View withText(Activity activity, int text) {
        // The search starts at the decor view, so buttons anywhere in the window, including the
        // title area, are found.
        View view = withText(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(view);
        return view;
    }

    private static View withText(View view, String text) {
        // Depth-first search that returns the first match in child order. contentEquals compares
        // any CharSequence, so styled text matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check sits in the loop condition, so leaf views skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The server's start-up config, with its latestVersion set, applied the way the app's start-up applies it. */
    private static void applyConfigLatestVersion(String latestVersion) throws Exception {
        String config;
        // The config is fetched from the same URL the app uses at start-up, not from a local copy.
        try (InputStream in = new URL(ApiConfig.storageConfigUrl).openStream()) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The served config must contain an empty latestVersion. If it changes, this assertion
        // fails rather than applying the test value nowhere.
        assertTrue(config.contains("\"latestVersion\":\"\""));
        config = config.replace("\"latestVersion\":\"\"", "\"latestVersion\":\"" + latestVersion + "\"");
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The edited text goes through the same parse and apply steps the app uses.
        MainApplication.applyConfigData(app, MainApplication.parseCommonInfo(config), null);
        // The prompt's "shown in this process" flag: each test is a new app process.
        RingtoneCacheUtils.updateDialogShown = false;
    }

    private static String record(String part) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] found = new String[1];
        // The condition is rechecked by Backend.waitFor with a limit of 10. The IOException is
        // rethrown as AssertionError because the lambda cannot throw checked exceptions.
        Backend.waitFor(() -> {
            try {
                found[0] = Backend.records().stream().filter(r -> r.contains(part)).findFirst().orElse(null);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        }, 10);
        // Reached with null only when the wait ran out, so the message names the missing content.
        assertNotNull("server never recorded " + part, found[0]);
        return found[0];
    }

    private static long feedbackCount() throws Exception {
        // Counts every feedback record the backend holds, from other tests as well, so only
        // differences between two counts mean anything.
        return Backend.records().stream().filter(r -> r.contains("\"kind\":\"feedback\"")).count();
    }
}
