/*
 * Reacts to an UpdateDownload event for the grid: it copies the new online flag and file onto the
 * ringtone at the fragment's selected position and redraws only that item. Events with other keys,
 * with no adapter or with no selected position (-1) are ignored.
 */
package com.welmevan.halloween.collections.fragments;

import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.model.Ringtone;

class UpdateDownloadGridListener implements KeyValueListener<Ringtone> {
  final RingtoneListFragment fragment;
  
  UpdateDownloadGridListener(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onValue(KeyValue<Ringtone> keyValue) {
    try {
      if (this.fragment.recyclerView != null && this.fragment.recyclerView.getAdapter() != null && this.fragment.position >= 0 && 
        keyValue.getKey().equals("UpdateDownload")) {
        Ringtone newValue = keyValue.getValue();
        // The event's ringtone is not matched by id; the values land on whatever item sits at the
        // selected position.
        Ringtone currentValue = (Ringtone)((CollectionFragmentAdapter)this.fragment.recyclerView.getAdapter()).getItem(this.fragment.position);
        if (currentValue != null)
          currentValue.online(newValue.isOnline()).setFile(newValue.getFile()); 
        // notifyItemChanged is called only when the position lies within the adapter's current
        // item count.
        if (this.fragment.recyclerView.getAdapter().getItemCount() > this.fragment.position)
          this.fragment.recyclerView.getAdapter().notifyItemChanged(this.fragment.position); 
      } 
    } catch (Exception e) {
      RingtoneCacheUtils.logError(e);
    } 
  }
}
