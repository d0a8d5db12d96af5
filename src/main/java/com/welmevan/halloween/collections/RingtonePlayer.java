/*
 * Plays ringtones through one shared MediaPlayer, driven by a background HandlerThread. play()
 * resets the session in playRingtone and chooses the local file or the remote URL. It then posts a
 * PrepareTask to the worker thread, which starts a 10 s PlayerTimer watchdog, sets the data source
 * and calls prepareAsync. PreparedListener later calls startPlayback. ProgressUpdater reposts
 * itself every 50 ms, while view and listener updates are posted to the main looper. On a prepare
 * failure or a timeout, SwitchTask flips the API origin and prepares again. The tasks read the
 * shared fields (active, started, currentRingtone, sourcePath) through getInstance().
 */
package com.welmevan.halloween.collections;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.monitor.Monitor;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.io.File;
import java.lang.ref.WeakReference;

public class RingtonePlayer {
    MediaPlayer mediaPlayer;
    private Handler mainHandler = null;
    PlaybackListener playbackListener;
    RingtoneListener ringtoneListener;
    ProgressBar progressBar;
    private ImageView iconView;
    private String sourcePath;
    private Runnable delayedStartTask = null;
    private Runnable progressTask;
    private HandlerThread playerThread;
    Ringtone currentRingtone;
    /**
     * -1 means no ringtone id; it is reset for each new ringtone and by resetPlayer.
     */
    private int currentRingtoneId = -1;
    /**
     * Starts at 1 and is set back to 1 for each new ringtone; getProgressPercent divides by it and
     * returns 0 when it is not positive.
     */
    int duration = 1;
    /**
     * On Lollipop and later, isPlaying() reports this flag instead of asking MediaPlayer;
     * playRingtone sets it before preparing, so loading already counts as playing.
     */
    boolean started = false;
    /**
     * Marks that a ringtone session is running; progress and position queries return 0 without it,
     * and PreparedListener starts playback only when it is set.
     */
    boolean active = false;
    private boolean downloading = false;
    private boolean downloaded;
    private String ringtoneSource;
    private static RingtonePlayer instance;
    /**
     * One-shot flag: while it is false, the next play() call does nothing except set it back to
     * true.
     */
    private boolean canPlay = true;
    private PrepareTask prepareTask = null;
    private Handler workerHandler;
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);

    /**
     * The thread is started here because getWorkerHandler needs its looper, which exists only once
     * the thread has started. The music stream is chosen through AudioAttributes on O and later,
     * and through the legacy stream-type call before that.
     */
    private RingtonePlayer() {
        super();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        playerThread = new HandlerThread("RingtonePlayerThread", Process.THREAD_PRIORITY_BACKGROUND);
        playerThread.start();
    }

    /**
     * Creates the player lazily; release() clears the instance, so the next call builds a new
     * MediaPlayer and a new thread.
     */
    public static RingtonePlayer getInstance() {
        if (instance == null) {
            instance = new RingtonePlayer();
        }

        return instance;
    }

    public interface RingtoneListener {
        void onRingtoneChanged(Ringtone ringtone);
    }

    public interface PlaybackListener {
        void onStart(Ringtone ringtone);

        void onLoading(Ringtone ringtone);

        void onStop(Ringtone ringtone);

        void onError(Ringtone ringtone);

        void onPause(Ringtone ringtone);

        void onResume(Ringtone ringtone);
    }

    /**
     * Stops the previous session, resets the flags and keeps the earlier views when null is passed
     * in. It then picks the source and reports the outgoing ringtone's play to Monitor before
     * replacing it.
     */
    private void playRingtone(Ringtone ringtone, ProgressBar progressBar, ImageView iconView) {
        if (isPlaying()) {
            resetPlayer();
        } else {
            stopPlayback();
        }
        markActive();
        duration = 1;
        started = true;
        downloading = false;
        if (progressBar != null) {
            this.progressBar = progressBar;
        }
        if (iconView != null) {
            this.iconView = iconView;
        }
        currentRingtoneId = -1;
        try {
            // A non-numeric id is logged and leaves the ringtone id at -1.
            setCurrentRingtoneId(Integer.parseInt(ringtone.getId()));
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }

        // fall back to the remote url when the local file is missing
        sourcePath = ringtone.getFile();
        // Example: a file path whose file is missing switches sourcePath to the URL and marks the
        // ringtone online. An empty path also uses the URL but leaves the online flag as it was.
        if (!TextUtils.isEmpty(sourcePath)) {
            if (!new File(sourcePath).exists()) {
                sourcePath = ringtone.getUrl();
                // Marked online, so PrepareTask streams sourcePath.
                ringtone.setFile("");
                ringtone.online(true);
            }
        } else {
            sourcePath = ringtone.getUrl();
        }

        if (currentRingtone != null) {
            Monitor.getInstance().trackPlay(currentRingtone);
        }
        currentRingtone = ringtone;
        notifyState(null);
    }

    /**
     * Crashlytics gets a report only when there is an exception, a non-empty url and the isLogPlay
     * pref is set; PlayerTimer passes "" and null, so timeouts are never reported there.
     */
    void handleError(String url, Exception ex) {
        stopPlayback();
        currentRingtone.setLoading(false).setLoadingTime(-1);
        Monitor.getInstance().trackPlayError(currentRingtone);
        notifyState("error");

        if (ex == null || TextUtils.isEmpty(url) || !AppPrefs.getInstance().isLogPlay()) {
            return;
        }

        Exception error = new LoadException("Play error: " + url + "\n", ex);
        Crashlytics.logException(error);
    }

    /**
     * Runs again through ProgressUpdater every 50 ms while isPlaying() holds, so the loop ends
     * once started is cleared. The Runnable is created once and reused, which lets resetPlayer
     * remove it by reference.
     */
    final void scheduleProgress() {
        if (!isPlaying()) {
            return;
        }

        if (progressTask == null) {
            progressTask = new ProgressUpdater(this);
        }

        updateIcon("playing");

        if (playerThread != null) {
            getWorkerHandler().postDelayed(progressTask, 50);
        }
    }

    private static void executeSwitchTask() {
        new SwitchTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void markActive() {
        active = true;
    }

    private void markInactive() {
        active = false;
    }

    private void resetProgress() {
        if (progressBar != null) {
            postToMain(new ResetProgressTask(this, progressBar));
        }
    }

    /**
     * Creates the main-looper handler on first use; synchronized so that concurrent callers share
     * one handler.
     */
    private synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    final void refreshStatus() {
        postToMain(new ShowIndicatorTask(this));
    }

    /**
     * Builds the handler on the player thread's looper on first use; it returns null once
     * release() has cleared the thread.
     */
    private synchronized Handler getWorkerHandler() {
        if (workerHandler == null && playerThread != null) {
            workerHandler = new Handler(playerThread.getLooper());
        }
        return workerHandler;
    }

    final void notifyPlaying() {
        refreshStatus();
        updateIcon("playing");
        notifyState("playing");
    }

    final void notifyState(String state) {
        postToMain(new StatusNotifyTask(this, state, currentRingtone));
    }

    /**
     * When the isPlayHandler pref is set, start is deferred to a DelayedStartTask on the worker
     * thread, replacing any start still pending. Otherwise the player starts right away and the
     * duration is recorded on the ringtone. Either way notifyPlaying follows.
     */
    final synchronized void startPlayback() {
        if (AppPrefs.getInstance().isPlayHandler()) {
            if (delayedStartTask != null) {
                getWorkerHandler().removeCallbacks(delayedStartTask);
            }
            delayedStartTask = new DelayedStartTask(this);
            getWorkerHandler().post(delayedStartTask);
        } else {
            mediaPlayer.start();
            currentRingtone.setLoading(false).setDuration(mediaPlayer.getDuration());
            refreshStatus();
        }
        notifyPlaying();
    }

    public void setCurrentRingtoneId(int ringtoneId) {
        this.currentRingtoneId = ringtoneId;
    }

    /**
     * Watchdog of 10 s, ticking every second. PrepareTask starts it before preparing, and it is
     * cancelled on prepare, on a prepare exception, on offline detection and when the next one starts.
     */
    static class PlayerTimer extends CountDownTimer {
        /**
         * A single static watchdog; startTimer cancels the old one before creating the next, so at
         * most one countdown runs at a time.
         */
        private static PlayerTimer instance;

        public PlayerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public static void cancelTimer() {
            if (instance != null) {
                instance.cancel();
            }
        }

        public static void startTimer() {
            cancelTimer();
            instance = new PlayerTimer(10000, 1000);
            instance.start();
        }

        // loading took too long: report the error and retry on the other origin
        @Override
        public void onFinish() {
            // handleError stops the session and reports the error. setOrigin then reapplies the
            // current activeOrigin, and SwitchTask decides whether to flip it before preparing
            // again.
            RingtonePlayer player = getInstance();
            try {
                player.handleError("", null);
                ApiConfig.getInstance().setOrigin(ApiConfig.activeOrigin);
                if (player.currentRingtone != null) {
                    player.notifyState(null);
                    // handleError cleared the active flag; PreparedListener starts only an active player.
                    player.markActive();
                    triggerSwitch();
                }
            } catch (Exception ex) {
                RingtoneCacheUtils.logError(ex, "onFinish");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks only log the remaining time; all the work happens in onFinish.
            RingtoneCacheUtils.logMessages("PlayerCountDownTimer.onTick() " + millisUntilFinished + " "
                    + Thread.currentThread().getName());
        }
    }

    /**
     * Each run pushes the current percentage to the bar and schedules the next run. The
     * WeakReference makes the run a no-op once the player has been collected.
     */
    private static class ProgressUpdater implements Runnable {
        private WeakReference<RingtonePlayer> playerRef;

        public ProgressUpdater(RingtonePlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void run() {
            RingtonePlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            if (player.progressBar != null) {
                player.progressBar.setProgress(player.getProgressPercent());
            }
            player.scheduleProgress();
        }
    }

    /**
     * Replaces both views unconditionally. The bar is shown at once if a session is already
     * active, so a newly bound screen picks up the running ringtone.
     */
    public void bindViews(ProgressBar progressBar, ImageView view) {
        iconView = view;
        this.progressBar = progressBar;
        if (active && this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setRingtoneListener(RingtoneListener listener) {
        this.ringtoneListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Only a non-null sourcePage replaces ringtoneSource, so a replay that passes the old value
     * keeps the icon style. Any PrepareTask not yet run is removed, so only the latest request
     * prepares.
     */
    public synchronized void play(final Ringtone ringtone, final BaseNavigationActivity context,
                                  final ProgressBar progressBar, final ImageView iconView, String sourcePage) {
        if (!canPlay) {
            canPlay = true;
            return;
        }

        playRingtone(ringtone, progressBar, iconView);

        if (sourcePage != null) {
            ringtoneSource = sourcePage;
        }
        if (prepareTask != null) {
            getWorkerHandler().removeCallbacks(prepareTask);
        }
        prepareTask = new PrepareTask(context);
        getWorkerHandler().post(prepareTask);
    }

    /**
     * The status-bar icon (R.id.icon_playing_status) only toggles between the playing and the
     * default icon. Row icons depend on download state, then on the event and on ringtoneSource.
     * Example: event "stop", source "collection_ringtone", not downloading, ringtone offline gives
     * icon_download_status over bg_img_status_ringtone_collection.
     */
    public void updateIcon(String event) {
        if (iconView == null) {
            return;
        }

        boolean isIconBar = iconView.getId() == R.id.icon_playing_status;
        int iconResId = R.drawable.icon_ringtone;
        int bgResId = 0;
        if (isIconBar) {
            if ("pause".equals(event)) {
                iconResId = R.drawable.icon_ringtone;
            } else if ("playing".equals(event)) {
                iconResId = R.drawable.icon_playing_big;
            }
        } else {
            iconResId = R.drawable.icon_normal;
            if (downloading) {
                if (!downloaded) {
                    iconResId = R.drawable.icon_download_status;
                }
            } else if ("pause".equals(event)) {
                if ("home_ringtone".equals(ringtoneSource)) {
                    iconResId = R.drawable.icon_pause;
                } else if ("collection_ringtone".equals(ringtoneSource)) {
                    iconResId = R.drawable.icon_pause_collection;
                } else {
                    iconResId = R.drawable.icon_pause_profile;
                }
            } else if ("playing".equals(event)) {
                if ("home_ringtone".equals(ringtoneSource)) {
                    iconResId = R.drawable.icon_playing;
                } else if ("collection_ringtone".equals(ringtoneSource)) {
                    iconResId = R.drawable.icon_playing_collection;
                } else {
                    iconResId = R.drawable.icon_playing_profile;
                }
            } else {
                if (currentRingtone != null && !currentRingtone.isOnline()) {
                    iconResId = R.drawable.icon_download_status;
                }
            }

            // The status background is used while downloading or for any event other than
            // "playing" or "pause"; those two get the unselected background.
            if (downloading || (!event.equals("playing") && !event.equals("pause"))) {
                if ("home_ringtone".equals(ringtoneSource)) {
                    bgResId = R.drawable.bg_img_status_ringtone;
                } else if ("collection_ringtone".equals(ringtoneSource)) {
                    bgResId = R.drawable.bg_img_status_ringtone_collection;
                } else {
                    bgResId = R.drawable.bg_img_status_ringtone_profile;
                }
            } else {
                bgResId = R.drawable.bg_img_status_ringtone_left_unsellect;
            }
        }

        postToMain(new ImageUpdateTask(this, iconView, iconResId, bgResId));
    }

    /**
     * Read only by updateIcon, where downloading takes precedence over the event.
     */
    public void setDownloadState(boolean isDownloading, boolean isDownloaded) {
        this.downloading = isDownloading;
        this.downloaded = isDownloaded;
    }

    /**
     * reset comes before release, and the player thread is quit before the handlers are dropped.
     * Clearing instance means later getInstance() calls start over; any exception is only logged.
     */
    public synchronized void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            progressBar = null;
            iconView = null;
            currentRingtone = null;
            progressTask = null;
            if (playerThread != null) {
                playerThread.quit();
            }
            playerThread = null;
            workerHandler = null;
            mainHandler = null;
            instance = null;
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    /**
     * Example: position 15000 ms of duration 60000 ms gives 0.25 × 100 = 25; the float result is
     * truncated. The position is also stored on the ringtone, and any exception yields 0.
     */
    public int getProgressPercent() {
        if (!active) {
            return 0;
        }

        try {
            if (duration <= 0) {
                return 0;
            }
            int position = mediaPlayer.getCurrentPosition();
            currentRingtone.setCurrentPosition(position);
            return (int) (((float) position / (float) duration) * 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        int position = 0;

        if (!active) {
            return 0;
        }

        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return position;
    }

    public int getCurrentRingtoneId() {
        return currentRingtoneId;
    }

    /**
     * Before Lollipop it asks MediaPlayer; from Lollipop on it returns the started flag, which
     * resetPlayer and togglePlayPause clear. An exception counts as not playing.
     */
    public boolean isPlaying() {
        boolean playing = false;

        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                playing = mediaPlayer.isPlaying();
            } else {
                playing = started;
            }
        } catch (Exception ex) {
            playing = false;
        }

        return playing;
    }

    protected boolean isActive() {
        return active;
    }

    /**
     * Returns early only when the player is both inactive and not playing. The pause task is
     * posted only if the worker handler already exists, but state and icon listeners are notified
     * either way.
     */
    public void pause() {
        if (!active && !isPlaying()) {
            return;
        }

        markActive();

        if (workerHandler != null) {
            getWorkerHandler().post(new PausePlaybackTask(this));
        }
        notifyState("pause");
        updateIcon("pause");
    }

    /**
     * started is cleared before ResumePlaybackTask is posted, so isPlaying() reports false until
     * that task runs.
     */
    public void togglePlayPause() {
        markActive();
        if (isPlaying()) {
            pause();
        } else {
            started = false;
            getWorkerHandler().post(new ResumePlaybackTask(this));
        }
    }

    /**
     * Removes the queued progress, delayed-start and prepare runnables so that none of them acts
     * on the next ringtone. The stop task is posted only while isPlaying() holds.
     */
    public void resetPlayer() {
        if (isPlaying()) {
            started = false;
            getWorkerHandler().post(new StopPlaybackTask(this));
        }

        currentRingtoneId = -1;
        if (progressTask != null) {
            getWorkerHandler().removeCallbacks(progressTask);
        }
        if (delayedStartTask != null) {
            getWorkerHandler().removeCallbacks(delayedStartTask);
            delayedStartTask = null;
        }
        if (prepareTask != null) {
            getWorkerHandler().removeCallbacks(prepareTask);
            prepareTask = null;
        }

        stopPlayback();
    }

    /**
     * Progress is reset only on the change from active to inactive, but the icon is always redrawn
     * with "stop".
     */
    public void stopPlayback() {
        if (active) {
            markInactive();
            resetProgress();
        }
        updateIcon("stop");
    }

    /**
     * Runs on the thread pool after a timeout or a failed prepare of an online ringtone. It stops
     * the player and rebuilds the URL for sourcePath. It flips activeOrigin only if that URL
     * contains the active origin, then prepares again on the worker thread.
     */
    static class SwitchTask extends AsyncTask<String, Integer, Boolean> {
        private Exception error;

        private SwitchTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            RingtonePlayer player = getInstance();

            try {
                if (player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.stop();
                }

                // move to the other origin when the failing url used the active one
                String url = ApiConfig.getInstance().getRequestBuilder().buildRequest(player.sourcePath).getUrl();
                // Example: if activeOrigin equals primaryOrigin (ignoring case), it becomes
                // secondaryOrigin; any other value becomes primaryOrigin.
                if (url.contains(ApiConfig.activeOrigin)) {
                    ApiConfig.activeOrigin = ApiConfig.activeOrigin.equalsIgnoreCase(ApiConfig.primaryOrigin) ?
                            ApiConfig.secondaryOrigin : ApiConfig.primaryOrigin;
                }
                ApiConfig.getInstance().setOrigin(ApiConfig.activeOrigin);

                player.getWorkerHandler().post(new PrepareMediaRunnable(this, player));
                return true;
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e);
                error = e;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            try {
                if (!success) {
                    RingtonePlayer player = getInstance();
                    player.handleError(player.currentRingtone.getUrl(), error);
                }
            } catch (Exception ex) {
                RingtoneCacheUtils.logError(ex);
            }
        }
    }

    static void triggerSwitch() {
        executeSwitchTask();
    }

    static class PrepareTask implements Runnable {
        private WeakReference<BaseNavigationActivity> contextRef;

        public PrepareTask(BaseNavigationActivity context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Cancels only online ringtones before Lollipop when no network is found. markActive comes
         * first so that stopPlayback inside handleError takes its active branch and resets the
         * progress bar.
         */
        final boolean deferPlayback(BaseNavigationActivity context, RingtonePlayer player, Ringtone ringtone) {
            boolean cancelled = false;

            if (ringtone.isOnline() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (!NetworkUtils.isNetworkAvailableOrShowToast(context, true)) {
                    player.markActive();
                    player.handleError("", null);
                    cancelled = true;
                }
            }

            return cancelled;
        }

        @Override
        public void run() {
            final RingtonePlayer player = getInstance();
            Ringtone ringtone = player.currentRingtone;
            BaseNavigationActivity context = contextRef.get();
            if (context == null || ringtone == null) {
                return;
            }

            String url = player.sourcePath;
            PlayerTimer.startTimer();

            try {
                boolean available = RingtoneCacheUtils.checkPackageName(context);
                if (!available) {
                    return;
                }

                // A reused MediaPlayer must be reset before setDataSource is called again; a reset
                // failure is only logged, and preparing continues.
                try {
                    player.mediaPlayer.reset();
                } catch (Exception ex) {
                    RingtoneCacheUtils.logError(ex);
                }

                // Online ringtones stream from a URL built from sourcePath and are marked loading;
                // offline ones play the local file. url then holds whichever source the error
                // listener should report.
                if (ringtone.isOnline()) {
                    url = ApiConfig.getInstance().getRequestBuilder().buildRequest(player.sourcePath).getUrl();
                    player.mediaPlayer.setDataSource(url);
                    ringtone.setLoading(true);
                } else {
                    player.mediaPlayer.setDataSource(context.getApplicationContext(), Uri.fromFile(new File(player.sourcePath)));
                }

                player.mediaPlayer.setOnPreparedListener(new PreparedListener(this, player, context, ringtone));
                player.mediaPlayer.setOnErrorListener(new MediaErrorListener(this, player, context, ringtone, url));
                player.mediaPlayer.prepareAsync();

                // From Lollipop on, the network is checked right after prepareAsync: the watchdog
                // is cancelled and a toast shown instead of waiting for the timeout. deferPlayback
                // covers older versions when preparing finishes.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                        && ringtone.isOnline() && !NetworkUtils.isNetworkAvailable(context)) {
                    player.markActive();
                    PlayerTimer.cancelTimer();
                    NetworkUtils.isNetworkAvailableOrShowToast(context, true);
                }
            } catch (Exception ex) {
                // Stops the watchdog so that it does not also fire for this failure.
                PlayerTimer.cancelTimer();
                if (ringtone == null) {
                    return;
                }
                // a broken local file is removed and the ringtone is streamed instead
                if (!ringtone.isOnline()) {
                    // After the replay is queued, canPlay is set to false, so the next play() call
                    // returns without playing and clears the flag again.
                    try {
                        File file = new File(ringtone.getFile());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception rm) {
                    }
                    ringtone.setFile("").online(true).getUrl();
                    player.play(ringtone, context, player.progressBar, player.iconView, player.ringtoneSource);
                    player.canPlay = false;
                } else {
                    try {
                        // Online failures try the other origin; handleError runs only if even
                        // starting the switch throws.
                        triggerSwitch();
                    } catch (Exception switchEx) {
                        player.handleError(url, switchEx);
                    }
                }
            }
        }
    }
}
