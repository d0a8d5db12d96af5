/*
 * Wires the five clickable parts of a grid ringtone item to one shared GridItemClickListener,
 * which tells the taps apart by view id.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;

import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.listeners.ViewListener;

class GridItemBinder implements ViewListener {
  final RingtoneListFragment fragment;
  
  GridItemBinder(RingtoneListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view) {
    // The item view's tag must be the GridItemHolder; the listener keeps that holder so any of the
    // five targets can reach sibling views such as the status icon and progress bar.
    CollectionFragmentAdapter.GridItemHolder gridViewHolder = (CollectionFragmentAdapter.GridItemHolder)view.getTag();
    GridItemClickListener ringtoneClickListener = new GridItemClickListener(this, gridViewHolder);
    gridViewHolder.detailButton.setOnClickListener(ringtoneClickListener);
    gridViewHolder.statusIcon.setOnClickListener(ringtoneClickListener);
    gridViewHolder.layout.setOnClickListener(ringtoneClickListener);
    gridViewHolder.favoriteIcon.setOnClickListener(ringtoneClickListener);
    gridViewHolder.nameText.setOnClickListener(ringtoneClickListener);
  }
}
