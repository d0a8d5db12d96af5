/*
 * Dropdown adapter for search suggestions. SuggestionFilter calls findSuggestions in its filtering
 * step and hands the results back as the suggestions list, which getView shows one name per row. A
 * query starting with # is matched against collection names instead, and each matching collection
 * is wrapped as a Ringtone whose name carries the # prefix and whose third argument is the
 * collection's hashtag.
 */
package com.welmevan.halloween.collections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RingtoneSuggestAdapter extends BaseAdapter implements Filterable {
    /**
     * Both are written by SuggestionFilter: suggestions holds the rows on screen, and query holds
     * the last text searched, used to skip repeat searches.
     */
    List<Ringtone> suggestions = new ArrayList<>();
    private Context context;
    String query = "";

    public RingtoneSuggestAdapter(Context context) {
        this.context = context;
    }

    /**
     * Blank input gives an empty list; an exception is logged, not thrown, and whatever was
     * gathered before it is returned.
     */
    final List<Ringtone> findSuggestions(String query) {
        List<Ringtone> results = new ArrayList<>();
        try {
            if (!RingtoneCacheUtils.isBlank(query)) {
                // Plain text goes to the repository's ringtone suggestions; only the # branch
                // below works on collections.
                if (!query.startsWith("#"))
                    results = DataRepository.getSuggestions(query, 5);
                else {
                    List<Collection> collections = DataRepository.getCollections();
                    // For example #hal gives qr hal, and a collection named Halloween matches
                    // since both sides are lowercased and compared as a prefix; a bare # lists
                    // every collection.
                    if (query.length() > 1) {
                        String qr = query.substring(1).toLowerCase();
                        for (Collection c : collections) {
                            if (c.getName().toLowerCase().startsWith(qr))
                                results.add(Ringtone.newRingtone(c.getId(), "#".concat(c.getName()), c.getHashtag()));
                        }
                    } else {
                        for (Collection c : collections) {
                            results.add(Ringtone.newRingtone(c.getId(), "#".concat(c.getName()), c.getHashtag()));
                        }
                    }

                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
        return results;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    public Ringtone getItem(int index) {
        return suggestions.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * A recycled convertView is reused; if none was given and the inflater service is unavailable,
     * null is returned.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        TextView nameText =null;
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                convertView = layoutInflater.inflate(
                        R.layout.dropdown_item_line,
                        parent, false);
            }
        }
        if (convertView != null) {
            nameText = (TextView) convertView.findViewById(R.id.text_display);
        }

        if (nameText != null)
        nameText.setText(getItem(index).getName());
        return convertView;
    }

}
