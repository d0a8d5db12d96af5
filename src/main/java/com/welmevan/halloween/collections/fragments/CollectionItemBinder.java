/*
 * A ViewListener that attaches a new CollectionClickListener to the collectionView of the row
 * holder it receives.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;

import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.listeners.ViewListener;

class CollectionItemBinder implements ViewListener {
  final RingtoneListFragment fragment;
  
  CollectionItemBinder(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view) {
    // The view's tag must be a GridViewHolder, and each call creates a fresh listener.
    CollectionClickListener collectionClickListener = new CollectionClickListener(this);
    ((CollectionFragmentAdapter.GridViewHolder)view.getTag()).collectionView.setOnClickListener(collectionClickListener);
  }
}
