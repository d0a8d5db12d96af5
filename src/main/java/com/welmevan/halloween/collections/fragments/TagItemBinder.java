/*
 * Called when a collection row is bound. It attaches a new TagClickListener to the click area of
 * the GridViewHolder stored as the view's tag, so taps reach the owning CollectionFragment.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;

import com.welmevan.halloween.collections.adapter.CollectionFragmentAdapter;
import com.welmevan.halloween.collections.listeners.ViewListener;

class TagItemBinder implements ViewListener {

    final CollectionFragment fragment;

    TagItemBinder(CollectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onClick(View view) {
        TagClickListener clickListener = new TagClickListener(this);
        ((CollectionFragmentAdapter.GridViewHolder)view.getTag()).clickArea.setOnClickListener(clickListener);
    }
}
