/*
 * Counterpart of HideSettingsAnimationListener that restores only the DetailActivity's setting
 * text and leaves the settings panel and detail text as they are.
 */
package com.welmevan.halloween.collections;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the setting text again once the animation ends; start and repeat need nothing.
 */
class ShowSettingsAnimationListener implements Animation.AnimationListener {
    final DetailActivity activity;

    ShowSettingsAnimationListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.setSettingTextVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
