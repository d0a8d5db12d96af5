/*
 * Called when the MediaPlayer finishes preparing. It first cancels the PlayerTimer watchdog. It
 * then starts playback only if the player is still active and PrepareTask.deferPlayback did not
 * cancel it; that cancel happens for an online ringtone before Lollipop when no network is
 * available.
 */
package com.welmevan.halloween.collections;

import android.media.MediaPlayer;

import com.welmevan.halloween.collections.model.Ringtone;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final RingtonePlayer.PrepareTask prepareTask;
    final RingtonePlayer player;
    final BaseNavigationActivity context;
    final Ringtone ringtone;

    PreparedListener(RingtonePlayer.PrepareTask prepareTask, RingtonePlayer player, BaseNavigationActivity context,
                     Ringtone ringtone) {
        this.prepareTask = prepareTask;
        this.player = player;
        this.context = context;
        this.ringtone = ringtone;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        RingtonePlayer.PlayerTimer.cancelTimer();
        if (!player.active) {
            return;
        }

        if (prepareTask.deferPlayback(context, player, ringtone)) {
            return;
        }

        player.startPlayback();
    }
}
