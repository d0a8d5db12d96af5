/*
 * The list-view counterpart of the grid download handler: on an UpdateDownload event it copies the
 * online flag and file onto the ringtone at the selected position, then stores that row's view in
 * the fragment rather than notifying the adapter.
 */
package com.welmevan.halloween.collections.fragments;

import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.model.Ringtone;

class UpdateDownloadListener implements KeyValueListener<Ringtone> {
  final RingtoneListFragment fragment;
  
  UpdateDownloadListener(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onValue(KeyValue<Ringtone> keyValue) {
    if (this.fragment.listView != null && 
      this.fragment.listView.getAdapter() != null && this.fragment.position >= 0 && 
      keyValue.getKey().equals("UpdateDownload")) {
      Ringtone newValue = keyValue.getValue();
      // getItem is not bounds-checked here, so the selected position must still lie within the
      // adapter.
      Ringtone currentValue = (Ringtone)this.fragment.listView.getAdapter().getItem(this.fragment.position);
      if (currentValue != null)
        currentValue.online(newValue.isOnline()).setFile(newValue.getFile()); 
      this.fragment.cachedItemView = this.fragment.getItemView(this.fragment.position);
    } 
  }
}
