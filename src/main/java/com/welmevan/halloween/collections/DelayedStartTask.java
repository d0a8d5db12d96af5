/*
 * Starts the shared MediaPlayer, copies its duration into the player and the current ringtone,
 * clears that ringtone's loading flag and refreshes status.
 */
package com.welmevan.halloween.collections;

class DelayedStartTask implements Runnable {
    final RingtonePlayer player;

    DelayedStartTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        RingtonePlayer.getInstance().mediaPlayer.start();
        this.player.duration = this.player.mediaPlayer.getDuration();
        this.player.currentRingtone.setLoading(false).setDuration(this.player.duration);
        this.player.refreshStatus();
    }
}
