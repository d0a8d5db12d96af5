/*
 * Base screen for the app's navigation activities. It sets up the window, the toolbar drawer, the
 * footer tabs and the fragment container. It routes footer and drawer-menu choices to fragment
 * swaps, titles, icons and analytics. Subclasses supply the layout in initContent, which onCreate
 * calls before it looks up any view. Dialog replies arrive as broadcasts at three receivers, which
 * call requestStorageCheck or resetRingtones; those check runtime permissions and the
 * write-settings grant and open dialogs or system screens when either is missing. The
 * waitingForPermission and resetPending flags carry state between these asynchronous steps.
 */
package com.welmevan.halloween.collections;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogConfirmResetRingtone;
import com.welmevan.halloween.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.halloween.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.halloween.collections.fragments.CollectionFragment;
import com.welmevan.halloween.collections.fragments.HomeFragment;
import com.welmevan.halloween.collections.fragments.MoreAppFragment;
import com.welmevan.halloween.collections.fragments.UserFragment;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.service.OriginStorageManager;

import apprate.core.util.AppLinkHelper;

public abstract class BaseNavigationActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Only shown and hidden here, behind a null check, so a subclass that never assigns it gets
     * no-op progress calls.
     */
    protected ProgressBar progressBar;

    /**
     * Assigned only when the layout has a top_toolbar; otherwise it stays null, which closeDrawer
     * checks for.
     */
    protected DrawerLayout drawerLayout;

    /**
     * Listens for "CloseDetailActivity" alongside dialogReceiver; both get every such broadcast
     * and each filters by the SendFrom extra.
     */
    protected PermissionResultReceiver permissionReceiver;

    private BroadcastReceiver dialogReceiver;

    private ResetRingtoneReceiver resetReceiver;

    /**
     * Set when resetRingtones had to stop and open the permission dialog; cleared when the user
     * declines that dialog.
     */
    protected boolean resetPending;

    /**
     * Set when the reset menu item opens its confirm dialog; PermissionResultReceiver ignores
     * broadcasts until it is true and clears it on the first matching one.
     */
    protected boolean waitingForPermission;

    /**
     * Cleared on every onResume.
     */
    protected boolean wasPaused;

    private void openRequestActivity()
    {
        // Stops any preview playback before leaving for the request screen.
        RingtonePlayer.getInstance().resetPlayer();
        Intent requestIntent = new Intent(getApplicationContext(), RequestRingtoneActivity.class);
        startActivity(requestIntent);
    }

    /**
     * Posts the toast through runOnUiThread so it is shown on the main thread whichever thread
     * calls this.
     */
    private void showMessageOnUiThread(@StringRes final int textId, final int duration)
    {
        runOnUiThread(new ShowToastRunnable(this, textId, duration));
    }

    void setOnOffLabel(Context context, boolean enabled, TextView textView)
    {
        textView.setText(enabled ? R.string.on : R.string.off);
    }

    /**
     * Sets the footer_action row's weight sum to 4 and gives this footer the passed weight;
     * updateFooter passes 1.4 for the selected tab and 0.9 for each of the other three.
     */
    private void setFooterWeight(RelativeLayout footer, float percent)
    {
        LinearLayout layoutAction = (LinearLayout) findViewById(R.id.footer_action);

        layoutAction.setWeightSum(4);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();

        params.weight = percent;

        footer.setLayoutParams(params);
    }

    /**
     * Maps the fragment key to an analytics screen name. Any key other than home, collection or
     * user, including the moreapp key, is logged as MoreAppScreen. The player is then reset so a
     * preview does not carry over to the new screen.
     */
    private void trackScreenView(String keyToFragment)
    {
        if ("key_to_home_fragment".equals(keyToFragment))
        {
            Analytics.getInstance().logScreen(this, "HomeScreen");
        }
        else if ("key_to_collection_fragment".equals(keyToFragment))
        {
            Analytics.getInstance().logScreen(this, "CollectionScreen");
        }
        else if ("key_to_user_fragment".equals(keyToFragment))
        {
            Analytics.getInstance().logScreen(this, "ProfileScreen");
        }
        else
        {
            Analytics.getInstance().logScreen(this, "MoreAppScreen");
        }

        RingtonePlayer.getInstance().resetPlayer();
    }

    /**
     * Handles the reply from DialogPermissionConfirm, which arrives on the "CloseDetailActivity"
     * action.
     */
    private class PermissionResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");

            // Broadcasts arriving while waitingForPermission is false are dropped.
            if (waitingForPermission)
            {
                if (DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sender))
                {
                    waitingForPermission = false;

                    // A missing extra counts as declined.
                    boolean isApproved = intent.getBooleanExtra("isApproved", false);

                    if (isApproved)
                    {
                        // The returned flag is ignored here; the call itself opens the runtime
                        // request or write-settings screen as needed.
                        requestStorageCheck();
                    }
                    else
                    {
                        // Dropping the pending reset means a decline ends the flow with only the
                        // toast.
                        resetPending = false;
                        showMessageOnUiThread(R.string.permission_denied, Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    /**
     * Reacts to the same "CloseDetailActivity" action, but only to senders named "Dialog" in any
     * case; a null sender is skipped before the compare.
     */
    private class DialogResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            String sender   = intent.getStringExtra("SendFrom");

            if (sender != null && sender.equalsIgnoreCase("Dialog"))
            {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);

                if (isApproved)
                {
                    requestStorageCheck();
                }
            }
        }
    }

    /**
     * Receives "confirmResetRingtone" from the reset confirmation dialog and, on approval,
     * restores all three default sound types in one call.
     */
    private class ResetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", false);

            if (isApproved) {
                resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }
        }
    }

    /**
     * Called from onCreate before any view lookup, so an implementation must set the content view
     * here; the toolbar, drawer and footer ids are looked up in that layout.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * hasPermissions skips MODIFY_AUDIO_SETTINGS when it is not granted, so only the other three
     * decide whether storage access counts as granted.
     */
    protected final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECEIVE_BOOT_COMPLETED };

    protected final String[] contactPermissions = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

    /**
     * The codes 101 and 111 lead to the storage request, 102 to the contact request, and 222 tags
     * the write-settings screen.
     */
    protected final int requestCodeStorage = 101;

    /**
     * checkPermissionsForRequest sends the storage request under this code, so its result is
     * handled by the audio branch of onRequestPermissionsResult.
     */
    protected final int requestCodeAudio = 111;

    protected final int requestCodeWriteSettings = 222;

    protected final int requestCodeContacts = 102;

    protected final int requestCodeDefault = 103;

    /**
     * Empty here; updateFooter makes this activity the click listener of each footer view, so
     * subclasses override this to react to them.
     */
    @Override
    public void onClick(View v)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come before the toolbar lookup below, since the views only exist once the subclass
        // has set its layout.
        initContent(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);

        // Without a toolbar, the drawer, notify switch and email row are not set up, and
        // drawerLayout stays null.
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);

            drawerLayout.addDrawerListener(drawerToggle);

            // Hides the toggle's own drawer icon; syncState then aligns the toggle with the
            // drawer's current open or closed state.
            drawerToggle.setDrawerIndicatorEnabled(false);

            drawerToggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            // A null tint list keeps the menu icons in their own colours instead of the default
            // tint.
            navigationView.setItemIconTintList(null);

            SwitchCompat switchNotification = (SwitchCompat) navigationView.findViewById(R.id.switch_show_notification);

            TextView txtShowNotify = (TextView) navigationView.findViewById(R.id.txt_menu_show_notify);

            // The switch and label both start from the saved notify preference;
            // NotifySwitchListener gets the label so it can update it on change.
            switchNotification.setChecked(AppPrefs.getInstance().isOnNotify());

            setOnOffLabel(getApplicationContext(), AppPrefs.getInstance().isOnNotify(), txtShowNotify);

            switchNotification.setOnCheckedChangeListener(new NotifySwitchListener(this, txtShowNotify));

            TextView txtEmail = (TextView) navigationView.findViewById(R.id.contact_email);

            View layoutMenuEmail = navigationView.findViewById(R.id.layout_menu_email);

            layoutMenuEmail.setOnClickListener(new EmailRequestClickListener(this, txtEmail));
        }

        dialogReceiver = new BaseNavigationActivity.DialogResultReceiver();

        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver.
        ContextCompat.registerReceiver(this, dialogReceiver, new IntentFilter("CloseDetailActivity"), ContextCompat.RECEIVER_NOT_EXPORTED);

        resetReceiver = new BaseNavigationActivity.ResetRingtoneReceiver();

        ContextCompat.registerReceiver(this, resetReceiver, new IntentFilter("confirmResetRingtone"), ContextCompat.RECEIVER_NOT_EXPORTED);

        permissionReceiver = new BaseNavigationActivity.PermissionResultReceiver();

        // Second receiver on "CloseDetailActivity"; every such broadcast reaches both this one and
        // dialogReceiver.
        ContextCompat.registerReceiver(this, permissionReceiver, new IntentFilter("CloseDetailActivity"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The instanceof check stops each new activity from wrapping the handler again. The
        // previous handler is passed to CrashRestartHandler.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (!(uncaughtExceptionHandler instanceof CrashRestartHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler(uncaughtExceptionHandler));
        }

        RingtoneCacheUtils.fetchRemoteConfig(this);
    }

    @Override
    protected void onDestroy()
    {
        // Each receiver is unregistered once and then nulled, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        if (dialogReceiver != null)
        {
            unregisterReceiver(dialogReceiver);

            dialogReceiver = null;
        }

        if (resetReceiver != null)
        {
            unregisterReceiver(resetReceiver);

            resetReceiver = null;
        }

        if(permissionReceiver != null)
        {
            unregisterReceiver(permissionReceiver);

            permissionReceiver = null;
        }

        RingtonePlayer.getInstance().resetPlayer();

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        RingtonePlayer.getInstance().pause();

        // Suspended while this activity is paused and resumed again in onResume.
        OriginStorageManager.getInstance().suspend();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the audio code is handled. A denial of the first requested permission shows a short
        // toast, and an empty result array, as from a cancelled request, is ignored.
        if (requestCode == requestCodeAudio)
        {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this.getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        wasPaused = false;

        MainApplication app = getAppInstance();

        // Marks the application for a refresh each time one of these screens returns to the
        // foreground.
        app.setRefreshRequested(true);

        OriginStorageManager.getInstance().resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch with exactly four pointers turns on RingtoneCacheUtils.debugMode; nothing here
        // turns it off again, and the event still goes to super.
        if (event.getPointerCount() == 4)
        {
            RingtoneCacheUtils.debugMode = true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Returns true only when nothing had to be requested; see checkPermissionsForRequest.
     */
    protected boolean requestStorageCheck()
    {
        return checkPermissionsForRequest(requestCodeStorage);
    }

    public void hideProgress()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setAnimAlarmRotate(View view)
    {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alarm_rotate);

        view.setAnimation(rotateAnimation);
    }

    public void setAnimScale(View view)
    {
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_call_scale);

        view.setAnimation(scaleAnimation);
    }

    /**
     * This method and keepScreenOn act only when the keep-screen-on preference is set; with it
     * off, the window flag is left as it is.
     */
    public void clearKeepScreenOn()
    {
        AppPrefs appPrefs = AppPrefs.getInstance();

        if (appPrefs.isKeepScreenOn())
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void keepScreenOn()
    {
        AppPrefs appPrefs = AppPrefs.getInstance();

        if (appPrefs.isKeepScreenOn())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The collection screen gets its own search icon and background; any other screen uses the
     * home pair.
     */
    public void setSearchIcon(int visibility, boolean isCollection)
    {
        ImageView imageView = (ImageView) findViewById(R.id.button_search_top);

        imageView.setVisibility(visibility);

        if(isCollection)
        {
            imageView.setImageResource(R.drawable.img_search_collection);

            imageView.setBackgroundResource(R.drawable.bg_img_search_collection);
        }
        else
        {
            imageView.setImageResource(R.drawable.img_search_home);

            imageView.setBackgroundResource(R.drawable.bg_img_search);
        }
    }

    public void showProgress()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // The names the player callbacks use for showProgress and hideProgress.
    public void showLoading() { showProgress(); }

    public void hideLoading() { hideProgress(); }

    protected void showFragment(Class<? extends Fragment> fragmentClazz, String keyToFragment)
    {
        // An empty id means no argument bundle is attached.
        showFragmentWithId(fragmentClazz, keyToFragment, "");
    }

    public void showFragmentWithId(Class<? extends Fragment> fragmentClazz, String keyToFragment, String collectionId)
    {
        try
        {
            // Needs a public no-argument constructor. Reflection failures land in the catch below,
            // and then no title, icon or analytics update happens.
            Fragment newFragment = fragmentClazz.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.containerList, newFragment);

            if (!TextUtils.isEmpty(collectionId))
            {
                Bundle args = new Bundle();

                // Arguments are set before commit, so the fragment has them by the time the
                // transaction attaches it.
                args.putString("collection_id_key", collectionId);

                newFragment.setArguments(args);
            }

            String fragmentTag = fragmentClazz.getCanonicalName();

            // Every switch goes onto the back stack under the fragment's canonical class name, so
            // back presses step through earlier screens.
            transaction.addToBackStack(fragmentTag);

            transaction.commit();

            // Title, menu icon and analytics follow the key, not the fragment class.
            setCollectionTitle(keyToFragment);

            setMenuIcon(keyToFragment);

            trackScreenView(keyToFragment);
        }
        catch (Exception e)
        {
            RingtoneCacheUtils.logError(e, "Exception");
        }
    }

    /**
     * If write-settings or storage access is missing, the permission dialog opens, the reset is
     * marked pending and nothing changes. Unknown keys are treated as the ringtone type. A key
     * with no saved URI had no sound at first open, so none is set.
     */
    protected void resetRingtones(String... keys)
    {
        if (requestWriteSettingsIfNeeded())
        {
            resetPending = true;
            return;
        }

        // Starts as success and changes only when a SecurityException stops the loop.
        int resultMessageId = R.string.reset_ringtone_success;

        for (String key : keys)
        {
            try
            {
                // A key that is neither the notification nor the alarm key keeps this ringtone
                // type.
                int type     = RingtoneManager.TYPE_RINGTONE;
                Uri resetUri = null;

                if (key.equals("defaultNotificationURI"))
                {
                    type     = RingtoneManager.TYPE_NOTIFICATION;
                }
                else if (key.equals("defaultAlarmURI"))
                {
                    type     = RingtoneManager.TYPE_ALARM;
                }

                AppPrefs appPrefs = AppPrefs.getInstance();

                // Example: for "defaultAlarmURI" with nothing saved, type is TYPE_ALARM and
                // resetUri stays null, so the alarm default is set to no sound.
                String cachedUri = appPrefs.getString(key, "");

                // A saved non-empty URI under the key is put back.
                if (!TextUtils.isEmpty(cachedUri))
                {
                    resetUri = Uri.parse(cachedUri);
                }

                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type, resetUri);

                // Logged once per key restored, so a full reset of three keys logs three events.
                Analytics.getInstance().logEvent("ResetRingtone", 1);
            }
            catch (Exception e)
            {
                RingtoneCacheUtils.logError(e);

                // A SecurityException ends the loop, so later keys are not tried and the toast
                // says permission denied; other exceptions are logged and the next key is tried.
                if (e instanceof SecurityException)
                {
                    resultMessageId = R.string.permission_denied;
                    break;
                }
            }
        }

        // One toast for the whole batch.
        showMessageOnUiThread(resultMessageId, Toast.LENGTH_LONG);
    }

    protected boolean hasStoragePermissions(Context context)
    {
        return hasPermissions(context, storagePermissions);
    }

    protected boolean hasPermissions(Context context, String[] permissions)
    {
        // Below Marshmallow permissions are granted at install, so the result is true; a null
        // context also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null)
        {
            for (String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                {
                    continue;
                }

                // Example: WRITE and READ storage and RECEIVE_BOOT_COMPLETED granted with
                // MODIFY_AUDIO_SETTINGS denied still gives true; any other denied permission
                // returns false at once.
                if (permission.equals(Manifest.permission.MODIFY_AUDIO_SETTINGS))
                {
                    continue;
                }

                return false;
            }

            return true;
        }

        return true;
    }

    protected boolean checkContactPermission(boolean openDialog)
    {
        return checkContactAndSettings(openDialog, true);
    }

    /**
     * Below Marshmallow the result is true and no dialog opens. On M and up, the contact set must
     * be granted and, when checkSettings is true, the app must also be allowed to write system
     * settings.
     */
    protected boolean checkContactAndSettings(boolean openDialog, boolean checkSettings)
    {
        boolean granted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            granted = hasPermissions(this, contactPermissions);

            if (granted && checkSettings)
            {
                granted  = Settings.System.canWrite(this);
            }

            if (openDialog && !granted)
            {
                Intent requestIntent = new Intent(this, DialogContactPermissionConfirm.class);

                startActivity(requestIntent);
            }
        }

        return granted;
    }

    public void selectCollection(String collectionId)
    {
        // Set first, to the same value onFooterSelected stores, so a later tap on the collection
        // tab does not reload unless a search is active.
        selectedFooter = R.id.footer_collection;

        showFragmentWithId(CollectionFragment.class, "key_to_collection_fragment", collectionId);

        updateFooter(R.id.footer_collection);
    }

    /**
     * Unknown keys leave the menu icon unchanged.
     */
    private void setMenuIcon(String keyToFragment)
    {
        ImageView imageView = (ImageView) findViewById(R.id.icon_menu);

        if(keyToFragment.equals("key_to_home_fragment"))
        {
            imageView.setImageResource(R.drawable.img_menu_home);

            imageView.setBackgroundResource(R.drawable.bg_menu_home);
        }
        else if(keyToFragment.equals("key_to_collection_fragment"))
        {
            imageView.setImageResource(R.drawable.img_menu_collection);

            imageView.setBackgroundResource(R.drawable.bg_menu_collection);
        }
        else if(keyToFragment.equals("key_to_user_fragment"))
        {
            imageView.setImageResource(R.drawable.img_menu_profile);

            imageView.setBackgroundResource(R.drawable.bg_menu_profile);
        }
        else if(keyToFragment.equals("key_to_moreapp_fragment"))
        {
            imageView.setImageResource(R.drawable.img_menu_moreapp);

            imageView.setBackgroundResource(R.drawable.bg_menu_moreapp);
        }
    }

    /**
     * Toggles between icon_menu and icon_back so that exactly one of them is visible.
     */
    public void setMenuMode(boolean isMenu)
    {
        if (isMenu)
        {
            findViewById(R.id.icon_menu).setVisibility(View.VISIBLE);

            findViewById(R.id.icon_back).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.icon_menu).setVisibility(View.GONE);

            findViewById(R.id.icon_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keys other than the four known ones are shown as literal title text.
     */
    public void setCollectionTitle(String keyToCollection)
    {
        TextView txtScreenTitle = (TextView) findViewById(R.id.name_title);

        if (keyToCollection.equals("key_to_home_fragment"))
        {
            txtScreenTitle.setText(R.string.app_name);
        }
        else if (keyToCollection.equals("key_to_collection_fragment"))
        {
            txtScreenTitle.setText(R.string.title_collection);
        }
        else if (keyToCollection.equals("key_to_user_fragment"))
        {
            txtScreenTitle.setText(R.string.personal);
        }
        else if (keyToCollection.equals("key_to_moreapp_fragment"))
        {
            txtScreenTitle.setText(R.string.more_apps);
        }
        else
        {
            if (keyToCollection != null)
            {
                txtScreenTitle.setText(keyToCollection);
            }
        }
    }

    /**
     * Returns true only when no prompt was opened. Example: code 101 with storage granted but
     * write settings off opens the settings screen and returns false. Code 111 with storage denied
     * requests storage and returns false, and write settings are never checked for 111.
     */
    protected boolean checkPermissionsForRequest(int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean requested = false;

            // True only for the storage or audio code while storage access is missing.
            boolean noPermissions = (requestCode == requestCodeStorage || requestCode == requestCodeAudio) && !hasStoragePermissions(this);

            // Storage permissions are requested for 101 or 111, contact permissions for 102
            if (noPermissions)
            {
                ActivityCompat.requestPermissions(this, storagePermissions, requestCodeAudio);
                requested = true;
            }
            else if (requestCode == requestCodeContacts && !checkContactAndSettings(false, false))
            {
                ActivityCompat.requestPermissions(this, contactPermissions, requestCodeContacts);
                requested = true;
            }

            // The write-settings check runs even after a runtime request was just made, so both
            // prompts can open in one call.
            if (requestCode == requestCodeStorage || requestCode == requestCodeWriteSettings || requestCode == requestCodeContacts)
            {
                if (!Settings.System.canWrite(this))
                {
                    openWriteSettings();
                    requested = true;
                }
            }

            return !requested;
        }
        else
        {
            return true;
        }
    }

    /**
     * Opens the system page for this package's write-settings grant under
     * requestCodeWriteSettings. Failures, such as no activity handling the action, are logged and
     * nothing opens.
     */
    protected void openWriteSettings()
    {
        try
        {
            Intent lastScreen = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

            Uri packageUri = Uri.parse("package:" + getApplicationContext().getPackageName());

            lastScreen.setData(packageUri);

            lastScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivityForResult(lastScreen, requestCodeWriteSettings);
        }
        catch (Exception e)
        {
            RingtoneCacheUtils.logError(e);
        }
    }

    /**
     * Returns true when it opened DialogPermissionConfirm because write-settings or storage access
     * is missing; on API 22 and below it returns false without checking.
     */
    protected boolean requestWriteSettingsIfNeeded()
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return false;
        }

        boolean showDialog = !Settings.System.canWrite(this) || !hasStoragePermissions(this);

        if (showDialog)
        {
            Intent requestIntent = new Intent(this, DialogPermissionConfirm.class);

            startActivity(requestIntent);
        }

        return showDialog;
    }

    /**
     * -1 until the first footer choice; afterwards it holds the id of the last chosen footer view.
     */
    public int selectedFooter = -1;

    /**
     * Walks the four footer tabs by index. The six arrays must keep the same order and length,
     * since index j in each refers to the same tab.
     */
    protected void updateFooter(int selected)
    {
        int[] footer            = new int[]{R.id.footer_home, R.id.footer_collection, R.id.footer_profile, R.id.footer_moreapp};
        int[] icon              = new int[]{R.id.icon_home_action, R.id.icon_collection_action, R.id.icon_profile_action, R.id.icon_more_app_action};
        int[] bgFooterSelected  = new int[]{R.color.color_home, R.color.color_collection, R.color.color_profile, R.color.color_moreapp};
        int[] bgFooterUnselect  = new int[]{R.drawable.bg_footer_home, R.drawable.bg_footer_collection, R.drawable.bg_footer_profile, R.drawable.bg_footer_moreapp};
        int[] iconUnSelect      = new int[]{R.drawable.home, R.drawable.collection, R.drawable.profile, R.drawable.moreapp};
        int[] iconSelect        = new int[]{R.drawable.icon_home_active, R.drawable.icon_collection_active, R.drawable.icon_profile_active, R.drawable.icon_more_app_active};

        for (int j = 0; j < footer.length; j++)
        {
            int indexFooter         = footer[j];
            int indexIcon           = icon[j];
            int indexBgSelected     = bgFooterSelected[j];
            int indexBgUnselect     = bgFooterUnselect[j];
            int indexUnSelect       = iconUnSelect[j];
            int indexSelect         = iconSelect[j];

            RelativeLayout relFooter = (RelativeLayout) findViewById(indexFooter);

            ImageView imageView = (ImageView) relFooter.findViewById(indexIcon);

            if(relFooter != null)
            {
                // The chosen tab gets its colour, active icon, weight 1.4 and the footer
                // animation; the others get their drawable background, plain icon, weight 0.9 and
                // the zoom-in animation.
                if (selected == indexFooter)
                {
                    // Every tab, chosen or not, keeps this activity as click listener.
                    relFooter.setOnClickListener(this);

                    relFooter.setBackgroundResource(indexBgSelected);

                    imageView.setImageResource(indexSelect);

                    setFooterWeight(relFooter, 1.4F);

                    relFooter.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_button_footer));
                }
                else
                {
                    relFooter.setOnClickListener(this);

                    relFooter.setBackgroundResource(indexBgUnselect);

                    imageView.setImageResource(indexUnSelect);

                    setFooterWeight(relFooter, 0.9F);

                    relFooter.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoomin_button_footer));
                }
            }
        }
    }

    /**
     * Home and collection reload even when already selected while a collection search is active;
     * profile and more-apps reload only when another tab was selected. Only the home tab clears
     * the search flag.
     */
    protected void onFooterSelected(int footerId)
    {
        if (footerId == R.id.footer_home)
        {
            if (selectedFooter != R.id.footer_home || CollectionFragment.isSearching)
            {
                CollectionFragment.isSearching = false;

                showFragment(HomeFragment.class, "key_to_home_fragment");

                setSearchIcon(View.VISIBLE, false);
            }
        }
        else if (footerId == R.id.footer_collection)
        {
            if (selectedFooter != R.id.footer_collection || CollectionFragment.isSearching)
            {
                showFragment(CollectionFragment.class, "key_to_collection_fragment");

                setSearchIcon(View.VISIBLE, true);
            }
        }
        else if (footerId == R.id.footer_profile)
        {
            if (selectedFooter != footerId)
            {
                showFragment(UserFragment.class, "key_to_user_fragment");

                setSearchIcon(View.INVISIBLE, false);
            }
        }
        else if (footerId == R.id.footer_moreapp)
        {
            if (selectedFooter != footerId)
            {
                showFragment(MoreAppFragment.class, "key_to_moreapp_fragment");

                setSearchIcon(View.INVISIBLE, false);
            }
        }

        // These run for any id, known or not, so the menu mode and footer state are reset even
        // when no fragment changes.
        setMenuMode(true);

        updateFooter(footerId);

        // Stored after updateFooter, so the comparisons above see the previous tab.
        selectedFooter = footerId;
    }

    protected void onMenuItemSelected(int menuId)
    {
        if (menuId == R.id.menu_rate)
        {
            // Stores dontshowagain as true before opening this package's store page.
            AppPrefs.getInstance().setBoolean("dontshowagain", true);

            Analytics.getInstance().logEvent("Give5Stars", 1);

            AppLinkHelper.openStorePage(this, getPackageName());
        }
        else if (menuId == R.id.menu_request)
        {
            Analytics.getInstance().logEvent("RequestNewRingtone", 1);

            openRequestActivity();
        }
        else if (menuId == R.id.menu_reset)
        {
            // Arms PermissionResultReceiver so that a permission dialog reply following the reset
            // confirm is handled.
            waitingForPermission = true;

            Analytics.getInstance().logEvent("ResetRingtone", 1);

            Intent requestIntent = new Intent(this, DialogConfirmResetRingtone.class);

            startActivity(requestIntent);
        }
        else if (menuId == R.id.menu_policy)
        {
            Analytics.getInstance().logEvent("Policy", 1);

            Intent policyIntent = new Intent(this, PolicyActivity.class);

            // Policy and FAQ both open PolicyActivity; the key_policy extra picks which content it
            // shows.
            policyIntent.putExtra("key_policy", "key_policy");

            startActivity(policyIntent);
        }
        else if (menuId == R.id.menu_faq)
        {
            Analytics.getInstance().logEvent("FAQ", 1);

            Intent faqIntent = new Intent(this, PolicyActivity.class);

            faqIntent.putExtra("key_policy", "key_faq");

            startActivity(faqIntent);
        }

        // Every menu choice, known or not, closes the drawer.
        closeDrawer();
    }

    /**
     * Returns true only when an open drawer was closed, so callers can treat the event as
     * consumed.
     */
    protected boolean closeDrawer()
    {
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Stops preview playback before the back stack pops.
        RingtonePlayer.getInstance().resetPlayer();

        super.onBackPressed();
    }

    /**
     * Falls back to the static instance if getApplication returns null.
     */
    protected MainApplication getAppInstance()
    {
        MainApplication app = (MainApplication) getApplication();

        if (app == null)
        {
            app = MainApplication.getInstance();
        }

        return app;
    }
}
