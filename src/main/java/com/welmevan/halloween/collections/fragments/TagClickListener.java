/*
 * Handles a tap on a collection row. It clears the selected position, pauses the player, searches
 * the Collection stored as the view's tag, and sets the host's title to that collection's name.
 * Failures, such as a tag that is not a Collection, are only logged.
 */
package com.welmevan.halloween.collections.fragments;

import android.view.View;

import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Collection;

class TagClickListener implements View.OnClickListener {

    final TagItemBinder binder;

    TagClickListener(TagItemBinder binder) {
        super();
        this.binder = binder;
    }

    public void onClick(View view) {
        try {
            binder.fragment.position = -1;
            RingtonePlayer.getInstance().pause();
            Collection collection = (Collection) view.getTag();
            binder.fragment.search("", collection.getId());
            binder.fragment.getHostActivity().setCollectionTitle(collection.getName());
        }
        catch(Exception exception) {
            RingtoneCacheUtils.logMessages("exception " + exception);
        }
    }
}
