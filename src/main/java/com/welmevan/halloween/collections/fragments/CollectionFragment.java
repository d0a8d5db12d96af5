/*
 * Shows one collection's ringtones in a RecyclerView, followed by the other collections and then
 * promoted apps. onInitViews reads the "collection_id_key" argument and calls search. With an
 * empty query and id, search loads every collection except the halloween one; otherwise it starts
 * RingtoneLoadTask. That result goes to showRingtones, which installs a new adapter and starts
 * RelatedCollectionsTask; its result reaches showCollections, which ends by calling loadApps.
 * collectionId is shared state: search overwrites it, and the related-collections task reads it
 * later to drop the collection already on screen. Taps on collection rows come back into search
 * through TagItemBinder.
 */
package com.welmevan.halloween.collections.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.ViewListener;
import com.welmevan.halloween.collections.model.App;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends RingtoneListFragment<MainActivity> {

    /**
     * Empty until an argument or a tag tap sets it; while it stays empty, loadRelatedCollections
     * starts nothing.
     */
    private String collectionId = "";
    /**
     * Kept only so onDestroyView can cancel the related-collections load; ringtone load tasks are
     * not stored.
     */
    private RelatedCollectionsTask loadTask;

    /**
     * Binds collection rows so a tap searches the tapped collection.
     */
    private ViewListener tagClickListener = new TagItemBinder(CollectionFragment.this);

    /**
     * Static, so one value is shared by every instance: true while a specific collection or query
     * is shown, false on the collection overview.
     */
    public static boolean isSearching = false;

    public CollectionFragment() {
    }

    protected View createListView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_collection, container, false);
    }

    /**
     * Every step runs inside one try, so a failure such as a missing view id skips all later steps
     * and is only logged. sourceType is set before search so adapters and selectRingtone use the
     * collection highlight.
     */
    @Override
    protected void onInitViews(View view) {
        try {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                collectionId = arguments.getString("collection_id_key", "");
            }
            sourceType = "collection_ringtone";
            recyclerView = (RecyclerView) view.findViewById(R.id.list_ringtone);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_loading);
            tutorialView = view.findViewById(R.id.container_tut);
            getHostActivity().setSearchIcon(0, true);
            // Without an argument both strings are empty, so this takes the overview branch and
            // loads collections without the halloween one.
            search("", collectionId);

            Analytics.getInstance().logScreen(getHostActivity(), "ListCollections");
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, "Error: ");
        }
    }

    /**
     * Empty query and id turn menu mode on and load the overview. Otherwise collectionId is
     * replaced, even by an empty id when only the query is set. RingtoneLoadTask then runs on the
     * shared thread pool with the id as its only parameter, so several loads can overlap.
     */
    @Override
    public void search(final String query, final String id) {
        if (TextUtils.isEmpty(query) && TextUtils.isEmpty(id)) {
            isSearching = false;
            getHostActivity().setMenuMode(true);
            loadHalloween();
        } else {
            collectionId = id;
            isSearching = true;
            getHostActivity().setMenuMode(false);
            final RingtoneLoadTask ringtoneLoadTask = new RingtoneLoadTask(this, query);
            ringtoneLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
        }
    }

    /**
     * Reuses an existing adapter so the collections are added to ringtones already shown. Only
     * when there is no adapter yet does it build one with an empty ringtone list and the fall-down
     * animation. Either way loadApps follows, so apps are added after the collections. collections
     * must be non-null because its size is logged first.
     */
    @Override
    public void showCollections(List<Collection> collections) {
        RingtoneCacheUtils.logMessages("showCollections " + collections.size());
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            adapter = new CollectionFragmentAdapter(getHostActivity(), sourceType, new ArrayList<Ringtone>());
            adapter.setRingtoneBinder(ringtoneBinder);
            adapter.setTagListener(tagClickListener);
            adapter.setDownloadListener(gridDownloadListener);
            adapter.setCollections(collections);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCollections(collections);
        }
        loadApps();
    }

    /**
     * Fetches all collections off the main thread and passes them to showCollections, minus the
     * one being shown. The weak reference does not keep the fragment alive while the task runs.
     */
    protected static class RelatedCollectionsTask extends AsyncTask<String, Void, List<Collection>> {
        private WeakReference<CollectionFragment> fragmentRef;


        private RelatedCollectionsTask(CollectionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... strings) {
            return DataRepository.getCollections();
        }

        @Override
        protected void onPostExecute(List<Collection> result) {
            final CollectionFragment fragment = fragmentRef.get();
            // A cleared reference or a null context means the screen is gone, so nothing is shown.
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
            } else {
                fragment.hideProgress();
                try {
                    // A null or empty result leaves the list untouched; the spinner has already
                    // been hidden.
                    if (result != null && result.size() > 0) {
                        // Removes only the first collection whose id equals collectionId, and the
                        // break leaves the loop right after the removal. Example: ids [a, b, c]
                        // with collectionId b give [a, c].
                        for (Collection collection : result) {
                            if (fragment.collectionId.equals(collection.getId())) {
                                result.remove(collection);
                                break;
                            }
                        }
                        fragment.showCollections(result);
                    }
                } catch (Exception ex) {
                    RingtoneCacheUtils.logError(ex);
                }

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Loads the ringtones of one collection. With full data the repository is queried by query and
     * id. Otherwise the id is resolved through findCollection (id, name or hashtag), and ringtones
     * are fetched by that collection's name with type 1. Returns null when the fragment is gone or
     * no collection matches.
     */
    private static class RingtoneLoadTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<CollectionFragment> fragmentRef;
        private String query = "";

        private RingtoneLoadTask(CollectionFragment fragment, String query) {
            fragmentRef = new WeakReference<>(fragment);
            this.query = query;
        }

        @Override
        protected List<Ringtone> doInBackground(String... strings) {
            final CollectionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                return null;
            } else {
                final String collectionId = strings[0];
                if (AppPrefs.getInstance().isFullData()) {
                    return DataRepository.getRingtones(query, collectionId);
                } else {
                    Collection collection = fragment.findCollection(collectionId);
                    if (collection != null) {
                        return DataRepository.getRingtonesByType(collection.getName(), 1);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> result) {
            super.onPostExecute(result);
            final CollectionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null)
                cancel(true);
            else {
                fragment.hideProgress();
                // A null or empty result keeps the previous adapter, and no related collections
                // are loaded.
                if (result != null && result.size() > 0) {
                    fragment.showRingtones(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Display a list of ringtones passed as argument to screen
     *
     * @param ringtones List of ringtones
     */
    private void showRingtones(List<Ringtone> ringtones) {
        int size = ringtones.size();
        int maxSize = RingtoneCacheUtils.MAX_PAGE_SIZE;
        // Caps the list. If MAX_PAGE_SIZE were 50, 80 results would keep the first 50. subList is a
        // view of the given list.
        if (size > maxSize) {
            ringtones = ringtones.subList(0, maxSize);
        }
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // A fresh adapter replaces any earlier one, so collections and apps shown before are
        // dropped until loadRelatedCollections, showCollections and loadApps add them again.
        CollectionFragmentAdapter adapter = new CollectionFragmentAdapter(getHostActivity(), sourceType, ringtones);
        adapter.setRingtoneBinder(ringtoneBinder);
        adapter.setTagListener(tagClickListener);
        adapter.setDownloadListener(gridDownloadListener);
        recyclerView.setAdapter(adapter);
        loadRelatedCollections();
    }

    /**
     * Load related collections
     */
    private void loadRelatedCollections() {
        try {
            // A query-only search leaves collectionId empty, so no related collections load and,
            // through them, no apps.
            if (!TextUtils.isEmpty(collectionId)) {
                loadTask = new RelatedCollectionsTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    /**
     * Select the next ringtone in the list
     */
    public void prefetchNext() {
        try {
            CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() > position + 1) {
                final Ringtone ringtone = getNextRingtone();
                final View itemView = getItemView(position + 1);
                if (itemView != null) {
                    final ImageView img = (ImageView) itemView.findViewById(R.id.icon_ringtone_status_left);
                    selectRingtone((ProgressBar) itemView.findViewById(R.id.progressBarTimeRingDetail), img, ringtone, position + 1);
                } else {
                    //not exists in current screen, select but dont animation
                    final int ringtoneId = Integer.parseInt(ringtone.getId());
                    if (playingRingtoneId != ringtoneId) {
                        selectRingtone(null, null, ringtone, position + 1);
                    }
                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }


    /**
     * Cancels the related-collections task before the view goes, so its result is not delivered to
     * a destroyed view; cancel(true) may interrupt the background thread.
     */
    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }


    /**
     * Skips rows whose id is "nativeAd" by moving position forward one step and recursing, once
     * per consecutive ad. Example: position 4, row 5 an ad, row 6 a ringtone: lastPosition becomes
     * 4, position becomes 5, and row 6 is returned. Unlike the base version, exceptions are not
     * caught here.
     */
    @Override
    public Ringtone getNextRingtone() {
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        Ringtone ringtone = (Ringtone) adapter.getItem(position + 1);
        if ("nativeAd".equals(ringtone.getId())) {
            lastPosition = position;
            position += 1;
            ringtone = getNextRingtone();
        }
        return ringtone;
    }

    @Override
    protected void showApps(List<App> apps) {
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.addApps(apps);
        }
    }

    /**
     * Returns null for any row that is not bound to a view holder, such as an off-screen row, and
     * callers then skip the row animation.
     */
    @Override
    public View getItemView(int selectedPosition) {
        if (recyclerView == null || selectedPosition < 0) {
            return null;
        }
        final RecyclerView.ViewHolder item = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        View view = null;
        if (item != null){
            view = item.itemView;
        }
        return view;
    }

}
