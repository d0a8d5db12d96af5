/*
 * Shows one ringtone, passed in as a JSON extra, and lets the user preview it, save it to the
 * media store, and set it as the default ringtone, notification sound or alarm, or as one
 * contact's ringtone. A setting request moves through a chain of dialog activities that reply by
 * broadcast: the question dialog, then the confirm dialog, then permission checks, then
 * startSetting. The last step saves the file, on a background task for online ringtones, and
 * applyRingtone writes it to the system. The static pendingSetting carries the chosen FileType
 * across these dialogs and permission round trips, and the flags waitingQuestion,
 * waitingPermission and contactPicking decide whether onResume picks the request up again. After a
 * successful set, a fake call, alarm or SMS screen plays the new sound, and a ViewFlipper can swap
 * in a native ad while the preview runs.
 */
package com.welmevan.halloween.collections;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.halloween.collections.ads.InterstitialManager;
import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.dialogs.DialogConfirmSetting;
import com.welmevan.halloween.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.halloween.collections.dialogs.DialogDownloadRingSuccess;
import com.welmevan.halloween.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.halloween.collections.dialogs.DialogRingtoneQuestion;
import com.welmevan.halloween.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.monitor.Monitor;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.types.FileType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own click listener for the settings panel, the share button and every fake call,
 * alarm and SMS view, and sends them all through onClick.
 */
public class DetailActivity extends BaseAdActivity implements View.OnClickListener {
    private static final String ACTION_UNLOCK_ITEM = "UnlockItem";
    private static final String ACTION_CLOSE_DETAIL_ACTIVITY = "CloseDetailActivity";
    private static final int PERMISSION_REQUEST_SETTING = 111;
    private static final int PERMISSION_REQUEST_CONTACT = 102;
    private static final int REQUEST_PICK_CONTACT = 103;
    /**
     * Static, so the chosen type outlives a single instance. Every step of the dialog and
     * permission chain reads it, and startSetting clears it once the work is dispatched.
     */
    static FileType pendingSetting;
    /**
     * The type that was last applied. updateFakeView uses it to choose which fake screen to show.
     */
    private static FileType lastSetting;
    /**
     * Ids already reported to the count endpoint in this process. addIfAbsent makes sure each
     * ringtone id is counted only once, even across new activity instances.
     */
    private static CopyOnWriteArrayList<Integer> pendingIds = new CopyOnWriteArrayList<>();
    /**
     * The contact chosen in the picker. It is static, and pickContact clears it before each pick
     * so an earlier contact is never reused by mistake.
     */
    private static Uri contactUri = null;
    ImageView playingStatusIcon;
    ProgressBar playingProgress;
    Ringtone ringtone;
    RingtonePlayer player;
    UnifiedNativeAd nativeAd;
    FrameLayout adPlaceDetail;
    /**
     * Set after a system or contact ringtone is written. finish then sends the AskSatisfyRingtone
     * broadcast.
     */
    boolean ringtoneSet;
    boolean adShown;
    View layoutSettingDefault;
    private ViewFlipper viewFlipper;
    private FakeCallTimer fakeCallTimer;
    private DialogCloseReceiver closeReceiver;
    private DialogResultReceiver unlockReceiver;
    private ConfirmSettingReceiver confirmReceiver;
    private SetRingtoneTask setRingtoneTask;
    private StubTask stubTask;
    private android.media.Ringtone mediaRingtone;
    private boolean waitingQuestion;
    private boolean downloadApproved;
    /**
     * Media store row of the last saved file. playRingtone builds its system Ringtone from this
     * value.
     */
    private Uri ringtoneUri = null;
    /**
     * Becomes true once the interstitial path starts. It blocks a second showAd call, and
     * DialogCloseReceiver finishes the activity only while it is true.
     */
    private boolean closing = false;
    private boolean downloadOk = true;
    private boolean settingExpanded = false;
    /**
     * True while a permission or settings screen may be in front. When it is true, onResume
     * retries the pending setting.
     */
    private boolean waitingPermission = false;
    /**
     * True between launching the contact picker and the next permission grant. This stops onResume
     * and the permission callback from opening a second picker.
     */
    private boolean contactPicking = false;
    private TextView statusText;
    private View settingDetailView;
    private View layoutSettingDetail;
    private View containerShowFake, containerFakeCall, containerFakeAlarm, containerFakeSms;
    /**
     * Maps each setting view id to its FileType. setupTypefaces walks it to tag and wire those
     * views.
     */
    private final SparseArray<FileType> typeByViewId = new SettingIconMap(this);
    boolean canShowAd = true;
    /**
     * Default threshold for checkAdCount. initContent replaces it with the stored ad_count
     * preference.
     */
    private int adCount = 7;
    View.OnClickListener playClickListener = new RingtoneClickListener(this);
    private View.OnClickListener settingClickListener = new SetRingtoneClickListener(this);
    private RingtonePlayer.PlaybackListener playerListener = new RingtonePlayerCallback(this);

    /**
     * Flips to the ad only while it is still allowed, an ad has loaded, and the preview lasts at
     * least 40,000 ms. A 35 s clip never shows it.
     */
    private boolean shouldShowNativeAd() {
        return canShowAd && nativeAd != null && player.getDuration() >= 40 * 1000;
    }

    /**
     * Goes back to the first flipper child and cancels the timer, so later ticks cannot flip to
     * the ad again.
     */
    private void showPreviousAndStopTimer() {
        viewFlipper.showPrevious();
        if (fakeCallTimer != null)
            fakeCallTimer.cancel();
    }

    private void hideFakeContainers() {
        containerShowFake.setVisibility(View.GONE);
        containerFakeCall.setVisibility(View.GONE);
        containerFakeAlarm.setVisibility(View.GONE);
        containerFakeSms.setVisibility(View.GONE);
    }

    /**
     * Wires the fake screens and stamps their clock and date labels with the time at setup.
     * Nothing shown here refreshes those labels later.
     */
    private void setupFakeCall() {
        setAnimScale(findViewById(R.id.icon_accept_call));
        setAnimAlarmRotate(findViewById(R.id.icon_fake_alarm));
        containerShowFake = findViewById(R.id.container_show_fake);
        containerFakeCall = findViewById(R.id.container_fake_call);
        containerFakeCall.setOnClickListener(this);
        containerFakeAlarm = findViewById(R.id.container_fake_alarm);
        containerFakeAlarm.setOnClickListener(this);
        containerFakeSms = findViewById(R.id.container_fake_sms);
        containerFakeSms.setOnClickListener(this);

        findViewById(R.id.icon_decline_call).setOnClickListener(this);
        findViewById(R.id.icon_accept_call).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_time_alarm)).setText(RingtoneCacheUtils.hourMinuteFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_time_sms)).setText(RingtoneCacheUtils.hourMinuteFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_time_day_sms)).setText(RingtoneCacheUtils.dayDateFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_msg_fake_sms_time_day)).setText(RingtoneCacheUtils.dayDateFormat.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_msg_fake_sms_time)).setText(RingtoneCacheUtils.hourMinuteFormat.format(Calendar.getInstance().getTime()));
    }

    /**
     * Requests one native ad with video starting muted. The AdLoader gets its request from
     * InterstitialManager and delivers the ad to NativeAdLoadedListener.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admod_ad_native_id));
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new NativeAdListener(this))
                .build();
        RingtoneCacheUtils.logMessages("load detail native ad !!!!!!");
        adLoader.loadAd(InterstitialManager.getInstance().buildAdRequest());
    }

    /**
     * The chosen contact comes back in onActivityResult under REQUEST_PICK_CONTACT.
     */
    private void pickContact() {
        contactPicking = true;
        contactUri = null;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickIntent, REQUEST_PICK_CONTACT);
    }

    /**
     * One animation instance is started on all four setting rows, so they hide together.
     */
    private void hideSettingLayouts() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_hide);
        animation.setAnimationListener(new HideSettingsAnimationListener(this));
        findViewById(R.id.layout_setting_call).startAnimation(animation);
        findViewById(R.id.layout_setting_notify).startAnimation(animation);
        findViewById(R.id.layout_setting_alarm).startAnimation(animation);
        findViewById(R.id.layout_setting_contact).startAnimation(animation);
    }

    /**
     * The same single-instance approach as hideSettingLayouts, using the fall-down animation.
     */
    private void showSettingLayouts() {
        Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.item_animation_fall_down);
        showAnimation.setAnimationListener(new ShowSettingsAnimationListener(this));
        findViewById(R.id.layout_setting_call).startAnimation(showAnimation);
        findViewById(R.id.layout_setting_notify).startAnimation(showAnimation);
        findViewById(R.id.layout_setting_alarm).startAnimation(showAnimation);
        findViewById(R.id.layout_setting_contact).startAnimation(showAnimation);
    }

    /**
     * A ringtone that is not online already has a local file, so its download button is removed.
     */
    private void hideDownloadIfOffline() {
        if (!ringtone.isOnline()) {
            findViewById(R.id.layout_download_detail).setVisibility(View.GONE);
        }
    }

    /**
     * Uses a strict comparison. With adCount 7, a counter of 8 sets adShown and saves the counter,
     * but a counter of 7 does not.
     */
    private void checkAdCount() {
        if (RingtoneCacheUtils.getRingtoneCounter() > adCount) {
            adShown = true;
            RingtoneCacheUtils.saveRingtoneCounter();
        }
    }

    /**
     * All containers are hidden first so only one shows. ALARM picks the alarm view, NOTIFICATION
     * picks the SMS view, and every other type, including contact ringtones, picks the call view.
     */
    private void updateFakeView() {
        containerShowFake.setVisibility(View.VISIBLE);
        containerFakeCall.setVisibility(View.GONE);
        containerFakeAlarm.setVisibility(View.GONE);
        containerFakeSms.setVisibility(View.GONE);

        View selectedView = lastSetting == FileType.ALARM ? containerFakeAlarm :
                lastSetting == FileType.NOTIFICATION ? containerFakeSms : containerFakeCall;
        selectedView.setVisibility(View.VISIBLE);
    }

    /**
     * The closing flag makes this run once per activity. Later back presses and fake-view taps
     * will not request the interstitial again.
     */
    private void showAd() {
        if (!closing) {
            closing = true;
            InterstitialManager.getInstance().tryShowInterstitial();
        }
    }

    /**
     * Turning canShowAd off makes shouldShowNativeAd false from then on, so the ad is flipped in
     * at most once.
     */
    private void showNextFlip() {
        viewFlipper.showNext();
        canShowAd = false;
    }

    /**
     * Tells listeners to show the downloaded list, then closes. DialogCloseReceiver calls it only
     * when the user approved the download dialog.
     */
    private void notifyDownloadedAndFinish() {
        Intent intent = new Intent("ShowDownloaded");
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    /**
     * Inserts a media store row for the cached file of this ringtone and setting type, and returns
     * the new row's Uri. Each FileType's media column is set to true only when it matches the
     * chosen type, so ALARM marks the alarm column and clears the others. Any earlier row for the
     * same path is deleted first, so saving again does not add a duplicate. The method returns
     * null for a null type, when no cache file exists (and shows permission_denied), or on any
     * exception. SetRingtoneTask calls it off the main thread, and showMessage posts its toast
     * through runOnUiThread.
     */
    private Uri saveRingtoneFile(Ringtone ringtone, FileType settingType) {
        if (settingType == null) return null;
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            for (FileType type : FileType.values()) {
                values.put(type.mediaColumn(), type.mediaColumn().equals(settingType.mediaColumn()));
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            File file = RingtoneCacheUtils.getRingtoneCacheFile(this, ringtone, settingType);
            if (file != null) {
                // Only downloads record the file path on the ringtone. The downloaded list needs
                // that path later.
                if (settingType == FileType.DOWNLOAD)
                    ringtone.setFile(file.getPath());
                values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // remove any earlier media entry for the same file before inserting it again
                this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                return uri == null ? null : getContentResolver().insert(uri, values);
            } else {
                showMessage(R.string.permission_denied);
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "DetailActivity", "Exception");
        }
        return null;
    }

    /**
     * 1.0 is the collapsed weight and 2.0 the expanded weight of the settings row. onClick
     * switches between them.
     */
    private void setSettingWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutSettingDetail.getLayoutParams();
        params.weight = weight;
        layoutSettingDetail.setLayoutParams(params);
    }

    /**
     * Applies a saved ringtone. The request passes if a media Uri exists, or if it is a DOWNLOAD
     * of a ringtone that is not online, because its file is already local. For downloads it only
     * shows messages: the success dialog appears when the task path asks for it and the repeat-ask
     * preference is on. For other types it writes the system default for that type, or the picked
     * contact's custom ringtone, then records the set and opens the success dialog. A
     * SecurityException shows the permission toast. Every passing request, even one whose write
     * failed, logs the event, increments the counter and unlocks the ringtone.
     */
    private void applyRingtone(Uri uri, FileType settingType, Ringtone ringtone, boolean openSetting) {
        boolean pass = uri != null || (settingType == FileType.DOWNLOAD && !ringtone.isOnline());
        if (pass) {
            if (settingType == FileType.DOWNLOAD) {
                if (AppPrefs.getInstance().getRepeatAskViewDownloaded()) {
                    if (openSetting) {
                        startActivity(new Intent(this, DialogDownloadRingSuccess.class));
                    } else {
                        showMessage(R.string.ringtone_already_downloaded);
                    }
                } else {
                    if (openSetting) {
                        showMessage(settingType.downloadedMessageRes());
                    } else {
                        showMessage(R.string.ringtone_already_downloaded);
                    }
                }
            } else {
                try {
                    if (settingType != FileType.CONTACT_RINGTONE) {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), settingType.ringtoneManagerType(), uri);
                    } else if (contactUri != null) {
                        ContentValues values = new ContentValues(1);
                        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
                        getContentResolver().update(contactUri, values, null, null);
                    }
                    ringtoneSet = true;
                    lastSetting = settingType;
                    ringtoneUri = uri;
                    Intent intent = new Intent(this, DialogSettingRingtoneSuccess.class);
                    intent.putExtra("confirm_setting_success", settingType.successDialogMessage());
                    startActivity(intent);
                } catch (Exception e) {
                    RingtoneCacheUtils.logError(e, "DetailActivity", "Exception");
                    if (e instanceof SecurityException) {
                        showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                    } else {
                        showMessage(settingType.errorMessageRes());
                    }
                }
            }
            Analytics.getInstance().logEvent("SetRingtone", "", "", 1);
            RingtoneCacheUtils.incrementRingtoneCounter();
            RingtoneCacheUtils.unlockRingtone(getApplicationContext(), ringtone);
        } else {
            showMessage(settingType.errorMessageRes());
        }
    }

    /**
     * SparseArray is walked by index so that both the view id and the FileType are available
     * together.
     */
    private void setupTypefaces(RelativeLayout layoutContent) {
        Typeface typeface = RingtoneCacheUtils.getRegularTypeface(getApplicationContext());
        for (int i = 0; i < typeByViewId.size(); i++) {
            bindSettingView(layoutContent, typeByViewId.keyAt(i), typeByViewId.valueAt(i), typeface);
        }
    }

    /**
     * The FileType tag tells the shared settingClickListener which setting was tapped.
     */
    private void bindSettingView(RelativeLayout parent, int viewId, FileType type, Typeface typeface) {
        View view = parent.findViewById(viewId);
        view.setTag(type);
        view.setOnClickListener(settingClickListener);
        if (view instanceof TextView) ((TextView) view).setTypeface(typeface);
    }

    /**
     * Each asset view is registered on the ad view before setNativeAd. Every optional asset that
     * the ad lacks (call to action, icon, star rating, advertiser) is hidden rather than left
     * empty. Ads with video get a media view at least 120 px tall, and others get 100 px.
     */
    void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            mediaView.setMinimumHeight(120);
            vc.setVideoLifecycleCallbacks(new VideoLifecycleListener(this));
        } else {
            mediaView.setMinimumHeight(100);
        }
    }

    /**
     * Reuses one timer instance, and start runs the 50 s countdown again from the beginning.
     */
    final void startFakeCallTimer() {
        if (this.fakeCallTimer == null)
            this.fakeCallTimer = new FakeCallTimer();
        this.fakeCallTimer.start();
    }

    /**
     * Posts to the UI thread so toasts can be requested from the save task's background thread.
     */
    private void showToast(final int message, final int duration) {
        runOnUiThread(new ToastRunnable(this, message, duration));
    }

    /**
     * Starts the save for settingType and clears pendingSetting. waitingPermission is cleared
     * first so onResume does not start the same request again. For online ringtones a status line
     * and progress show until the task finishes. The text comes from the type's progress resource,
     * and if that lookup throws, the generic downloading string is formatted with the type's
     * display name instead.
     */
    void startSetting(FileType settingType) {
        waitingPermission = false;
        if (settingType == null) {
            pendingSetting = null;
            return;
        }
        if (ringtone.isOnline()) {
            String statusMessage = getString(R.string.downloading);
            try {
                if (settingType != FileType.DOWNLOAD) {
                    statusMessage = getString(settingType.progressMessageRes());
                }
            } catch (Exception e) {
                statusMessage = String.format(statusMessage, settingType.displayName());
            }
            statusText.setText(statusMessage);
            statusText.setVisibility(View.VISIBLE);
            showProgress();
        }
        setRingtoneAsync(ringtone, settingType);
        pendingSetting = null;
    }

    /**
     * Offline ringtones are saved and applied right away on the calling thread, passing
     * openSetting false. Online ringtones, and offline ones whose direct save threw, go to
     * SetRingtoneTask on the thread pool. downloadOk and ringtoneUri are reset first so that a
     * result from an earlier run is not read as this one.
     */
    private void setRingtoneAsync(Ringtone ringtone, FileType settingType) {
        try {
            if (!ringtone.isOnline()) {
                Uri uri = saveRingtoneFile(ringtone, settingType);
                applyRingtone(uri, settingType, ringtone, false);
                return;
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "setRingtone");
        }
        downloadOk = true;
        ringtoneUri = null;
        setRingtoneTask = new SetRingtoneTask(this);
        setRingtoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtoneRequest(ringtone, settingType));
    }

    final void showMessage(int resourceId) {
        showToast(resourceId, Toast.LENGTH_SHORT);
    }

    /**
     * The icon follows the shared player's state, showing the big playing icon while audio plays.
     */
    final void updatePlayState() {
        playingStatusIcon.setImageResource(player.isPlaying() ? R.drawable.icon_playing_big : R.drawable.icon_ringtone);
    }

    /**
     * Puts the progress bar and icon back to their idle state.
     */
    final void resetPlayState() {
        playingProgress.setProgress(0);
        playingStatusIcon.setImageResource(R.drawable.icon_ringtone);
    }

    /**
     * While waitingQuestion is true, onResume leaves the pending setting alone, so returning from
     * the question dialog does not start the setting early.
     */
    final void showRingtoneQuestion() {
        waitingQuestion = true;
        Intent dialogIntent = new Intent(this, DialogRingtoneQuestion.class);
        startActivity(dialogIntent);
    }

    /**
     * Any type other than DOWNLOAD asks for confirmation first. The reply arrives through
     * ConfirmSettingReceiver, which calls onPermissionGranted. A download starts at once.
     */
    private void onSettingChosen(FileType setting) {
        if (setting != FileType.DOWNLOAD) {
            startActivity(new Intent(getApplicationContext(), DialogConfirmSetting.class));
        } else {
            startSetting(setting);
        }
    }

    /**
     * Sets waitingPermission so onResume can continue after the user returns from a system
     * permission screen. Contact ringtones reset contactPicking and open the picker once contact
     * permission checks out. Other types start at once when requestWriteSettingsIfNeeded reports
     * that no request was launched. Otherwise they wait for onResume.
     */
    void onPermissionGranted(FileType setting) {
        waitingPermission = true;
        waitingQuestion = false;
        if (pendingSetting == FileType.CONTACT_RINGTONE) {
            contactPicking = false;
            if (checkContactPermission(true)) {
                pickContact();
            }
        } else if (!requestWriteSettingsIfNeeded()) {
            startSetting(setting);
        }
    }

    /**
     * Builds the system Ringtone from the last saved Uri the first time it is needed. With
     * forceStop false the call toggles playback: a stopped sound starts and a playing sound stops.
     * With forceStop true it always stops. When a system Ringtone exists, the preview player is
     * always stopped so the two never play together. With no saved Uri, nothing happens.
     */
    private void playRingtone(boolean forceStop) {
        if (this.ringtoneUri != null && this.mediaRingtone == null) {
            this.mediaRingtone = RingtoneManager.getRingtone(this, this.ringtoneUri);
        }

        if (this.mediaRingtone != null) {
            if (!forceStop && !this.mediaRingtone.isPlaying()) {
                this.mediaRingtone.play();
            } else {
                this.mediaRingtone.stop();
            }
            RingtonePlayer.getInstance().stopPlayback();
        }
    }

    /**
     * Handles only a successful contact pick. Permission is checked again because the user may
     * have revoked it while the picker was open. A null data Intent throws inside the try and is
     * only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK) {
            if (!checkContactPermission(false)) {
                showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                return;
            }
            try {
                contactUri = data.getData();
                if (contactUri != null && pendingSetting != null) {
                    setRingtoneAsync(ringtone, pendingSetting);
                    pendingSetting = null;
                }
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e, "Set Ringtone for Contact error");
            }

        }
    }

    /**
     * The first back press with network and interstitial support starts the ad path instead of
     * leaving. After that, closing is true, so a later press falls through to the normal back
     * handling.
     */
    @Override
    public void onBackPressed() {
        playRingtone(true);

        if (!closing && NetworkUtils.isNetworkAvailable(this) && AppPrefs.getInstance().isSupportInter()) {
            showAd();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The settings toggle animates the panel and changes its weight and icons. Any tap on a fake
     * screen stops the set ringtone, starts the close path and hides the fake views.
     */
    @Override
    public void onClick(View v) {
        Animation hideAnimation;
        Animation showAnimation;
        switch (v.getId()) {
            case R.id.layout_setting_detail:
                if (settingExpanded) {
                    settingExpanded = false;
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_hide_setting_default);
                    layoutSettingDetail.setAnimation(hideAnimation);
                    hideSettingLayouts();
                    setSettingWeight(1.0f);
                } else {
                    settingExpanded = true;
                    layoutSettingDefault.setVisibility(View.VISIBLE);
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_show_setting_default);
                    layoutSettingDefault.setAnimation(showAnimation);
                    layoutSettingDetail.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_show_setting_default));
                    showSettingLayouts();
                    setSettingWeight(2.0f);
                    setDetailTextVisibility(View.GONE);
                }
                updateSettingIcons(settingExpanded);
                break;
            case R.id.layout_share_detail:
                showMessage(R.string.feature_not_support);
                break;
            case R.id.icon_accept_call:
            case R.id.icon_decline_call:
            case R.id.container_fake_call:
            case R.id.container_fake_alarm:
            case R.id.container_fake_sms:
                playRingtone(true);
                showAd();
                hideFakeContainers();
                break;
        }
    }

    /**
     * Both unparsable text and null end in the catch. "abc" and null each give 0, which
     * recordSetting then skips.
     */
    private static Integer parseIntOrZero(String s) {
        try {
            return Integer.valueOf(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reports a setting once per ringtone id per process. If the ringtone is later set as an alarm
     * after being set as a ringtone, that second action is not counted. Ids that parse to 0 or
     * below are never reported.
     */
    private void recordSetting(String ringtoneId, FileType setting) {
        Integer ringtoneIdInt = parseIntOrZero(ringtoneId);
        if (ringtoneIdInt > 0 && pendingIds.addIfAbsent(ringtoneIdInt)) {
            Monitor.getInstance().trackDownload(ringtone, setting.trackingKey());
            RingtoneCountTask counter = new RingtoneCountTask();
            counter.execute(ringtoneId, setting.trackingKey());
        }
    }

    /**
     * A broadcast without the isApproved extra counts as approved here. The other receivers treat
     * a missing extra as declined.
     */
    private class ConfirmSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved && pendingSetting != null) {
                onPermissionGranted(pendingSetting);
            }
        }
    }

    /**
     * Replies from the question dialog and the download success dialog. A correct, approved answer
     * moves the pending setting on to onSettingChosen. A declined question clears
     * waitingPermission so onResume stays idle. An approved download dialog sets downloadApproved,
     * which makes the close path broadcast ShowDownloaded before finishing.
     */
    private class DialogResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            boolean isApproved = intent.getBooleanExtra("isApproved", false);

            if (DialogRingtoneQuestion.class.getSimpleName().equals(sendFrom)) {
                boolean correctAnswer = intent.getBooleanExtra("isCorrect", false);
                if (isApproved) {
                    if (correctAnswer && pendingSetting != null) {
                        onSettingChosen(pendingSetting);
                    } else {
                        showMessage(R.string.answer_incorrect);
                    }
                } else {
                    waitingPermission = false;
                }
            } else if (DialogDownloadRingSuccess.class.getSimpleName().equals(sendFrom)) {
                boolean dontShowAgain = intent.getBooleanExtra("dontShowAgain", false);
                if (dontShowAgain) {
                    AppPrefs.getInstance().disableRepeatAsk();
                }
                if (isApproved) {
                    downloadApproved = true;
                }
                showAd();
            }
        }
    }

    /**
     * A close broadcast from MainApplication finishes the activity only after showAd has set
     * closing. The permission dialogs either continue the request or show the rejection toast. An
     * approved success dialog shows the fake screen and plays the set ringtone, and a dismissed
     * one starts the close path.
     */
    private class DialogCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            if (MainApplication.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                if (closing) {
                    if (downloadApproved) {
                        notifyDownloadedAndFinish();
                    }
                    finish();
                }
            } else if (DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved) {
                    requestStorageCheck();
                } else {
                    showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                }
            } else if (DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved && pendingSetting == FileType.CONTACT_RINGTONE) {
                    checkPermissionsForRequest(PERMISSION_REQUEST_CONTACT);
                } else {
                    showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                }
            } else if (DialogSettingRingtoneSuccess.class.getSimpleName().equals(sendFrom)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (isApproved) {
                    updateFakeView();
                    playRingtone(false);
                } else {
                    showAd();
                }
            }
        }
    }

    /**
     * Counts down for 50 s and ticks every 2 s while the fake screen runs.
     */
    private class FakeCallTimer extends CountDownTimer {
        private FakeCallTimer() {
            super(50 * 1000L, 2000L);
        }

        /**
         * Elapsed time is 50,000 minus the time left. At 44,000 left, 6,000 ms have passed, which
         * is past the 5 s delay, so the ad is flipped in if allowed. For clips longer than 20 s,
         * the flipper goes back once 6 s or less remain. A 30,000 ms clip at position 25,000 has
         * 5,000 left, so it goes back and the timer stops.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            RingtonePlayer player = RingtonePlayer.getInstance();
            long elapsedMs = (50 * 1000L) - millisUntilFinished;
            if (elapsedMs > (5 * 1000L) && shouldShowNativeAd()) {
                showNextFlip();
            }
            int duration = player.getDuration();
            int remainTime = duration - player.getCurrentPosition();

            if (duration > 20 * 1000 && remainTime <= 6000) {
                showPreviousAndStopTimer();
                this.cancel();
            }
        }

        /**
         * Returns to the first flipper child when the full 50 s passes without an earlier stop.
         */
        @Override
        public void onFinish() {
            showPreviousAndStopTimer();
        }
    }

    /**
     * Holds the activity only weakly, so a closed activity can be collected while the save is
     * still running. doInBackground writes ringtoneUri and downloadOk on the worker thread, and
     * onPostExecute reads them on the main thread. The setting is kept in a field so it reaches
     * onPostExecute.
     */
    private static class SetRingtoneTask extends AsyncTask<RingtoneRequest, Integer, Ringtone> {
        private WeakReference<DetailActivity> activityRef;
        private FileType setting;

        private SetRingtoneTask(DetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Ringtone doInBackground(RingtoneRequest... params) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) return null;
            RingtoneRequest request = params[0];
            Ringtone ringtone = request.ringtone;
            setting = request.setting;
            activity.ringtoneUri = activity.saveRingtoneFile(ringtone, request.setting);
            activity.downloadOk = activity.ringtoneUri != null;
            return ringtone;
        }

        /**
         * Stops quietly if the activity is gone or no ringtone came back. A successful download is
         * added to the cached_data_down set with the next index (three stored entries give index
         * 4). The downloadedRingtones cache is cleared so it is rebuilt, and both adapters'
         * listeners get an UpdateDownload event. The ringtone is then applied under the same pass
         * rule as applyRingtone. recordSetting runs even when the save failed.
         */
        @Override
        public void onPostExecute(Ringtone ringtone) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null || ringtone == null) {
                cancel(true);
                return;
            }
            activity.statusText.setVisibility(View.GONE);
            activity.hideProgress();
            try {
                if (setting == FileType.DOWNLOAD && activity.downloadOk) {
                    AppPrefs prefs = AppPrefs.getInstance();
                    final String PREFS_CACHE_DOWN = "cached_data_down";
                    Set<String> listRaw = prefs.getStringSetOrEmpty(PREFS_CACHE_DOWN);
                    listRaw.add(ringtone.online(false).setIndex(listRaw.size() + 1).toString());
                    prefs.putStringSet(PREFS_CACHE_DOWN, listRaw);
                    RingtoneCacheUtils.downloadedRingtones = null;
                    for (KeyValueListener listener : RingtoneListAdapter.getListeners()) {
                        listener.onValue(new KeyValue<>("UpdateDownload", ringtone));
                    }
                    for (KeyValueListener listener : CollectionFragmentAdapter.getListeners()) {
                        listener.onValue(new KeyValue<>("UpdateDownload", ringtone));
                    }
                }
                if (activity.ringtoneUri != null || (setting == FileType.DOWNLOAD && !ringtone.isOnline())) {
                    activity.applyRingtone(activity.ringtoneUri, setting, ringtone, true);
                }
                activity.recordSetting(ringtone.getId(), setting);
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e);
            }
        }
    }

    final void setSettingTextVisibility(int visibilityValue) {
        findViewById(R.id.text_setting_call).setVisibility(visibilityValue);
        findViewById(R.id.text_setting_notify).setVisibility(visibilityValue);
        findViewById(R.id.text_setting_alarm).setVisibility(visibilityValue);
        findViewById(R.id.text_setting_contact).setVisibility(visibilityValue);
    }

    /**
     * True means the panel is expanded. The download and share buttons then take their unselected
     * backgrounds and the action icon switches to its selected image.
     */
    private void updateSettingIcons(boolean hideIcons) {
        if (hideIcons) {
            findViewById(R.id.download_detail).setBackgroundResource(R.drawable.bg_icon_detail_setting_unselect);
            findViewById(R.id.share_detail).setBackgroundResource(R.drawable.bg_icon_detail_setting_unselect);
            settingDetailView.setBackgroundResource(R.drawable.bg_icon_detail_setting_default_unselect);

            ((ImageView) findViewById(R.id.icon_setting_action)).setImageResource(R.drawable.img_setting_select);
            ((ImageView) findViewById(R.id.icon_setting_download)).setImageResource(R.drawable.icon_detail_download);
            ((ImageView) findViewById(R.id.icon_setting_share)).setImageResource(R.drawable.icon_detail_share);

        } else {
            findViewById(R.id.download_detail).setBackgroundResource(R.drawable.bg_icon_detail_setting);
            findViewById(R.id.share_detail).setBackgroundResource(R.drawable.bg_icon_detail_setting);
            settingDetailView.setBackgroundResource(R.drawable.bg_icon_detail_setting_default);

            ((ImageView) findViewById(R.id.icon_setting_action)).setImageResource(R.drawable.img_setting_call);
            ((ImageView) findViewById(R.id.icon_setting_download)).setImageResource(R.drawable.icon_detail_download_active);
            ((ImageView) findViewById(R.id.icon_setting_share)).setImageResource(R.drawable.icon_detail_share_active);
        }

    }

    /**
     * onClick hides these three labels when the settings panel expands.
     */
    final void setDetailTextVisibility(int visibilityValue) {
        findViewById(R.id.text_download_detail).setVisibility(visibilityValue);
        findViewById(R.id.text_setting_action).setVisibility(visibilityValue);
        findViewById(R.id.text_share_detail).setVisibility(visibilityValue);
    }

    private static class StubTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Requests the count endpoint for one ringtone id, using "down" when no type is given. The
     * response is not used.
     */
    private static class RingtoneCountTask extends AsyncTask<String, Void, Void> {
        private RingtoneCountTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String type = "down";
            if (params.length > 1) {
                type = params[1];
            }
            DataRepository.fetchRaw(ApiConfig.getInstance().getApi().ringtoneCountUrl(params[0], type), false);
            return null;
        }
    }

    /**
     * Bundles the ringtone and setting type into the single parameter that SetRingtoneTask
     * receives.
     */
    private class RingtoneRequest {
        private Ringtone ringtone;
        private FileType setting;

        private RingtoneRequest(Ringtone ringtone, FileType setting) {
            this.ringtone = ringtone;
            this.setting = setting;
        }
    }

    /**
     * Parses the ringtone from the KeyRingtone extra with Gson, binds the views and listeners,
     * starts loading the native ad and registers the confirm receiver. Any failure in that block
     * is only logged, leaving the screen partly bound. The close and unlock receivers are
     * registered outside the try, so they always exist for onDestroy to unregister. When the
     * isPlay extra is true, a ClickDelayTimer of 1500 ms with 500 ms ticks is started.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail);
        player = RingtonePlayer.getInstance();
        keepScreenOn();
        getSupportActionBar().hide();
        try {
            final String KEY = "KeyRingtone";
            String ringStr = getIntent().getExtras().getString(KEY);
            ringtone = new com.google.gson.Gson().fromJson(ringStr, Ringtone.class);

            playingStatusIcon = (ImageView) findViewById(R.id.icon_playing_status);
            playingStatusIcon.setOnClickListener(this.playClickListener);

            View btnBack = findViewById(R.id.back_detail);
            btnBack.setOnClickListener(new BackClickListener(this));
            progressBar = findViewById(R.id.progress_bar_waiting);
            hideProgress();
            statusText = (TextView) findViewById(R.id.text_set_online);
            statusText.setVisibility(View.GONE);

            TextView ringtoneName = findViewById(R.id.name_ringtone);
            ringtoneName.setText(ringtone.getName());

            playingProgress = findViewById(R.id.progress_bar_playing);
            layoutSettingDetail = findViewById(R.id.layout_setting_detail);
            layoutSettingDetail.setOnClickListener(this);
            settingDetailView = findViewById(R.id.setting_detail);
            layoutSettingDefault = findViewById(R.id.layout_setting_default);

            loadNativeAd();

            adPlaceDetail = findViewById(R.id.ad_place_detail);
            viewFlipper = findViewById(R.id.viewFlipper);
            viewFlipper.setAutoStart(false);
            Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            viewFlipper.setInAnimation(inAnimation);
            viewFlipper.setOutAnimation(outAnimation);

            View shareDetail = findViewById(R.id.layout_share_detail);
            shareDetail.setOnClickListener(this);
            hideDownloadIfOffline();
            setupTypefaces((RelativeLayout) findViewById(R.id.layout_detail_ringtone));

            adCount = AppPrefs.getInstance().getInt("ad_count", adCount);
            checkAdCount();

            setupFakeCall();
            confirmReceiver = new ConfirmSettingReceiver();
            registerReceiver(confirmReceiver, new IntentFilter("confirmSettingRingtone"));
            player.setPlaybackListener(playerListener);
            // Clears any ringtone listener left on the shared player by an earlier screen, so that
            // only this activity's playback listener remains.
            player.setRingtoneListener(null);
            InterstitialManager.getInstance().init();
            RingtoneCacheUtils.disableTutorial();
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "Error: ");
        }
        if (getIntent().getBooleanExtra("isPlay", false)) {
            new ClickDelayTimer(this, 1500L, 500L).start();
        }
        closeReceiver = new DialogCloseReceiver();
        registerReceiver(closeReceiver, new IntentFilter(DetailActivity.ACTION_CLOSE_DETAIL_ACTIVITY));
        unlockReceiver = new DialogResultReceiver();
        registerReceiver(unlockReceiver, new IntentFilter(ACTION_UNLOCK_ITEM));
    }

    /**
     * Cancelling the task keeps its onPostExecute from touching a finishing activity. The shared
     * player is reset so playback does not continue after this screen closes.
     */
    @Override
    public void finish() {
        if (setRingtoneTask != null) {
            setRingtoneTask.cancel(true);
            setRingtoneTask = null;
        }
        RingtonePlayer.getInstance().resetPlayer();
        if (ringtoneSet) {
            Intent intent = new Intent("common_action_key");
            intent.putExtra("action_name", "AskSatisfyRingtone");
            sendBroadcast(intent);
        }
        super.finish();
    }

    /**
     * Each receiver is unregistered only if it was registered. The confirm receiver can be missing
     * when initContent failed before registering it.
     */
    @Override
    public void onDestroy() {
        if (setRingtoneTask != null) {
            setRingtoneTask.cancel(true);
            setRingtoneTask = null;
        }

        if (stubTask != null) {
            stubTask.cancel(true);
            stubTask = null;
        }
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
            unlockReceiver = null;
        }
        if (confirmReceiver != null) {
            unregisterReceiver(confirmReceiver);
            confirmReceiver = null;
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Pauses the shared preview player when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (player.isActive()) {
            player.pause();
        }
    }

    /**
     * A grant for the settings request starts the pending setting once the system write permission
     * is also present. A grant for the contact request opens the picker unless one is already
     * open. Any other request code is ignored without a toast, and every other failed check shows
     * the rejection toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_SETTING) {
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && pendingSetting != null && Settings.System.canWrite(this)) {
                startSetting(pendingSetting);
                return;
            }
        } else {
            if (requestCode != PERMISSION_REQUEST_CONTACT) {
                return;
            }
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && !contactPicking && pendingSetting != null && Settings.System.canWrite(this)) {
                pickContact();
                return;
            }
        }
        showToast(R.string.permission_reject, Toast.LENGTH_LONG);
    }

    /**
     * On API 23 and later, returning from a permission screen with a pending request, and no
     * question dialog open, retries the request. Contact ringtones open the picker if contact
     * permission holds and no picker is open. Other types start once storage permission holds. The
     * session counter is reset on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.waitingQuestion && this.waitingPermission && pendingSetting != null) {
            if (Settings.System.canWrite(this)) {
                if (pendingSetting == FileType.CONTACT_RINGTONE) {
                    if (!contactPicking) {
                        boolean canWriteContact = checkContactPermission(false);
                        if (canWriteContact) {
                            pickContact();
                        }
                    }
                } else if (hasStoragePermissions(getApplicationContext())) {
                    startSetting(pendingSetting);
                }
            }
        }
        RingtoneCacheUtils.resetSessionCounter();
    }
}
