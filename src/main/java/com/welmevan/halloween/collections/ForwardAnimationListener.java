/*
 * Drives the forward half of the start screen's looping loading animation: when the watched
 * animation starts, four images begin their animations together, and when it ends the fifth image
 * starts its own. StartActivity passes the reverse animation as the fifth, and that animation's
 * ReverseAnimationListener restarts the first forward animation, so the two listeners keep the
 * sequence cycling.
 */
package com.welmevan.halloween.collections;

import android.view.animation.Animation;
import android.widget.ImageView;

class ForwardAnimationListener implements Animation.AnimationListener {
    final StartActivity activity;
    final ImageView image1;
    final Animation animation1;
    final ImageView image2;
    final Animation animation2;
    final ImageView image3;
    final Animation animation3;
    final ImageView image4;
    final Animation animation4;
    final ImageView image5;
    final Animation animation5;

    ForwardAnimationListener(StartActivity activity, ImageView image1, Animation animation1, ImageView image2, Animation animation2, ImageView image3, Animation animation3, ImageView image4, Animation animation4, ImageView image5, Animation animation5) {
        this.activity = activity;
        this.image1 = image1;
        this.animation1 = animation1;
        this.image2 = image2;
        this.animation2 = animation2;
        this.image3 = image3;
        this.animation3 = animation3;
        this.image4 = image4;
        this.animation4 = animation4;
        this.image5 = image5;
        this.animation5 = animation5;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        image1.startAnimation(animation1);
        image2.startAnimation(animation2);
        image3.startAnimation(animation3);
        image4.startAnimation(animation4);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This runs only on end, so the fifth image waits until the watched animation has
        // finished.
        image5.startAnimation(animation5);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
