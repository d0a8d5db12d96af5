/*
 * Shows the user's downloaded or favorite ringtones in one list, switched by two tab buttons.
 * onInitViews finds the views and starts on downloads. onResume and each button click call reload,
 * which restyles the tabs and passes the chosen cached list to showResults. UserDownloadListener,
 * attached to the adapter, reloads the list from downloads when a download update is reported.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmevan.halloween.collections.MainActivity;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.adapter.RingtoneListAdapter;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends RingtoneListFragment<MainActivity> implements View.OnClickListener {
    /**
     * Created when the field is set up, holding this fragment, and added to the adapter when
     * showResults first builds it.
     */
    private KeyValueListener<Ringtone> updateListener = new UserDownloadListener(this);

    /**
     * True for the downloads tab and false for favorites; onClick sets it from the clicked
     * button's id.
     */
    private boolean showingDownloads = true;
    private TextView downloadButton;
    private TextView favoriteButton;

    private void reload() {
        updateTabButtons();
        showResults(showingDownloads ? RingtoneCacheUtils.getDownloadedRingtones() : RingtoneCacheUtils.getFavoriteRingtones(getContext()));
    }

    private void updateTabButtons() {
        if (showingDownloads) {
            downloadButton.setBackgroundResource(R.drawable.bg_btn_user_selected);
            favoriteButton.setBackgroundResource(R.drawable.bg_btn_user);
        } else {
            downloadButton.setBackgroundResource(R.drawable.bg_btn_user);
            favoriteButton.setBackgroundResource(R.drawable.bg_btn_user_selected);
        }
    }

    void showResults(List<Ringtone> result) {
        // Any preview is stopped before the rows change, and a null list is shown as empty.
        RingtonePlayer.getInstance().resetPlayer();
        if (result == null)
            result = new ArrayList<>();

        // The adapter is built only on the first call and after that just gets new rows, so the
        // listeners and scroll listener are attached once and pageOffset is applied only then.
        RingtoneListAdapter adapter = (RingtoneListAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new RingtoneListAdapter(getHostActivity(), sourceType, result);
            adapter.setViewListener(itemClickListener);
            adapter.addListener(updateListener);
            listView.setOnScrollListener(scrollListener);
            listView.setAdapter(adapter);
            listView.setSelection(pageOffset);
        } else {
            adapter.setRingtones(result);
        }
        if (result.size() > 0)
            listView.getLayoutParams().height = ListView.LayoutParams.MATCH_PARENT;
        else if (result.size() == 0)
            listView.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View createListView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_user, parent, false);
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume, so the list is read again from the cache each time the
        // fragment resumes.
        reload();
        super.onResume();
    }

    @Override
    protected void onInitViews(View view) {
        try {
            sourceType = "profile_collection";
            listView = view.findViewById(R.id.list_data_user);
            listView.setVisibility(View.VISIBLE);
            progressBar = view.findViewById(R.id.progress_bar_loading);
            downloadButton = view.findViewById(R.id.download_user);
            downloadButton.setOnClickListener(this);
            favoriteButton = view.findViewById(R.id.favorite_user);
            favoriteButton.setOnClickListener(this);
            showingDownloads = true;
            hasMore = false;
            Analytics.getInstance().logScreen(getHostActivity(), "ProfileScreen");
        } catch (Exception ex) {
            RingtoneCacheUtils.logError(ex, "Error: ");
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the downloads button selects favorites.
        showingDownloads = v.getId() == R.id.download_user;
        reload();
    }
}
