/*
 * Passes playback events from the ringtone player to the detail screen. Start and stop allow ads,
 * loading shows a spinner, and pause, resume and error update or rebind the play controls.
 */
package com.welmevan.halloween.collections;

import com.welmevan.halloween.collections.model.Ringtone;

class RingtonePlayerCallback implements RingtonePlayer.PlaybackListener {
    final DetailActivity activity;

    RingtonePlayerCallback(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(Ringtone ringtone) {
        // Playback start also hides the loading state that onLoading showed for online ringtones.
        activity.canShowAd = true;
        activity.hideLoading();
        activity.updatePlayState();
    }

    @Override
    public void onLoading(Ringtone ringtone) {
        // Called when a ringtone starts loading (status null): only an online one shows loading.
        if (ringtone != null && ringtone.isOnline()) {
            activity.showLoading();
            activity.resetPlayState();
        }
    }

    @Override
    public void onStop(Ringtone ringtone) {
        activity.canShowAd = true;
    }

    @Override
    public void onError(Ringtone ringtone) {
        // On error only the views are rebound, so the controls reattach without changing the ad or
        // loading state.
        activity.player.bindViews(activity.playingProgress,
                activity.playingStatusIcon);
    }

    @Override
    public void onPause(Ringtone ringtone) {
        activity.updatePlayState();
    }

    @Override
    public void onResume(Ringtone ringtone) {
        activity.updatePlayState();
        activity.player.bindViews(activity.playingProgress,
                activity.playingStatusIcon);
        // Each resume restarts the activity's fake-call timer.
        activity.startFakeCallTimer();
    }
}
