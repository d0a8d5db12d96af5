/*
 * Routes taps inside a list ringtone row. The detail button opens the detail screen, and the
 * favorite icon toggles the favorite. Any other target selects the ringtone for playback. The
 * position comes from the holder, not from a view tag.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;
import android.widget.ImageView;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.model.Ringtone;

class RingtoneItemClickListener implements View.OnClickListener {
  final ListItemBinder parentBinder;
  
  final RingtoneListAdapter.ViewHolder holder;
  
  RingtoneItemClickListener(ListItemBinder parentBinder, RingtoneListAdapter.ViewHolder holder) {
    super();
    this.parentBinder = parentBinder;
    this.holder = holder;
  }
  
  @Override
  public void onClick(View view) {
    int id = view.getId();
    // The ringtone is read from the layout's tag rather than from the clicked view, so all five
    // targets act on the same ringtone, which is null if the tag is unset.
    Ringtone ringtone = (Ringtone)this.holder.layout.getTag();
    this.parentBinder.fragment.cancelTimer();
    if (id == R.id.btn_click_detail) {
      this.parentBinder.fragment.openDetail(ringtone, false, this.holder.position);
    } else if (id == R.id.img_favorite) {
      this.parentBinder.fragment.toggleFavorite(ringtone, this.holder.favoriteIcon);
    } else {
      ImageView statusLeft;
      if (id == R.id.icon_ringtone_status_left) {
        statusLeft = (ImageView)view;
      } else {
        statusLeft = this.holder.statusIcon;
      } 
      this.parentBinder.fragment.selectRingtone(this.holder.timeProgress, statusLeft, ringtone, this.holder.position);
    } 
  }
}
