/*
 * Handles MediaPlayer errors for the ringtone player: it cancels the play timer, then triggers a
 * switch only when the player reports playing and the prepare task does not defer playback.
 */
package com.welmevan.halloween.collections;

import android.media.MediaPlayer;

import com.welmevan.halloween.collections.model.Ringtone;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final RingtonePlayer.PrepareTask callback;
    final RingtonePlayer player;
    final BaseNavigationActivity activity;
    final Ringtone ringtone;
    final String url;

    MediaErrorListener(RingtonePlayer.PrepareTask callback, RingtonePlayer player, BaseNavigationActivity activity, Ringtone ringtone, String url) {
        this.callback = callback;
        this.player = player;
        this.activity = activity;
        this.ringtone = ringtone;
        this.url = url;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            RingtonePlayer.PlayerTimer.cancelTimer();
            // Every path returns true, which tells MediaPlayer the error is handled, so its
            // completion listener is not called; exceptions go to handleError with the URL.
            if (player.isPlaying() && !callback.deferPlayback(activity, player, ringtone)) {
                RingtonePlayer.triggerSwitch();
            } else {
                return true;
            }
        } catch (Exception ex) {
            player.handleError(url, ex);
        }
        return true;
    }
}
