/*
 * Handles a new search keyword on SearchFragment. It stops playback and resets the fragment's
 * paging state. A blank keyword clears the results and reloads keyword suggestions. Any other
 * keyword hides the suggestions, filters local ringtones by name, and queues a network search when
 * online.
 */
package com.welmevan.halloween.collections.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.StringListener;
import com.welmevan.halloween.collections.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

class SearchQueryListener implements StringListener {

        final SearchFragment fragment;

        SearchQueryListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(String keyword) {
            this.fragment.stopPlayback();

            this.fragment.listPosition = 0;
            this.fragment.requestCount = 0;
            this.fragment.emptyResult = false;
            this.fragment.active = true;

            // keyword must not be null. Trimming makes an input of only spaces count as blank.
            this.fragment.keyword = keyword.trim();
            if(this.fragment.keyword.isEmpty()) {
                this.fragment.results.clear();
                this.fragment.keywordTask = new SearchFragment.KeywordsTask(fragment);
                this.fragment.keywordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                this.fragment.keywordList.setVisibility(View.GONE);
                List<Ringtone> ringtones = RingtoneCacheUtils.loadInfoRingtones(fragment.getContext());
                // A fresh list replaces the old one. Matching is a case-insensitive substring
                // test, so "HALLO" matches "Spooky halloween".
                this.fragment.results = new ArrayList<>();
                for (Ringtone ringtone : ringtones) {
                    if (ringtone.getName().toLowerCase().contains(this.fragment.keyword.toLowerCase())) {
                        this.fragment.results.add(ringtone);
                    }
                }

                // When offline no SearchTask is queued, so results hold only the local matches.
                if (NetworkUtils.isNetworkAvailable(this.fragment.getContext())) {
                    SearchFragment.TaskQueue taskQueue = this.fragment.taskQueue;
                    taskQueue.enqueue(new SearchFragment.SearchTask(fragment));
                    taskQueue.runNext();
                }
            }
        }
    }
