/*
 * Animation callback for DetailActivity that changes its views only in onAnimationEnd; start and
 * repeat do nothing.
 */
package com.welmevan.halloween.collections;

import android.view.View;
import android.view.animation.Animation;

/**
 * Swaps the settings panel for the detail text only after the animation ends, so the panel stays
 * visible while it plays.
 */
class HideSettingsAnimationListener implements Animation.AnimationListener {
    final DetailActivity activity;

    HideSettingsAnimationListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both settings views are hidden before the detail text is shown, so the two never appear
        // together.
        activity.layoutSettingDefault.setVisibility(View.GONE);
        activity.setSettingTextVisibility(View.GONE);
        activity.setDetailTextVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
