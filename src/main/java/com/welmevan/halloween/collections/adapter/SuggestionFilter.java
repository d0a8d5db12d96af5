/*
 * Filter behind RingtoneSuggestAdapter: performFiltering searches for new non-empty text and
 * records it in the adapter's query, and publishResults swaps in the adapter's suggestions or
 * invalidates the list when there are none.
 */
package com.welmevan.halloween.collections.adapter;

import android.widget.Filter;

import com.welmevan.halloween.collections.model.Ringtone;

import java.util.List;

class SuggestionFilter extends Filter {
    final RingtoneSuggestAdapter adapter;

    SuggestionFilter(RingtoneSuggestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Empty text and text equal to the last query both give empty results and reset query, so
        // filtering hal three times in a row gives results, then nothing, then results again.
        if (constraint != null && constraint.length() > 0 && !adapter.query.equals(constraint.toString())) {
            adapter.query = constraint.toString();
            List<Ringtone> suggestions = adapter.findSuggestions(adapter.query);
            results.values = suggestions;
            results.count = suggestions.size();
        } else {
            adapter.query = "";
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null && results.count > 0) {
            adapter.suggestions = (List<Ringtone>) results.values;
            adapter.notifyDataSetChanged();
        } else {
            // With no results the old suggestions list is kept, but the dropdown is told its data
            // is no longer valid.
            adapter.notifyDataSetInvalidated();
        }
    }
}
