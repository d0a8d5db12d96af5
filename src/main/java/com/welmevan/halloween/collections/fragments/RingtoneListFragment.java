/*
 * Base class for screens that list ringtones and play them through the shared RingtonePlayer.
 * Subclasses supply the layout in createListView and wire views in onInitViews, both called from
 * onCreateView. They fill either the ListView, paged by ScrollLoadListener and appendRingtones, or
 * a RecyclerView backed by CollectionFragmentAdapter. Selection state (position, lastPosition,
 * playingRingtoneId) is shared by selectRingtone, openDetail, prefetchNext, the preview timer and
 * the listener objects built at field initialisation. Collections and promoted apps load through
 * AsyncTasks that hold weak references and call back into showCollections and showApps.
 * getHostActivity returns null until onCreate has run.
 */
package com.welmevan.halloween.collections.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.halloween.collections.BaseNavigationActivity;
import com.welmevan.halloween.collections.DetailActivity;
import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.PagedList;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.listeners.ViewListener;
import com.welmevan.halloween.collections.model.App;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class RingtoneListFragment<T extends BaseNavigationActivity> extends Fragment {
    /**
     * Points at the fragment whose `onCreate` ran most recently, so it follows the newest instance, not
     * the visible one.
     */
    protected static RingtoneListFragment currentFragment;
    /**
     * Set in onCreate from getActivity through an unchecked cast; null before then.
     */
    private T host;
    /**
     * Read from prefs in onCreateView. While it is true and the session counter exceeds maxListen,
     * selecting a new ringtone opens the detail screen instead of playing it.
     */
    private boolean adsEnabled;
    /**
     * Holds at most one timer; every start first cancels the previous one.
     */
    protected CountDownTimer countdownTimer;
    /**
     * Id of the ringtone last started from this fragment, -1 before any; compared with the next
     * ringtone so a playing one is not restarted.
     */
    protected int playingRingtoneId = -1;
    protected ProgressBar progressBar;
    /**
     * Row whose detail button, spinner and highlight are cleared on the next selection.
     */
    protected int lastPosition = -1;
    /**
     * Adapter index of the selected row, -1 for none; getItemView returns null for -1.
     */
    protected int position = -1;
    protected View tutorialView;
    /**
     * When set and position is at least 0, onResume rebinds this row.
     */
    protected View cachedItemView = null;
    protected RecyclerView recyclerView;
    protected int pageOffset = 0;
    /**
     * Plays allowed per session before the ad gate; the default of 7 is replaced by the
     * "max_listen" preference in onCreateView.
     */
    private int maxListen = 7;
    /**
     * Kept across onCreateView calls so the old root can be detached from its parent before a new
     * one is inflated.
     */
    private View rootView = null;
    protected ListView listView;
    /**
     * Becomes false once a page returns fewer than a full page of items.
     */
    protected boolean hasMore = true;

    protected String sourceType;


    protected AbsListView.OnScrollListener scrollListener = new ScrollLoadListener(this);

    /**
     * Append more ringtones to list
     *
     * @param ringtones
     */
    void appendRingtones(final PagedList<Ringtone> ringtones) {
        final List<Ringtone> items = ringtones.nextPage();
        hasMore = items.size() == RingtoneCacheUtils.pageSize;
        if (items.size() > 0) {
            RingtoneListAdapter adapter = ((RingtoneListAdapter) listView.getAdapter());
            adapter.appendRingtones(items);
        }
    }


    /**
     * These listeners are created with this instance and call back into it.
     */
    protected KeyValueListener<Ringtone> downloadListener = new UpdateDownloadListener(this);
    protected KeyValueListener<Ringtone> gridDownloadListener = new UpdateDownloadGridListener(this);
    private RingtonePlayer.PlaybackListener playerListener = new PlayerStateHandler(this);
    private RingtonePlayer.RingtoneListener playerCallback = new PlaybackHandler(this);
    protected ViewListener itemClickListener = new ListItemBinder(this);
    protected ViewListener collectionBinder = new CollectionItemBinder(this);
    protected ViewListener ringtoneBinder = new GridItemBinder(this);


    public RingtoneListFragment() {
    }

    /**
     * Always inflates a new root after detaching the old one; a null container means no layout
     * params come from a parent. The player is paused and the timer cancelled so nothing from
     * another screen keeps running. All of this shares one try: if onInitViews throws, the pause
     * and the preference reads are skipped, and maxListen and adsEnabled keep their previous
     * values.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (rootView != null) {
            try {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rootView = createListView(layoutInflater, null);
        try {
            onInitViews(rootView);
            RingtonePlayer.getInstance().pause();
            cancelTimer();
            maxListen = AppPrefs.getInstance().getInt("max_listen", maxListen);
            adsEnabled = AppPrefs.getInstance().isSupportInter();
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, "Error: ");
        }
        return rootView;
    }

    protected abstract void onInitViews(View view);


    protected abstract View createListView(final LayoutInflater inflater, final ViewGroup container);

    /**
     * Plays the tapped ringtone, or pauses/resumes it when it is already the player's current
     * ringtone. Afterwards the selected row gets the detail button and a highlight that depends on
     * sourceType. Any failure is logged and swallowed.
     */
    protected void selectRingtone(ProgressBar progressBar, final ImageView view, final Ringtone ringtone, final int position) {
        try {
            // Clears the previous selection first, so only one row shows the detail button.
            View lastView = getItemView(lastPosition);
            if (lastView != null) {
                lastView.findViewById(R.id.btn_click_detail).setVisibility(View.GONE);
                lastView.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
                lastView.findViewById(R.id.list_ringtone_layout).setBackgroundResource(R.drawable.bg_ringtone_item);

            }
            final int ringtoneId = Integer.parseInt(ringtone.getId());
            RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
            if (ringtonePlayer.getCurrentRingtoneId() != ringtoneId) {
                // Ad gate. With maxListen 7, once the session counter reaches 8, a new selection
                // opens DetailActivity with autoplay and the counter is not incremented.
                if (RingtoneCacheUtils.getSessionCounter() > maxListen && adsEnabled) {
                    openDetail(ringtone, true, position);
                } else {
                    CollectionFragmentAdapter.selectedViewHash = view.hashCode();
                    // position and lastPosition both move to the new row, so the next selection
                    // clears this one.
                    playingRingtoneId = ringtoneId;
                    this.position = position;
                    lastPosition = this.position;
                    ringtonePlayer.play(ringtone, getHostActivity(), progressBar, view, this.sourceType);
                    RingtoneCacheUtils.incrementSessionCounter();
                }
            } else {
                // Same ringtone as the player's current one: pause or resume only, with no counter
                // increment.
                ringtonePlayer.togglePlayPause();
            }
            // On the ad path openDetail has already set position; on the toggle path it is
            // unchanged, so the highlight returns to the same row.
            final View itemView = getItemView(this.position);
            if (itemView != null) {
                itemView.findViewById(R.id.btn_click_detail).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.btn_click_detail).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_btn_detail));
                View item = itemView.findViewById(R.id.list_ringtone_layout);
                if (this.sourceType.equals("collection_ringtone")) {
                    item.setBackgroundResource(R.drawable.bg_ringtone_item_collection_select);
                } else if (this.sourceType.equals("profile_collection")) {
                    item.setBackgroundResource(R.drawable.bg_ringtone_item_profile_select);
                } else {
                    item.setBackgroundResource(R.drawable.bg_ringtone_item_select);
                }


            }
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }


    protected void onPlaybackEnd() {
    }

    /**
     * Toggle ringtone status: like or dislike
     *
     * @param ringtone
     * @param likeIcon
     */
    protected void toggleFavorite(final Ringtone ringtone, final ImageView likeIcon) {
        try {
            List<Ringtone> favorites = RingtoneCacheUtils.getFavoriteRingtones(getContext());
            final boolean existed = favorites.remove(ringtone);
            if (existed) {
                likeIcon.setImageResource(R.drawable.img_favorite_status);
            } else {
                favorites.add(0, ringtone.favorite(true));
                likeIcon.setImageResource(R.drawable.img_favorited_status);
            }
            RingtoneCacheUtils.saveFavorites(getContext(), favorites);
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    /**
     * Resets the player and records the row as selected before starting DetailActivity. `autoPlay`
     * travels as the "isPlay" extra.
     */
    protected void openDetail(final Ringtone ringtone, final boolean autoPlay, final int pos) {
        RingtonePlayer.getInstance().resetPlayer();
        this.position = pos;
        lastPosition = this.position;
        Intent intent = new Intent(getContext(), DetailActivity.class);
        // The ringtone travels as JSON under "KeyRingtone".
        intent.putExtra("KeyRingtone", new com.google.gson.Gson().toJson(ringtone));
        intent.putExtra("isPlay", autoPlay);
        // Needed because getContext may be the application context once the fragment is detached.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    /**
     * Empty default; CollectionFragment overrides it.
     */
    protected void search(final String query, final String id) {
    }

    /**
     * Empty default; CollectionFragment overrides it.
     */
    protected void showCollections(final List<Collection> items) {
    }

    /**
     * Show list of apps
     *
     * @param apps list of app
     */
    protected void showApps(List<App> apps) {
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.addApps(apps);
        }
    }


    /**
     * Redraw list view
     * - after selecting another ringtone to update state of previous ringtone
     * - update state of ringtone
     */
    @Override
    public void onResume() {
        try {
            cancelTimer();
            // Rebinds the cached row, then resets position to -1 so the selection is forgotten
            // after returning.
            if (cachedItemView != null && position >= 0) {
                listView.getAdapter().getView(position, cachedItemView, listView);
                position = -1;
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            hideItemProgress();
            // Registers this fragment's listeners on the singleton player, replacing those of
            // whichever fragment registered last.
            RingtonePlayer.getInstance().setPlaybackListener(playerListener);
            RingtonePlayer.getInstance().setRingtoneListener(playerCallback);
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, getClass().getSimpleName() + "update list view failed");
        }
        super.onResume();
    }

    /**
     * For the ListView, getItemView builds a detached row for off-screen positions, so the next
     * ringtone is still played.
     */
    protected void prefetchNext() {
        try {
            RingtoneListAdapter adapter = (RingtoneListAdapter) listView.getAdapter();
            if (adapter != null && adapter.getCount() > position + 1) {
                final Ringtone ringtone = getNextRingtone();
                View itemView = getItemView(position + 1);
                if (itemView != null) {
                    ImageView img = (ImageView) itemView.findViewById(R.id.icon_ringtone_status_left);
                    selectRingtone((ProgressBar) itemView.findViewById(R.id.progressBarTimeRingDetail), img, ringtone, position + 1);
                }
            }
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
    }

    /**
     * Cancel timer on ringtone preview
     */
    protected void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Loads collections, leaving out the halloween one
     */
    protected void loadHalloween() {
        loadCollections("halloween");
    }

    /**
     * Load all collections except the one matching the given id, name or hashtag
     *
     * @param excluded id, name or hashtag of the collection to leave out
     */
    protected void loadCollections(final String excluded) {
        new CollectionLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, excluded);
    }

    /**
     * Skipped when no network is available.
     */
    protected void loadApps() {
        if (NetworkUtils.isNetworkAvailable(getContext()))
            new AppLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on the row at position and does nothing when that row has no view.
     */
    protected void showItemProgress() {
        final View view = getItemView(position);
        if (view != null)
            view.findViewById(R.id.progress_bar_waiting).setVisibility(View.VISIBLE);
    }

    protected void hideItemProgress() {
        final View view = getItemView(position);
        if (view != null)
            view.findViewById(R.id.progress_bar_waiting).setVisibility(View.GONE);
    }

    protected void onRingtonesLoaded() {

    }


    /**
     * Shows the countdown icon on the current item and starts a 3 second timer
     * unless the next ringtone is already playing
     */
    public void startPreviewTimer() {
        try {
            final View view = getItemView(position);
            final Ringtone ringtone = getNextRingtone();
            // A non-numeric id throws here, and the catch below logs it without starting the
            // timer.
            final int ringtoneId = Integer.parseInt(ringtone.getId());
            if (view != null && playingRingtoneId != ringtoneId) {
                final ImageView iconStatus = (ImageView) view.findViewById(R.id.icon_ringtone_status_left);
                iconStatus.setImageResource(R.drawable.icon_ringtone_3);
                cancelTimer();
                // Counts 3000 ms in 1000 ms ticks on the status icon.
                countdownTimer = new IconAnimationTimer(this, 3000L, 1000L, iconStatus);
                countdownTimer.start();
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }

    /**
     * Example: first visible position 10 with 5 children covers rows 10 to 14, so row 12 is child
     * 2. Row 20 gets a new view from the adapter that is not attached to the list.
     */
    protected View getItemView(final int selectedPosition) {
        if (listView == null || selectedPosition < 0) {
            return null;
        }
        int firstPosition = listView.getFirstVisiblePosition();
        int wantedChild = selectedPosition - firstPosition;
        int lastPosition = firstPosition + listView.getChildCount() - 1;

        // item at selectedPosition not in display
        if (selectedPosition < firstPosition || selectedPosition > lastPosition) {
            return listView.getAdapter().getView(selectedPosition, null, listView);
        } else {
            return listView.getChildAt(wantedChild);
        }
    }

    /**
     * Find a collection by id, name or hashtag
     *
     * @param text - id, name or hashtag
     * @return collection object found
     */
    protected Collection findCollection(final String text) {

        try {
            String id = text.replace("#", "");
            final List<Collection> collections = DataRepository.getCollections();
            for (Collection ringtoneCollection : collections) {
                if (ringtoneCollection.getId().equalsIgnoreCase(id)
                        || ringtoneCollection.getName().equalsIgnoreCase(id) || ringtoneCollection.getHashtag().equalsIgnoreCase(id)) {
                    return ringtoneCollection;
                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
        return null;
    }

    /**
     * Load collections, leaving out the one matching the id, name or hashtag
     */
    protected static class CollectionLoadTask extends AsyncTask<String, Void, List<Collection>> {
        private WeakReference<RingtoneListFragment> fragmentRef;
        private String searchQuery;

        private CollectionLoadTask(RingtoneListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(String... strings) {
            final RingtoneListFragment fragment = fragmentRef.get();
            // Cancelling here means onPostExecute is not called for this run.
            if (fragment == null || fragment.getActivity() == null)
                cancel(true);
            else {
                // Set on the background thread and read in onPostExecute to pick the collection to
                // leave out.
                searchQuery = strings[0];
                return DataRepository.getCollections();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Collection> result) {
            final RingtoneListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null)
                cancel(true);
            else {
                fragment.hideProgress();
                try {
                    if (result != null) {
                        // Only the first match is removed, and the break ends the loop right after
                        // the removal.
                        for (Collection collection : result) {
                            if (collection.getId().equalsIgnoreCase(searchQuery)
                                    || collection.getName().equalsIgnoreCase(searchQuery) || collection.getHashtag().equalsIgnoreCase(searchQuery)) {
                                result.remove(collection);
                                break;
                            }
                        }
                        fragment.showCollections(result);
                    }
                } catch (Exception e) {
                    RingtoneCacheUtils.logError(e);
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
     * Load more apps
     */
    private static class AppLoadTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<RingtoneListFragment> fragmentRef;

        private AppLoadTask(RingtoneListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<App> doInBackground(String... params) {
            return DataRepository.getMoreApps();
        }

        @Override
        public void onPostExecute(List<App> result) {
            super.onPostExecute(result);
            final RingtoneListFragment fragment = fragmentRef.get();
            // A null result is treated like a gone fragment, so the spinner is not hidden.
            if (fragment == null || fragment.getActivity() == null || result == null)
                cancel(true);
            else {
                fragment.hideProgress();
                if (result.size() > 0) {
                    fragment.showApps(result);
                }
            }
        }
    }

    /**
     * Returns an empty Ringtone on any failure, such as reading past the last row; callers then
     * parse its id.
     */
    protected Ringtone getNextRingtone() {
        try {
            RingtoneListAdapter ringtoneListAdapter = (RingtoneListAdapter) listView.getAdapter();
            return ringtoneListAdapter.getItem(position + 1);
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex);
        }
        return new Ringtone();
    }

    protected T getHostActivity() {
        return host;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFragment = this;
        host = (T) getActivity();
    }


    /**
     * Falls back to the application context, so callers still get a Context after the fragment
     * detaches.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            context = MainApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    /**
     * Leaving the screen stops the preview timer and pauses playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
        RingtonePlayer.getInstance().pause();
    }
}
