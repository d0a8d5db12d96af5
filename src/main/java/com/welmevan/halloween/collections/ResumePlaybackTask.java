/*
 * Restarts the MediaPlayer, marks the player started and refreshes its stored duration, then
 * notifies listeners of playing and refreshes the displayed status.
 */
package com.welmevan.halloween.collections;

class ResumePlaybackTask implements Runnable {
    final RingtonePlayer player;

    ResumePlaybackTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.mediaPlayer.start();
        this.player.started = true;
        this.player.duration = this.player.mediaPlayer.getDuration();
        this.player.notifyPlaying();
        this.player.refreshStatus();
    }
}
