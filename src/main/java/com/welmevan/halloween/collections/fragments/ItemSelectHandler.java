package com.welmevan.halloween.collections.fragments;

import com.welmevan.halloween.collections.adapter.SearchKeywordAdapter;
import com.welmevan.halloween.collections.model.Collection;

import java.util.List;

/**
 * List positions 0 to 2 map to fixed hashtags, used only as the search field's text.
 */
class ItemSelectHandler implements SearchKeywordAdapter.OnKeywordClickListener {

        final SearchFragment fragment;
        final List items;

        ItemSelectHandler(SearchFragment fragment, List items) {
            this.fragment = fragment;
            this.items = items;
        }

        @Override
        public void onKeywordClick(int listItem) {
            String[] hashtagItems = new String[] {
                    "#newringtone",
                    "#topdown",
                    "#downworldwide",
            };
			// Positions below 3 show the hashtag in the search field, or "#" plus the collection name
			// when one is found. Either way, the item text itself is what gets searched. listItem
			// must be a valid index into items.
			if (listItem < hashtagItems.length) {
                Collection collection = this.fragment.findCollection(hashtagItems[listItem]);
                if (collection == null) {
                    fragment.getHostActivity().setSearchText(hashtagItems[listItem]);
                } else {
                    fragment.getHostActivity().setSearchText("#" + collection.getName());
                }
            } else {
                fragment.getHostActivity().setSearchText((String) this.items.get(listItem));
            }

        	this.fragment.searchListener.onResult((String) this.items.get(listItem));
        }
    }
