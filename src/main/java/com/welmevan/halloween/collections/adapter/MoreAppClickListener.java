/*
 * Handles a tap on a promoted app row. It reads the App stored as the view's tag, opens its URL
 * when one is present, logs a ClickMoreApp analytics event and sends an app request through
 * MoreAppTask on the shared thread pool. It then lowers the global more-apps badge count and
 * broadcasts an UpdateBubbleNotify action on common_action_key so badge views can refresh.
 */
package com.welmevan.halloween.collections.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.App;

import web.browser.util.UrlOpener;

class MoreAppClickListener implements View.OnClickListener {
    final CollectionFragmentAdapter adapter;
    MoreAppClickListener(CollectionFragmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The row's tag must hold an App; another type fails the cast, and a null tag fails on
        // getUrl.
        App app = (App) view.getTag();
        if (app.getUrl() != null && !app.getUrl().isEmpty())
            UrlOpener.open(view.getContext(), app.getUrl());
        Analytics.getInstance().logEvent("ClickMoreApp", 1);
        // The request is sent even when the URL was empty and nothing was opened.
        new CollectionFragmentAdapter.MoreAppTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                ApiConfig.getInstance().createAppRequest(app.getId()));
        if (adapter.context != null) {
            // The decrement runs only while moreAppsBadgeCount is positive, so this handler never takes it
            // below zero. Each decrement broadcasts UpdateBubbleNotify.
            if (RingtoneCacheUtils.moreAppsBadgeCount > 0) {
                RingtoneCacheUtils.moreAppsBadgeCount--;
                Intent request = new Intent("common_action_key");
                request.putExtra("action_name", "UpdateBubbleNotify");
                adapter.context.sendBroadcast(request);
            }
        }
    }
}
