/*
 * Delivers one player status to RingtonePlayer's listeners. The playback listener gets the
 * callback matching the status string, and a null status means loading. The ringtone listener
 * hears only "finish", and strings matching no branch, "finish" included, trigger no playback
 * callback.
 */
package com.welmevan.halloween.collections;

import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.monitor.Monitor;

class StatusNotifyTask implements Runnable {
    final RingtonePlayer player;
    final String status;
    final Ringtone ringtone;

    StatusNotifyTask(RingtonePlayer player, String status, Ringtone ringtone) {
        this.player = player;
        this.status = status;
        this.ringtone = ringtone;
    }

    @Override
    public void run() {
        if (this.player.playbackListener != null) {
            if (this.status == null) {
                // A new ringtone starts loading: the listeners' onLoading shows the loading indicators.
                this.player.playbackListener.onLoading(this.ringtone);
            } else if ("playing".equals(this.status)) {
                this.player.playbackListener.onStart(this.ringtone);
            } else if ("pause".equals(this.status)) {
                this.player.playbackListener.onPause(this.ringtone);
            } else if ("stop".equals(this.status)) {
                // On "stop", the position is set to the full duration before Monitor tracks the
                // play; this uses the player's currentRingtone, not the task's ringtone.
                this.player.currentRingtone.setCurrentPosition(this.player.currentRingtone.getDuration());
                Monitor.getInstance().trackPlay(this.player.currentRingtone);
                this.player.playbackListener.onStop(this.ringtone);
            } else if ("Resume".equals(this.status)) {
                this.player.playbackListener.onResume(this.ringtone);
            } else if ("error".equals(this.status)) {
                this.player.playbackListener.onError(this.ringtone);
            }
        }
        // Checked separately from the playback listener, so "finish" reaches the ringtone listener
        // even when no playback listener is set.
        if ("finish".equals(this.status) && this.player.ringtoneListener != null) {
            this.player.ringtoneListener.onRingtoneChanged(this.ringtone);
        }
    }
}
