/*
 * Mirrors player state into the list screen. Resume, pause and start hide the per-item progress,
 * and start also hides the host activity's loading indicator. Error and stop do nothing.
 */
package com.welmevan.halloween.collections.fragments;

import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.model.Ringtone;

class PlayerStateHandler implements RingtonePlayer.PlaybackListener {
  final RingtoneListFragment fragment;
  
  PlayerStateHandler(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onError(Ringtone ringtone) {}
  
  /**
   * Resume and pause hide only the item progress and leave the activity-wide loading indicator as
   * it is.
   */
  @Override
  public void onResume(Ringtone ringtone) {
    this.fragment.hideItemProgress();
  }
  
  @Override
  public void onPause(Ringtone ringtone) {
    this.fragment.hideItemProgress();
  }
  
  @Override
  public void onLoading(Ringtone ringtone) {
    // Called when a ringtone starts loading: only online ones show indicators. onStart hides both again.
    if (ringtone != null && ringtone.isOnline()) {
      this.fragment.getHostActivity().showLoading();
      this.fragment.showItemProgress();
    } 
  }
  
  @Override
  public void onStart(Ringtone ringtone) {
    this.fragment.getHostActivity().hideLoading();
    this.fragment.hideItemProgress();
  }
  
  @Override
  public void onStop(Ringtone ringtone) {}
}
