/*
 * Routes taps inside a grid ringtone item. The detail button opens the detail screen, and the
 * favorite icon toggles the favorite. Every other target selects the ringtone for playback. Each
 * tap first cancels the fragment's timer.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;
import android.widget.ImageView;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.model.Ringtone;

class GridItemClickListener implements View.OnClickListener {
  final GridItemBinder binder;
  
  final CollectionFragmentAdapter.GridItemHolder holder;
  
  GridItemClickListener(GridItemBinder binder, CollectionFragmentAdapter.GridItemHolder holder) {
    this.binder = binder;
    this.holder = holder;
  }
  
  @Override
  public void onClick(View view) {
    this.binder.fragment.cancelTimer();
    int id = view.getId();
    // Each clicked view must carry the Ringtone under the save-ringtone tag id and its Integer
    // position as the plain tag; a missing position tag makes the unboxing throw.
    Ringtone ringtone = (Ringtone)view.getTag(R.id.id_set_tag_save_ringtone);
    int position = (Integer)view.getTag();
    if (id == R.id.btn_click_detail) {
      this.binder.fragment.openDetail(ringtone, false, position);
      this.binder.fragment.onRingtonesLoaded();
    } else if (id == R.id.img_favorite) {
      this.binder.fragment.toggleFavorite(ringtone, this.holder.favoriteIcon);
    } else {
      ImageView statusLeft;
      // A tap on the status icon passes that view on; taps on the layout, name and other parts
      // pass the holder's status icon.
      if (id == R.id.icon_ringtone_status_left) {
        statusLeft = (ImageView)view;
      } else {
        statusLeft = this.holder.statusIcon;
      } 
      this.binder.fragment.selectRingtone(this.holder.timeProgress, statusLeft, ringtone, position);
      this.binder.fragment.onPlaybackEnd();
    } 
  }
}
