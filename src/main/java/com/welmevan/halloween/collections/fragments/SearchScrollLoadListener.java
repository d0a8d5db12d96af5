/*
 * Drives paging of the search list: every scroll event stores the first visible row in the
 * fragment, and when the last row comes into view it queues a new search task on the fragment's
 * task queue. The fragment's emptyResult, keyword and active fields are state shared with
 * SearchFragment, read or set here, while lastLoadTime stays private to this listener.
 */
package com.welmevan.halloween.collections.fragments;

import android.widget.AbsListView;

/**
 * Requests the next search page once the list is scrolled to its end.
 */
class SearchScrollLoadListener implements AbsListView.OnScrollListener {

        final SearchFragment fragment;
        /**
         * Starts at 0, so the first time the list reaches its end the 1000 ms check always passes.
         */
        private long lastLoadTime;

        SearchScrollLoadListener(SearchFragment fragment) {
            this.fragment = fragment;
            this.lastLoadTime = 0;
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisible, int visibleCount, int total) {
            // Stored on every scroll event, whether or not a page is loaded.
            this.fragment.listPosition = firstVisible;
            // Paging runs only when the rows overflow the visible area.
            if (visibleCount < total && total != 0) {
                // Load the next page once the end of the list is reached
                if (firstVisible + visibleCount == total) {
                    long now = System.currentTimeMillis();
                    // Skipped after an empty result, without a keyword, or within 1000 ms of the
                    // last load, because onScroll fires repeatedly while the list sits at the
                    // bottom.
                    if (!fragment.emptyResult && fragment.keyword != null && fragment.keyword.length() > 0 &&
                            now - lastLoadTime > 1000) {
                        // Stamped before the task is queued, so onScroll calls within the next
                        // second do nothing.
                        this.lastLoadTime = now;
                        // Marks a follow-up page request. New queries set this to true instead.
                        this.fragment.active = false;

                        SearchFragment.TaskQueue taskQueue = this.fragment.taskQueue;
                        taskQueue.enqueue(new SearchFragment.SearchTask(this.fragment));
                        taskQueue.runNext();
                    }
                }
            }
        }

        /**
         * Left empty: paging is decided in onScroll alone.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
