/*
 * Handles a picked search suggestion: puts its name into the adapter query and the search field,
 * records the ringtone as selected only when the name starts with "#", and runs the search with
 * that name.
 */
package com.welmevan.halloween.collections;

import android.view.View;
import android.widget.AdapterView;

import com.welmevan.halloween.collections.adapter.RingtoneSuggestAdapter;
import com.welmevan.halloween.collections.model.Ringtone;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    ItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        Ringtone ringtone = (Ringtone) parent.getItemAtPosition(position);
        ((RingtoneSuggestAdapter) parent.getAdapter()).setQuery(ringtone.getName());
        activity.searchEdit.setText(ringtone.getName());
        // Any other pick clears an earlier selection, so a ringtone from a previous pick is not
        // kept.
        if (ringtone.getName().startsWith("#")) {
            activity.setSelectedRingtone(ringtone);
        } else {
            activity.setSelectedRingtone(null);
        }
        activity.doSearch(ringtone.getName());
    }
}
