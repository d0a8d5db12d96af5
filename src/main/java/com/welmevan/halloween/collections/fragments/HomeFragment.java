/*
 * Shows the home list of ringtones and reloads it whenever an "UpdateListView" broadcast arrives.
 * onInitViews registers the receiver and starts the first load. Each load is a LoadRingtonesTask
 * on the thread pool: it fetches the remote "halloween" list when AppPrefs reports full data,
 * otherwise falls back to loadRingtones, caches the result, and hands it back on the main thread
 * to showRingtones. showRingtones builds the adapter once and only updates it afterwards.
 * prefetchNext and getNextRingtone share the inherited position field and advance it past
 * "nativeAd" rows.
 */
package com.welmevan.halloween.collections.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.halloween.collections.MainActivity;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.PagedList;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.App;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFragment extends RingtoneListFragment<MainActivity> {
    /**
     * Set in onInitViews and unregistered and cleared in onDestroyView, so null means there is
     * nothing to unregister.
     */
    private UpdateReceiver receiver;

    /**
     * Static, holding the fragment only weakly, so a task that outlives the fragment does not keep
     * it alive; each callback re-checks that the fragment and its activity still exist.
     */
    private static class LoadRingtonesTask extends AsyncTask<String, String, List<Ringtone>> {

        private WeakReference<HomeFragment> fragmentRef;

        public LoadRingtonesTask(HomeFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Ringtone> doInBackground(String... objects) {
            // Stays null when the fragment is gone; onPostExecute treats null as nothing to show
            // and leaves the progress indicator as it was.
            List<Ringtone> data = null;
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return data;
            }
            try {
                // The remote list is only requested when AppPrefs reports full data; otherwise
                // data stays null and the fallback below runs.
                if (AppPrefs.getInstance().isFullData()) {
                    data = DataRepository.fetchRingtones("halloween");
                }
                // Fall back to the cached or bundled ringtones when the remote list is empty
                if (data == null || data.size() == 0) {
                    data = fragment.loadRingtones();
                }
                RingtoneCacheUtils.cacheRingtones(data);
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e);
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // An empty but non-null list hides the progress indicator and leaves the current list
            // unchanged.
            if (ringtones != null) {
                fragment.hideProgress();
                if (ringtones.size() > 0) {
                    fragment.showRingtones(ringtones);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // Runs on the main thread before doInBackground, so progress is visible for the whole
            // load.
            fragment.showProgress();
            super.onPreExecute();
        }
    }

    /**
     * Runs on the background thread: it uses the cached default online ringtones, and only when
     * those are null or empty does it load them through RingtoneCacheUtils.loadInfoRingtones with
     * the host activity.
     */
    private List<Ringtone> loadRingtones() {
        List<Ringtone> data = RingtoneCacheUtils.getDefaultOnlineRingtones();
        if (data == null || data.isEmpty()) {
            data = RingtoneCacheUtils.loadInfoRingtones(getHostActivity());
        }
        return data;
    }

    private void startLoadTask() {
        // Uses the thread pool rather than the serial default, so a broadcast during a running
        // load starts a second task; whichever finishes last sets the list.
        new LoadRingtonesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showRingtones(List<Ringtone> ringtones) {
        // Caps the list; for a list of MAX_PAGE_SIZE + 5 items only the first MAX_PAGE_SIZE are
        // kept, as a view of the original list.
        if (ringtones.size() > RingtoneCacheUtils.MAX_PAGE_SIZE) {
            ringtones = ringtones.subList(0, RingtoneCacheUtils.MAX_PAGE_SIZE);
        }
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        // First call: adds the fall-down animation, wraps the list in a PagedList, starts the
        // adapter with its first page and wires the inherited binders and download listener. Later
        // calls just pass the capped list to updateRingtones.
        if (adapter == null) {
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(animation);
            PagedList pagedRingtones = new PagedList(ringtones);
            adapter = new CollectionFragmentAdapter(getHostActivity(), sourceType, pagedRingtones.nextPage());
            adapter.setPagedList(pagedRingtones);
            adapter.setRingtoneBinder(this.ringtoneBinder);
            adapter.setCollectionBinder(this.collectionBinder);
            adapter.setDownloadListener(this.gridDownloadListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateRingtones(ringtones);
        }
        // A new PreviewTimer is started on every call, including updates.
        new PreviewTimer(this, 1000L, 1000L).start();
    }

    @Override
    public void onPlaybackEnd() {

    }

    @Override
    public void onRingtonesLoaded() {

    }

    /**
     * Moves selection to the row after position. If that row is laid out, its progress bar and
     * status icon are passed to selectRingtone; otherwise it is selected without views, and only
     * when its numeric id differs from the playing one. A non-numeric id makes parseInt throw,
     * which is logged.
     */
    @Override
    public void prefetchNext() {
        try {
            CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
            if (adapter == null || adapter.getItemCount() <= position + 1) return;
            Ringtone nextRingtone = getNextRingtone();
            View nextListItem = getItemView(position + 1);
            if (nextListItem != null) {

                // Read after getNextRingtone, which may already have advanced position past ad
                // rows, so pos indexes the returned ringtone.
                final int pos = position + 1;
                final ImageView imageViewStatus = nextListItem.findViewById(R.id.icon_ringtone_status_left);
                final ProgressBar progressBar = nextListItem.findViewById(R.id.progressBarTimeRingDetail);

                selectRingtone(progressBar, imageViewStatus, nextRingtone, pos);

            } else {
                int ringtoneId = Integer.parseInt(nextRingtone.getId());
                if (playingRingtoneId != ringtoneId) {
                    selectRingtone(null, null, nextRingtone, position + 1);
                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }

    @Override
    public void onDestroyView() {
        if (this.receiver != null) {
            getContext().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    protected View createListView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_list, container, false);
    }

    @Override
    public void search(String tag, String collection) {
        // A null or empty collection is ignored.
        if (TextUtils.isEmpty(collection)) {
            return;
        }
        getHostActivity().selectCollection(collection);
    }

    @Override
    public void showCollections(List<Collection> collections) {
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCollections(collections);
        }
        // Called whether or not an adapter exists yet.
        loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRingtonesLoaded is empty here, so this has no effect in this class.
        onRingtonesLoaded();
    }

    @Override
    protected void onInitViews(View root) {
        try {
            // If any step throws, the later steps are skipped and the error is logged. The
            // receiver can then stay null, and onDestroyView() skips unregistering it.
            sourceType = "home_ringtone";
            recyclerView = root.findViewById(R.id.list_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = root.findViewById(R.id.progress_bar_loading);
            tutorialView = root.findViewById(R.id.container_tut);
            startLoadTask();
            this.receiver = new UpdateReceiver();
            // The action string must match the one used by whoever sends the reload broadcast.
            getContext().registerReceiver(this.receiver, new IntentFilter("UpdateListView"));
            Analytics.getInstance().logScreen(getHostActivity(), "HomeScreen");
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "Error: ");
        }
    }

    @Override
    public void showApps(List<App> apps) {
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setApps(apps);
        }
    }

    @Override
    public View getItemView(int position) {
        // Null for a missing list, a negative position, or a row that is not currently laid out.
        if (recyclerView != null && position >= 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    public Ringtone getNextRingtone() {
        // Recursive. Each "nativeAd" row sets lastPosition to position and increments position
        // before trying the next row. For example, at position 3 with an ad at 4 and a ringtone at
        // 5, lastPosition becomes 3, position becomes 4, and item 5 is returned.
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        Ringtone ringtone = (Ringtone) adapter.getItem(position + 1);
        // Skip native ad placeholders in the list
        if ("nativeAd".equals(ringtone.getId())) {
            lastPosition = position;
            position++;
            ringtone = getNextRingtone();
        }
        return ringtone;
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast starts a full reload through a new task.
            startLoadTask();
        }
    }
}
