/*
 * Play button handler for the detail screen. A ringtone other than the player's current one starts
 * playing from the beginning, while the current one toggles between play and pause.
 */
package com.welmevan.halloween.collections;

import android.view.View;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class RingtoneClickListener implements View.OnClickListener {
    final DetailActivity activity;

    RingtoneClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(activity.ringtone != null) {
            int ringId = Integer.parseInt(activity.ringtone.getId());
            try {
                if (activity.player.getCurrentRingtoneId() != ringId) {
                    // The old play state is reset before the current ringtone id changes, so the
                    // previous item's controls stop showing progress.
                    activity.resetPlayState();
                    activity.player.setCurrentRingtoneId(ringId);
                    activity.player.play(activity.ringtone, activity, activity.playingProgress, activity.playingStatusIcon, null);
                } else {
                    // For the same ringtone, the player is rebound to this screen's progress and
                    // icon views before toggling, so those controls show the change.
                    activity.player.bindViews(activity.playingProgress, activity.playingStatusIcon);
                    activity.updatePlayState();
                    activity.player.togglePlayPause();
                }
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e, "Ringtones", "error item click at ringtone:" + ringId);
            }
        }
    }
}
