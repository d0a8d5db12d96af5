/*
 * Implements endless scrolling for the ringtone list: it records the first visible row and, while
 * the fragment reports more data, asks it to append the next batch as the user nears the end.
 */
package com.welmevan.halloween.collections.fragments;

import android.widget.AbsListView;

import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class ScrollLoadListener implements AbsListView.OnScrollListener {
  final RingtoneListFragment fragment;
  
  private long lastLoadTime;
  
  ScrollLoadListener(RingtoneListFragment fragment) {
    this.fragment = fragment;
    this.lastLoadTime = 0L;
  }
  
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    this.fragment.pageOffset = firstVisibleItem;
    try {
      RingtoneListAdapter adapter = (RingtoneListAdapter)this.fragment.listView.getAdapter();
      // Loading needs a list longer than the screen; a list that fits entirely on screen never
      // asks for more.
      if (this.fragment.hasMore && visibleItemCount < totalItemCount && totalItemCount != 0) {
        // Loading starts within five rows of the end: with 40 items and 10 visible, a first
        // visible row of 25 gives 35 >= 35, which triggers a load.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
          long eventTime = System.currentTimeMillis();
          // onScroll fires many times while the list moves, so at most one load is requested every
          // 500 ms.
          if (eventTime - this.lastLoadTime > 500L) {
            this.lastLoadTime = eventTime;
            this.fragment.appendRingtones(adapter.getLoader());
          } 
        } 
        return;
      } 
    } catch (Exception e) {
      RingtoneCacheUtils.logError(e);
    } 
  }
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
