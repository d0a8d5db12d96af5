/*
 * Shows a list of apps in a single RecyclerView. onInitViews finds the list and progress bar,
 * gives the list a linear layout, calls loadApps and logs the screen view. If any step throws, the
 * later steps are skipped and the error is logged. showApps fills the adapter with the app list.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welmevan.halloween.collections.MainActivity;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.App;

import java.util.ArrayList;
import java.util.List;

public class MoreAppFragment extends RingtoneListFragment<MainActivity> {

	@Override
	protected View createListView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_moreapp, container, false);
	}

	@Override
	protected void onInitViews(View root) {
	    try {
            recyclerView = root.findViewById(R.id.list_moreApp);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            progressBar = root.findViewById(R.id.progress_bar_loading);
            loadApps();

			Analytics.getInstance().logScreen(getHostActivity(), "MoreAppScreen");
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "Error: ");
        }
	}

	@Override
    protected void showApps(List<App> apps) {
        CollectionFragmentAdapter adapter = (CollectionFragmentAdapter) recyclerView.getAdapter();
        // On the first call it creates the adapter with an empty ringtone list and the fall-down
        // animation, so the apps are its content. Later calls only replace the apps.
        if (adapter == null) {
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(animation);
            adapter = new CollectionFragmentAdapter(getHostActivity(), sourceType, new ArrayList<>());
            adapter.setApps(apps);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setApps(apps);
        }
	}
}
