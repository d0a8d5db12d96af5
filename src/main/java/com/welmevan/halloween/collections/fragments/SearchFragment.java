/*
 * Searches ringtones by keyword and shows either a grid of suggested keywords or a paged result
 * list. KeywordsTask fetches keywords in the background and passes a short, partly shuffled list
 * to showKeywords. Each search runs as a SearchTask, which raises requestCount as its page number,
 * picks a repository call from the keyword, and on delivery calls showResults; showResults
 * replaces the rows on the first page and appends them on later pages. SearchTasks wait in
 * TaskQueue and start one at a time, each finished task starting the next, and onDestroyView
 * empties the queue and cancels the keyword fetch.
 */
package com.welmevan.halloween.collections.fragments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.SearchActivity;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.adapter.SearchKeywordAdapter;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.StringListener;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchFragment extends RingtoneListFragment<SearchActivity> {
    private RingtoneListAdapter adapter;
    /**
     * Kept so onDestroyView can cancel a keyword fetch that is still running.
     */
    KeywordsTask keywordTask;

    RecyclerView keywordList;
    /**
     * Read by TaskQueue.runNext, together with resultsLoaded, to decide whether a queued search
     * may start.
     */
    boolean active;
    /**
     * The text runNext passes to each queued search; when it is empty, runNext drops the task it
     * polled.
     */
    String keyword = "";
    List<Ringtone> results = new ArrayList<>();
    /**
     * Set by SearchTask.onPostExecute: true when the last delivered page had no ringtones.
     */
    boolean emptyResult = false;
    /**
     * False from a SearchTask's onPreExecute until its onPostExecute; runNext refuses to start the
     * next search while this is false and active is also false.
     */
    private boolean resultsLoaded = false;
    /**
     * Page counter: each SearchTask.doInBackground raises it before querying, so the first search
     * after it is zero asks for page 1. Once it is above 1, showResults appends instead of
     * replacing.
     */
    int requestCount = 0;

    /**
     * How many leading fetched keywords KeywordsTask skips; onInitViews overwrites it from
     * AppPrefs and keeps 3 as the default.
     */
    private int fixedKeywordCount = 3;
    TaskQueue taskQueue = new TaskQueue();
    /**
     * The row that showResults scrolls to; it is reset to 0 when a search falls back to the plain
     * keyword query.
     */
    int listPosition = 0;
    private final String keywordStateKey = "SearchKeyword";
    private String initialKeyword = "";

    @Override
    public void onDestroyView() {
        // The queue is set to null, not just emptied, so a SearchTask that delivers after the view
        // is gone starts no further search.
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }

        if (keywordTask != null) {
            keywordTask.cancel(true);
            keywordTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Holds the fragment through a WeakReference, so a fetch that outlives the fragment neither
     * keeps it in memory nor touches its views.
     */
    static class KeywordsTask extends AsyncTask<Void, Integer, List<String>> {
        private WeakReference<SearchFragment> fragmentRef;

        KeywordsTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<String> doInBackground(Void... voids) {
            return DataRepository.getKeywords();
        }

        @Override
        public void onPostExecute(List<String> stringList) {
            super.onPostExecute(stringList);
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);//no need to process nothing
                return;
            }
            fragment.hideProgress();
            if (stringList.size() == 0)
                return;
            // The three sort keywords always lead the list, whatever fixedKeywordCount is.
            List<String> fixedKeywords = new ArrayList<>(Arrays.asList(RingtoneCacheUtils.sortTopNew, RingtoneCacheUtils.sortTopDown, RingtoneCacheUtils.sortDownWorldwide));

            // The first cnt fetched keywords are skipped, and the rest are shuffled with at most
            // 11 appended. With fixedKeywordCount 3 and 20 fetched, entries 3 to 19 (17 words) are
            // shuffled and 11 are kept, so 14 are shown. With only 2 fetched, cnt is 2, nothing is
            // left over, and just the three sort keywords appear.
            int cnt = Math.min(fragment.fixedKeywordCount, stringList.size());
            if (stringList.size() > cnt) {
                List<String> random = new ArrayList<>();
                for (int i = cnt; i < stringList.size(); i++) {
                    random.add(stringList.get(i));
                }
                Collections.shuffle(random);
                fixedKeywords.addAll(random.subList(0, Math.min(11, random.size())));
            }
            fragment.showKeywords(fixedKeywords);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            fragment.showProgress();
        }
    }

    /**
     * Holds the fragment weakly, and reads and writes its requestCount, listPosition and host
     * activity from both the background thread and the UI thread.
     */
    static class SearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<SearchFragment> fragmentRef;


        SearchTask(SearchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            SearchFragment fragment = fragmentRef.get();

            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            fragment.showProgress();
            // Marks a search as in flight, which holds back TaskQueue.runNext while active is
            // false.
            fragment.resultsLoaded = false;
        }

        /**
         * Maps the special sort keywords to repository calls. The two top lists exist only as page
         * 1 and return null on later pages, while the worldwide lists are paged by requestCount.
         * Null means the keyword is not special for this page, and the caller falls back.
         */
        private List<Ringtone> queryRingtones(SearchFragment fragment, String hashKeyword) {
            List<Ringtone> res = null;
            if (RingtoneCacheUtils.sortTopDown.equals(hashKeyword)) {
                if (fragment.requestCount == 1)
                    res = DataRepository.getFeaturedRingtones();
            } else if (RingtoneCacheUtils.sortTopNew.equals(hashKeyword)) {
                if (fragment.requestCount == 1)
                    res = DataRepository.getTrendingRingtones();
            } else if (RingtoneCacheUtils.sortDownWorldwide.equals(hashKeyword)) {
                res = DataRepository.getDownRingtones(fragment.requestCount);
            } else if (hashKeyword.equals("newworldwide")) {
                res = DataRepository.getNewRingtones(fragment.requestCount);
            }
            return res;
        }

        @Override
        protected List<Ringtone> doInBackground(String... params) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);//no need to process nothing
                return Collections.emptyList();
            }

            // An execute call with no arguments is treated as an empty keyword.
            String hashKeyword;
            if (params.length > 0)
                hashKeyword = params[0];
            else
                hashKeyword = "";
            // Raised here, before any query, so this request's page number is the new value.
            fragment.requestCount++;
            try {
                List<Ringtone> results = queryRingtones(fragment, hashKeyword);

                if (results == null && hashKeyword.startsWith("#") && hashKeyword.length() > 2) {
                    // hashtag keyword: look it up through the matching collection
                    Ringtone ringtone = fragment.getHostActivity().getSelectedRingtone();
                    // A ringtone selected in the host activity replaces the keyword as the
                    // collection key. It is cleared right away, so it applies to this one search
                    // only.
                    String collectionKey = hashKeyword;
                    if (ringtone != null)
                        collectionKey = ringtone.getId();

                    fragment.getHostActivity().setSelectedRingtone(null);
                    com.welmevan.halloween.collections.model.Collection collection = fragment.findCollection(collectionKey);
                    if (collection != null) {
                        // The collection's own hashtag may name one of the special sorts.
                        results = queryRingtones(fragment, collection.getHashtag());
                        if (results == null) {
                            // A collection without a special sort gets its ringtones on page 1 only;
                            // later pages return an empty list, which is shown as an empty result.
                            if (fragment.requestCount != 1)
                                return new ArrayList<>();
                            results = DataRepository.getRingtones("", collection.getId());
                        }
                    }
                }

                // Anything still null is queried as a plain keyword, paged by requestCount, and
                // the scroll position goes back to the top row.
                if (results == null) {
                    Analytics.getInstance().logEvent("SearchKeyword", 1);
                    fragment.listPosition = 0;
                    results = DataRepository.getRingtonesByType(hashKeyword, fragment.requestCount);
                }

                RingtoneCacheUtils.syncDownloadedFiles(results);
                return results;
            } catch (Exception ex) {
                // Any failure is logged and delivered as an empty list, which onPostExecute
                // reports as an empty result.
                RingtoneCacheUtils.logError(ex);
            }

            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Ringtone> result) {
            SearchFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            // An empty page leaves the shown rows untouched; it only sets emptyResult and shows
            // the empty-result message.
            if (result != null && result.size() > 0) {
                fragment.showResults(result);
                fragment.emptyResult = false;
            } else {
                fragment.emptyResult = true;
            }

            fragment.resultsLoaded = true;
            if (result.size() == 0) {
                fragment.showMessage(R.string.empty_result);
            }

            fragment.hideProgress();
            // The next queued search starts only after this one has delivered, so queued searches
            // never overlap.
            // taskQueue is null once onDestroyView has run.
            if (fragment.taskQueue != null) {
                fragment.taskQueue.runNext();
            }
            // The keyboard is hidden after every delivered search, empty or not.
            fragment.getHostActivity().hideKeyboard();
        }
    }

    /**
     * An inner class, so it reads the fragment's active, resultsLoaded and keyword directly.
     * enqueue creates the queue lazily, and runNext sets it back to null while it works, so null
     * and empty both mean nothing is waiting.
     */
    class TaskQueue {
        private Queue<SearchTask> tasks = null;

        private TaskQueue() {
        }

        /**
         * Returns this, so several tasks can be queued in one chained call.
         */
        TaskQueue enqueue(SearchTask task) {
            if (tasks == null)
                tasks = new LinkedBlockingQueue<>();

            tasks.add(task);

            return this;
        }

        private void clear() {
            try {
                if (tasks != null && tasks.size() > 0)
                    tasks.clear();
            } catch (Exception ex) {
                RingtoneCacheUtils.logError(ex, "clear tasks failed");
            }
        }

        private void enqueueAll(Collection<SearchTask> tasks) {
            for (SearchTask task : tasks)
                enqueue(task);
        }

        // runs the first queued search and puts the remaining ones back
        synchronized final void runNext() {
            // && binds tighter than ||, so this returns when there is no queue, or when the
            // fragment is not active and the current search has not delivered. With active false
            // and resultsLoaded true, it goes on.
            if (!active && !resultsLoaded || tasks == null)
                return;
            // Without a network the queue is left intact, so its tasks wait for a later runNext
            // call.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showMessage(R.string.msg_toast_connect_network);
                return;
            }
            // Detaching the queue means any enqueue that arrives before enqueueAll goes into a new
            // queue, ahead of the remaining old tasks.
            Queue<SearchTask> curTasks = tasks;
            tasks = null;
            // When not active, it waits 200 ms on the calling thread before starting the next
            // search.
            if (!active) {
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    RingtoneCacheUtils.logError(ex, "Error wait");
                }
            }
            SearchTask task = curTasks.poll();

            // Each task starts with whatever keyword holds now. With an empty keyword, the polled
            // task is discarded instead of being put back.
            if (task != null && keyword != null && keyword.length() > 0)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
            enqueueAll(curTasks);
        }
    }

    private void showMessage(final int msgId) {
        // Posted through runOnUiThread, so background code and runNext may call it.
        getHostActivity().runOnUiThread(new ToastRunnable(this, msgId));
    }

    /**
     * Stops the preview countdown and the player before a new query replaces the list.
     */
    void stopPlayback() {
        cancelTimer();
        RingtonePlayer.getInstance().resetPlayer();
    }

    /**
     * Replaces the results list with a two-column keyword grid, and clicks go to ItemSelectHandler
     * with the same word list. A failure here is logged, not thrown.
     */
    private void showKeywords(List<String> words) {
        try {
            final LinearLayoutManager linLayout = new GridLayoutManager(getHostActivity(), 2);
            linLayout.setOrientation(RecyclerView.VERTICAL);

            SearchKeywordAdapter adapter = new SearchKeywordAdapter(words);
            keywordList.setLayoutManager(linLayout);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            keywordList.setLayoutAnimation(controller);
            adapter.setOnKeywordClickListener(new ItemSelectHandler(this, words));
            keywordList.setAdapter(adapter);
            keywordList.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    @Override
    protected View createListView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_search, parent, false);
    }

    @Override
    protected void onInitViews(View view) {
        try {
            sourceType = "collection_ringtone";
            listView = view.findViewById(R.id.listsearch_ringtone);
            keywordList = view.findViewById(R.id.list_keyword);
            progressBar = view.findViewById(R.id.progress_bar_loading);
            // The saved preference replaces the default count of skipped keywords.
            fixedKeywordCount = AppPrefs.getInstance().getInt("fixedKeywordNum", fixedKeywordCount);
            SearchActivity activity = getHostActivity();
            // Registered with the class name as its key.
            activity.addSearchListener(getClass().getName(), searchListener);
            // A search key handed over by the activity is taken here and fed straight to the
            // search listener; without one, the listener gets an empty string.
            initialKeyword = activity.takePendingSearchKey();
            searchListener.onResult(!TextUtils.isEmpty(initialKeyword) ? initialKeyword : "");
            Analytics.getInstance().logScreen(getHostActivity(), "SearchScreen");
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, "Error: ");
        }

    }

    StringListener searchListener = new SearchQueryListener(this);

    private AbsListView.OnScrollListener searchScrollListener = new SearchScrollLoadListener(this);

    private void showResults(List<Ringtone> ringtones) {
        if (ringtones != null && ringtones.size() > 0) {
            RingtoneCacheUtils.syncDownloadedFiles(ringtones);
        }

        // The first delivered page creates the adapter and attaches the click, download and scroll
        // listeners; later pages reuse that adapter.
        if (adapter == null) {
            adapter = new RingtoneListAdapter(getHostActivity(), sourceType, ringtones);
            adapter.setViewListener(itemClickListener);
            adapter.addListener(downloadListener);
            listView.setOnScrollListener(searchScrollListener);
            listView.setAdapter(adapter);
        } else if (requestCount <= 1) {
            adapter.setRingtones(ringtones);
            listView.scheduleLayoutAnimation();
        } else {
            adapter.appendRingtones(ringtones);
        }
        listView.setVisibility(View.VISIBLE);
        listView.setSelection(listPosition);
        // A non-empty list fills its parent, and an empty one wraps its content.
        if (ringtones.size() > 0)
            listView.getLayoutParams().height = ListView.LayoutParams.MATCH_PARENT;
        else if (ringtones.size() == 0)
            listView.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
    }

}
