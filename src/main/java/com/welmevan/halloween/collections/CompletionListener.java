/*
 * When a MediaPlayer finishes a clip, reports "stop" and then "finish" to the RingtonePlayer, then
 * resets that player.
 */
package com.welmevan.halloween.collections;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final RingtonePlayer ringtonePlayer;

    CompletionListener(RingtonePlayer ringtonePlayer) {
        this.ringtonePlayer = ringtonePlayer;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.ringtonePlayer.notifyState("stop");
        this.ringtonePlayer.notifyState("finish");
        this.ringtonePlayer.resetPlayer();
    }
}
