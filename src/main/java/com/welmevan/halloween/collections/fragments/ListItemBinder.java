/*
 * Binds a list ringtone row: all five clickable parts share one RingtoneItemClickListener, and
 * when the row shows the ringtone that is playing, the player's progress and status views are
 * moved to this row.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;

import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.listeners.ViewListener;
import com.welmevan.halloween.collections.model.Ringtone;

class ListItemBinder implements ViewListener {
  final RingtoneListFragment fragment;
  
  ListItemBinder(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view) {
    RingtoneListAdapter.ViewHolder viewHolder = (RingtoneListAdapter.ViewHolder)view.getTag();
    // The listener holds the ViewHolder, so it reads the ringtone and position from the holder at
    // click time, not at bind time.
    RingtoneItemClickListener ringtoneClickListener = new RingtoneItemClickListener(this, viewHolder);
    viewHolder.layout.setOnClickListener(ringtoneClickListener);
    viewHolder.statusIcon.setOnClickListener(ringtoneClickListener);
    viewHolder.nameText.setOnClickListener(ringtoneClickListener);
    viewHolder.favoriteIcon.setOnClickListener(ringtoneClickListener);
    viewHolder.detailButton.setOnClickListener(ringtoneClickListener);
    Ringtone ringtone = (Ringtone)viewHolder.layout.getTag();
    // Reattach the player's views when this row shows the ringtone that is playing
    if (ringtone != null && String.valueOf(this.fragment.playingRingtoneId).equals(ringtone.getId())) {
      // playingRingtoneId is compared as a string against the ringtone's id; this method only ever
      // shows the detail button, it never hides it.
      viewHolder.detailButton.setVisibility(View.VISIBLE);
      RingtonePlayer.getInstance().bindViews(viewHolder.timeProgress, viewHolder.statusIcon);
    } 
  }
}
