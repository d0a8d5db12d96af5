/*
 * Handles a tap on a collection tile: it clears the fragment's selected position, pauses playback,
 * reloads the list for the tapped collection and shows its name as the title.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;

import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Collection;

class CollectionClickListener implements View.OnClickListener {
  final CollectionItemBinder binder;
  
  CollectionClickListener(CollectionItemBinder binder) {
    this.binder = binder;
  }
  
  @Override
  public void onClick(View view) {
    try {
      this.binder.fragment.position = -1;
      RingtonePlayer.getInstance().pause();
      // The tapped view's tag must hold the Collection; a missing or wrong tag throws inside the
      // try and is only logged.
      Collection collection = (Collection)view.getTag();
      this.binder.fragment.search("", collection.getId());
      this.binder.fragment.getHostActivity().setCollectionTitle(collection.getName());
    } catch (Exception e) {
      RingtoneCacheUtils.logMessages("exception " + e);
    } 
  }
}
