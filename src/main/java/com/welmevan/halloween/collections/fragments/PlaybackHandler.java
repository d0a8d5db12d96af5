/*
 * A player listener that starts the fragment's preview timer whenever the player reports a changed
 * ringtone; the ringtone argument is not used.
 */
package com.welmevan.halloween.collections.fragments;

import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.model.Ringtone;

class PlaybackHandler implements RingtonePlayer.RingtoneListener {
  final RingtoneListFragment fragment;
  
  PlaybackHandler(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onRingtoneChanged(Ringtone ringtone) {
    this.fragment.startPreviewTimer();
  }
}
