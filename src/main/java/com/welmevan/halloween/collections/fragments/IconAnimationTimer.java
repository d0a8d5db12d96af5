/*
 * A countdown that steps a ringtone icon through three frame images, one per tick, then restores
 * the normal icon and asks the fragment to prefetch the next item.
 */
package com.welmevan.halloween.collections.fragments;

import android.os.CountDownTimer;
import android.widget.ImageView;

import com.welmevan.halloween.collections.R;

class IconAnimationTimer extends CountDownTimer {
  int remainingFrames = 3;

  final RingtoneListFragment fragment;

  final ImageView iconView;

  IconAnimationTimer(RingtoneListFragment fragment, long millisInFuture, long countDownInterval, ImageView imageView) {
    super(millisInFuture, countDownInterval);
    this.fragment = fragment;
    this.iconView = imageView;
  }

  @Override
  public void onFinish() {
    this.iconView.setImageResource(R.drawable.icon_normal);
    this.fragment.prefetchNext();
  }

  @Override
  public void onTick(long remain) {
    // remainingFrames counts down from 3, so the ticks show frames 3, 2 and then 1; later ticks
    // keep showing frame 1 because the counter drops below 1.
    if (this.remainingFrames == 3) {
      this.iconView.setImageResource(R.drawable.icon_ringtone_3);
    } else if (this.remainingFrames == 2) {
      this.iconView.setImageResource(R.drawable.icon_ringtone_2);
    } else {
      this.iconView.setImageResource(R.drawable.icon_ringtone_1);
    }
    this.remainingFrames -= 1;
  }
}
