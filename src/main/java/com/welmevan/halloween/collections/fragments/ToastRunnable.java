/*
 * Shows a short toast with the given string resource, using the fragment's context at run time.
 * Any exception is logged under "showToast()" instead of being thrown.
 */
package com.welmevan.halloween.collections.fragments;

import android.widget.Toast;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class ToastRunnable implements Runnable {

    final SearchFragment fragment;
    final int messageResId;

    ToastRunnable(SearchFragment fragment, int messageResId) {
        this.fragment = fragment;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(fragment.getContext(), messageResId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "showToast()");
        }
    }
}
