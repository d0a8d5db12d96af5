/*
 * Runnable that, when run, sets an ImageView's image resource and then its background resource to
 * the IDs captured at construction, so the change can be posted and applied later.
 */
package com.welmevan.halloween.collections;

import android.widget.ImageView;

class ImageUpdateTask implements Runnable {

    final int imageRes;
    final int bgRes;
    final ImageView imageView;
    final RingtonePlayer owner;


    ImageUpdateTask(final RingtonePlayer owner, final ImageView imageView, final int imageRes, final int bgRes) {
        super();
        this.owner = owner;
        this.imageView = imageView;
        this.imageRes = imageRes;
        this.bgRes = bgRes;
    }

    @Override
    public void run() {
        imageView.setImageResource(imageRes);
        imageView.setBackgroundResource(bgRes);
    }
}
