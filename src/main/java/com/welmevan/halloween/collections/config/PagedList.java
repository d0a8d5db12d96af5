/*
 * An ArrayList that hands out its contents in consecutive slices of RingtoneCacheUtils.pageSize
 * items and tracks the next page to return; a page size of zero or less turns paging off, so
 * nextPage then returns a copy of the whole list.
 */
package com.welmevan.halloween.collections.config;

import java.util.ArrayList;
import java.util.List;

public class PagedList<E> extends ArrayList<E> {
  private int maxPage;
  
  private int currentPage;
  
  private int pageSize;
  
  public PagedList(List<E> items) {
    this.pageSize = RingtoneCacheUtils.pageSize;
    this.maxPage = -1;
    this.currentPage = 0;
    if (items != null) {
      addAll(items);
      // maxPage is the last page index: 25 items with a page size of 10 gives 2, so pages 0, 1 and
      // 2 are served.
      this.maxPage = hasPaging() ? size() / getPageSize() : 0;
    } 
    RingtoneCacheUtils.logMessages("maxPage: " + this.maxPage);
  }
  
  public int getMaxPage() {
    // -1 means not yet computed, which happens when the constructor received null.
    if (this.maxPage == -1)
      this.maxPage = size() / getPageSize(); 
    return this.maxPage;
  }
  
  public int getPageSize() {
    return this.pageSize;
  }
  
  public boolean hasPaging() {
    return (this.pageSize > 0);
  }
  
  public List<E> nextPage() {
    if (!hasPaging())
      return new ArrayList<E>(this); 
    // Indexes 0 through maxPage are served; with 20 items of page size 10, page 2 runs from 20 to
    // 20 and yields an empty slice.
    if (this.currentPage <= getMaxPage()) {
      int fromIndex = this.currentPage * this.pageSize;
      int toIndex = (this.currentPage + 1) * this.pageSize;
      if (toIndex > size())
        toIndex = size(); 
      RingtoneCacheUtils.logMessages("load Next from: " + fromIndex + " to: " + toIndex);
      this.currentPage++;
      List<E> items = new ArrayList<E>();
      for (int i = fromIndex; i < toIndex; i++)
        items.add(get(i)); 
      return items;
    } 
    // Once the pages are used up, every later call returns an empty list.
    return new ArrayList<E>();
  }
  
  @Override
  public List<E> subList(int fromIndex, int toIndex) {
    return super.subList(fromIndex, toIndex);
  }
}
