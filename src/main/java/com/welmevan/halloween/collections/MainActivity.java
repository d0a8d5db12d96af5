/*
 * Hosts the app's main screen. It records open times and first-open default ringtone URIs, shows
 * the home fragment, wires drawer and footer clicks, starts ad, notification and badge timers, and
 * registers two receivers. Back presses move from the drawer to a sub-screen to home, then to a
 * one-shot exit prompt gated by the static showRater flag. The receivers only set flags or refresh
 * the badge, and profileRequested is applied when fragments resume. onDestroy releases the shared
 * player, ads, caches and receivers and resets showRater.
 */
package com.welmevan.halloween.collections;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.ApiResources;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.ads.InterstitialManager;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogExitActivity;
import com.welmevan.halloween.collections.fragments.CollectionFragment;
import com.welmevan.halloween.collections.fragments.HomeFragment;
import com.welmevan.halloween.collections.monitor.Monitor;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.OriginStorageManager;
import k.a.a.a.b_2;
import k.a.a.c_2;

import java.util.Calendar;

public class MainActivity extends BaseAdActivity {
    /**
     * Shared by all instances: true lets the next back press on home show the exit prompt. It is
     * cleared when the prompt shows, restored in onDestroy, and set by setExitDialogClosed or a
     * CLOSE_WAIT intent.
     */
    private static boolean showRater = true;
    private BubbleReceiver bubbleReceiver;
    private ActionReceiver actionReceiver;
    /**
     * Result of the last network check; onResume rechecks only while it is false.
     */
    private boolean networkAvailable;
    /**
     * Set by BubbleReceiver and consumed once in onResumeFragments.
     */
    private boolean profileRequested;

    /**
     * Starts an UpdatePromptTimer with a 5000 ms countdown and a 5000 ms interval.
     */
    private void startUpdatePromptTimer() {
        new UpdatePromptTimer(this, 5000, 5000).start();
    }

    /**
     * Saves the system default ringtone, notification and alarm URIs, but only while FirstOpenTime
     * is unset or not positive. A null URI leaves its key unwritten, and errors are logged, never
     * thrown.
     */
    private void storeDefaultRingtones() {
        try {
            AppPrefs prefs = AppPrefs.getInstance();
            long firstime = prefs.getLong("FirstOpenTime", 0l);
            if (firstime <= 0) {
                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                if (ringtoneUri != null) {
                    prefs.put("defaultRingtoneURI", ringtoneUri.toString());
                }
                Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (notificationUri != null) {
                    prefs.put("defaultNotificationURI", notificationUri.toString());
                }
                Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
                if (alarmUri != null) {
                    prefs.put("defaultAlarmURI", alarmUri.toString());
                }
            }
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    private void persistOpenDate() {
        try {
            // Must run before FirstOpenTime is written below; otherwise its first-open check would
            // already see a time and store nothing.
            storeDefaultRingtones();
            AppPrefs prefs = AppPrefs.getInstance();
            long firstime = prefs.getLong("FirstOpenTime", 0l);
            if (firstime <= 0) {
                prefs.put("FirstOpenTime", System.currentTimeMillis());
            }
            // LastOpenTime is refreshed on every open, unlike FirstOpenTime.
            prefs.put("LastOpenTime", System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            String today = RingtoneCacheUtils.dateCodeFormat.format(calendar.getTime());
            // Resets the ringtone counter once per calendar day. If the stored TODAY holds
            // yesterday's code, or nothing at first launch, the codes differ, so TODAY is updated
            // and the counter is reset; a second open the same day matches and skips this.
            if (!today.equals(prefs.getStringOrEmpty("TODAY"))) {
                prefs.put("TODAY", today);
                RingtoneCacheUtils.resetRingtoneCounter();
            }
            startUpdatePromptTimer();
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, "persistOpenDate error");
        }
    }

    /**
     * Either opens DialogExitActivity or, on the first session or once dontshowagain is set, shows
     * the loading spinner and hands the configured builder to c_2. The spinner stays visible until
     * a CLOSE_WAIT intent reaches sendBroadcast.
     */
    private void showExitPrompt() {
        AppPrefs prefs = AppPrefs.getInstance();
        b_2 builder = b_2.e();
        builder.a(this);
        builder.a(ApiConfig.getInstance().baseUrl().build());
        builder.b(ApiConfig.getInstance().urlFor("%s").build());
        builder.a(prefs.getPreferences());
        builder.c(ApiConfig.getInstance().getStorageUrl());
        // FirstOpen defaults to true and becomes false in onDestroy, so only the first session
        // takes this branch unless dontshowagain is set.
        if (prefs.getBoolean("FirstOpen", true)
                || prefs.getBoolean("dontshowagain")) {
            findViewById(R.id.progress_loading_home).setVisibility(View.VISIBLE);
            c_2.a(builder).b();
        } else {
            startActivity(new Intent(this, DialogExitActivity.class));
        }
    }

    private void checkBubbleNotify() {
        // With no loads, BubbleRefreshTimer runs for 5 s with 1 s ticks. Otherwise the badge is
        // updated at once.
        if (RingtoneCacheUtils.moreAppsBadgeCount == 0) {
            new BubbleRefreshTimer(this, 5000, 1000).start();
        } else {
            updateBubble();
        }
    }

    /**
     * Shows the badge with moreAppsBadgeCount when it is above zero, so 3 shows "3"; zero or less
     * hides it. ActionReceiver also calls this on UpdateBubbleNotify.
     */
    final void updateBubble() {
        try {
            if (RingtoneCacheUtils.moreAppsBadgeCount > 0) {
                findViewById(R.id.bubble_notify).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bubble_notify)).setText(String.valueOf(RingtoneCacheUtils.moreAppsBadgeCount));
            } else {
                findViewById(R.id.bubble_notify).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }


    /**
     * Posts the toast through runOnUiThread, so callers need not be on the main thread.
     */
    private void showToast(final int stringId, final int duration) {
        runOnUiThread(new ShowToastTask(this, stringId, duration));
    }

    /**
     * Public methods
     */
    public static void setExitDialogClosed(boolean showRater) {
        // Sets the shared flag; true lets the next back press on home show the exit prompt again.
        MainActivity.showRater = showRater;
    }

    /**
     * Shows the update dialog only while RingtoneCacheUtils.updateDialogShown is false; any
     * exception is logged rather than thrown.
     */
    public void showUpdateDialog() {
        try {
            if (RingtoneCacheUtils.updateDialogShown) {
                return;
            }
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.warning_dialog_layout);
            dialog.getWindow().setBackgroundDrawable(null);

            // The dialog takes 70% of screen width, so a 1080 px wide display gives 756 px.
            int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (dialog.findViewById(R.id.btn_yes) != null) {
                dialog.findViewById(R.id.btn_yes).setOnClickListener(new UpdateClickListener(this, dialog));
            }
            if (dialog.findViewById(R.id.btn_no) != null) {
                dialog.findViewById(R.id.btn_no).setOnClickListener(new DialogDismissListener(this, dialog));
            }
            // Hides "no" under forceUpdate. The dialog stays cancelable, so back still dismisses
            // it.
            if (RingtoneCacheUtils.forceUpdate) {
                dialog.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }

            dialog.show();
            // Set only after show() returns, so a failed build leaves the dialog eligible next
            // time.
            RingtoneCacheUtils.updateDialogShown = true;
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }


    /**
     * Runs setup in order: open dates first, then the RingtonePlayer singleton is created, an
     * onSearchKey extra opens SearchActivity, the network is checked, home is shown, and
     * listeners, ads, timers and receivers are installed.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        persistOpenDate();
        //init RingtonePlayer
        RingtonePlayer.getInstance();
        String search = getIntent().getStringExtra("onSearchKey");
        if (search != null && !search.isEmpty()) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("keySearch", search);
            Bundle translation = ActivityOptions.makeCustomAnimation(this, R.anim.show_search, R.anim.hide_search).toBundle();
            startActivity(intent, translation);
            Analytics.getInstance().logEvent("OpenFromNotify", 1);
        }
        // A false result makes onResume recheck the network.
        networkAvailable = NetworkUtils.isNetworkAvailableOrShowToast(this, true);
        showFragment(HomeFragment.class, "key_to_home_fragment");
        updateFooter(R.id.footer_home);
        // selectedFooter drives onBackPressed, so it must match the home fragment shown above.
        selectedFooter = R.id.footer_home;
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.menu_rate).setOnClickListener(this);
        findViewById(R.id.menu_request).setOnClickListener(this);
        findViewById(R.id.menu_reset).setOnClickListener(this);
        findViewById(R.id.menu_policy).setOnClickListener(this);
        findViewById(R.id.menu_faq).setOnClickListener(this);
        findViewById(R.id.button_search_top).setOnClickListener(new SearchClickListener(this));
        // Ad setup failures are logged, so the rest of initContent still runs.
        try {
            IronSource.init(this, getString(R.string.ironsrc_app_id), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
            IntegrationHelper.validateIntegration(this);
            InterstitialManager.getInstance().init();
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
        // Countdown of 120000 ms (2 minutes) with a tick every 60000 ms.
        NotifyServiceTimer notifyServiceTimer = new NotifyServiceTimer(this, 120000, 60000);
        notifyServiceTimer.start();
        bubbleReceiver = new BubbleReceiver();
        // Both receivers are unregistered in onDestroy.
        registerReceiver(bubbleReceiver, new IntentFilter("ShowDownloaded"));
        actionReceiver = new ActionReceiver();
        registerReceiver(actionReceiver, new IntentFilter("common_action_key"));
        checkBubbleNotify();
    }


    public void clickOpenMenu(View view) {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Activity Method
     */
    @Override
    public void onBackPressed() {
        // An open drawer closes first. Off home, back returns to home, or to the collection
        // fragment while CollectionFragment.isSearching. On home, the exit prompt shows once.
        // super.onBackPressed is never called, so back never finishes the activity here, and with
        // showRater false a press on home does nothing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (selectedFooter != R.id.footer_home) {

                if (selectedFooter == R.id.footer_collection && CollectionFragment.isSearching) {
                    showFragment(CollectionFragment.class, "key_to_collection_fragment");
                } else {
                    onFooterSelected(R.id.footer_home);
                }
            } else {
                if (showRater) {
                    showRater = false;
                    showExitPrompt();
                }
            }
        }
    }

    /**
     * While the drawer is open, every click goes to onMenuItemSelected. Otherwise icon_back
     * reopens the collection fragment and any other id is treated as a footer id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            onMenuItemSelected(id);
        } else if (id == R.id.icon_back) {
            showFragment(CollectionFragment.class, "key_to_collection_fragment");
        } else {
            onFooterSelected(view.getId());
        }
    }


    /**
     * Cleanup runs in one try, so the first failing step skips the rest but super.onDestroy still
     * runs. Resetting showRater lets a new instance prompt again.
     */
    @Override
    public void onDestroy() {
        showRater = true;
        try {
            AppPrefs.getInstance().setBoolean("FirstOpen", false);
            DataRepository.updateTotalCount();
            RingtoneCacheUtils.clearCaches();
            RingtonePlayer.getInstance().release();
            InterstitialManager.getInstance().release();
            String openWeb = AppPrefs.getInstance().getStringOrEmpty("supportOpenWeb");
            // Only values starting with "http" or "com." after trimming are handed to c_2.
            if (openWeb != null && (openWeb.trim().startsWith("http") || openWeb.trim().startsWith("com."))) {
                c_2.a(this, openWeb);
            }
            // The receivers stay null if initContent never reached their registration.
            if (bubbleReceiver != null) {
                unregisterReceiver(bubbleReceiver);
            }
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
            ApiResources.release();
            OriginStorageManager.getInstance().stop();
            Monitor.getInstance().flush();
            getAppInstance().setRefreshRequested(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pauses the shared RingtonePlayer whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
        RingtonePlayer.getInstance().pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results, as from a cancelled request, count as denied. When granted without
        // resetPending it returns silently. When granted but the app cannot write settings, the
        // denial toast is shown.
        if (requestCode == requestCodeAudio && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!resetPending) {
                    return;
                }
                resetPending = false;
                if (Settings.System.canWrite(this)) {
                    // Passes the keys under which storeDefaultRingtones saved the first-open
                    // system default URIs.
                    resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
                    return;
                }
            }
            showToast(R.string.permission_denied, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Rechecks only after an earlier failure. If still offline with toastCount at least 1, it
        // switches to the profile footer; otherwise toastCount becomes 1 and UpdateListView is
        // broadcast, which also covers coming back online.
        if (!networkAvailable) {
            networkAvailable = NetworkUtils.isNetworkAvailableOrShowToast(
                    getApplicationContext(), false
            );
            if (!networkAvailable && NetworkUtils.toastCount >= 1) {
                onFooterSelected(R.id.footer_profile);
            } else {
                //check if not show toast and come from offline
                NetworkUtils.toastCount = 1;
                Intent i = new Intent("UpdateListView");
                // Sent through the application context, so it bypasses this activity's
                // sendBroadcast override.
                getApplicationContext().sendBroadcast(i);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // resetPending is cleared before the check, so returning without write-settings and
            // storage permissions drops the reset instead of retrying it.
            if (resetPending) {
                resetPending = false;
                if (Settings.System.canWrite(this) && hasStoragePermissions(getApplicationContext())) {
                    resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
                }
            }
        }
    }

    /**
     * The profile switch waits for onResumeFragments rather than running in the receiver, so it
     * happens with fragments resumed.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        try {
            if (profileRequested) {
                profileRequested = false;
                onFooterSelected(R.id.footer_profile);
            }
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    /**
     * CLOSE_WAIT is handled here and never broadcast: it sets showRater from its extra (default
     * false) and hides the home spinner shown by showExitPrompt. Only calls made on this activity
     * are intercepted.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        if ("CLOSE_WAIT".equals(intent.getAction())) {
            showRater = intent.getBooleanExtra("showRater", false);
            findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
        } else {
            super.sendBroadcast(intent);
        }
    }


    /**
     * Receives ShowDownloaded and only flags the profile switch.
     */
    private class BubbleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            profileRequested = true;
        }
    }

    class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getStringExtra("action_name");
            // Action names match ignoring case. UpdateBubbleNotify refreshes the badge,
            // AskSatisfyRingtone opens DialogSatisfy after a 500 ms SatisfyPromptTimer, and any
            // other name is ignored.
            if ("UpdateBubbleNotify".equalsIgnoreCase(actionName)) {
                updateBubble();
            } else if ("AskSatisfyRingtone".equalsIgnoreCase(actionName)) {
                new SatisfyPromptTimer(MainActivity.this, 500, 500).start();
            }
        }
    }
}
