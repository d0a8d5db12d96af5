/*
 * Stops the player's MediaPlayer and resets it, returning it to the idle state; any exception from
 * either call is logged and swallowed.
 */
package com.welmevan.halloween.collections;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class StopPlaybackTask implements Runnable {
    final RingtonePlayer player;

    StopPlaybackTask(RingtonePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            this.player.mediaPlayer.stop();
            this.player.mediaPlayer.reset();
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }
}
