/*
 * Pauses the player's MediaPlayer and clears its started flag, but only while isPlaying reports
 * true; otherwise it does nothing.
 */
package com.welmevan.halloween.collections;

class PausePlaybackTask implements Runnable {
    final RingtonePlayer player;

    PausePlaybackTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (this.player.isPlaying()) {
            this.player.started = false;
            this.player.mediaPlayer.pause();
        }
    }
}
