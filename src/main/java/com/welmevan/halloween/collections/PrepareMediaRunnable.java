/*
 * Loads the player's current ringtone into the shared MediaPlayer: resets it, sets the source to
 * the API base URL plus the ringtone path, and starts asynchronous preparation.
 */
package com.welmevan.halloween.collections;

import com.welmevan.halloween.collections.api.ApiConfig;

class PrepareMediaRunnable implements Runnable {
    final RingtonePlayer.SwitchTask listener;
    final RingtonePlayer player;

    PrepareMediaRunnable(RingtonePlayer.SwitchTask listener, RingtonePlayer player) {
        this.listener = listener;
        this.player = player;
    }

    @Override
    public void run() {
        try {
            // reset returns the player to its idle state, which setDataSource requires; failures
            // in either step are only printed.
            player.mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            player.mediaPlayer.setDataSource(ApiConfig.BASE_URL + player.currentRingtone.getUrl());
            player.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
