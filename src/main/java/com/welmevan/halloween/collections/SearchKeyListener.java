/*
 * Turns key events from the search field into searches: editor done, search or go actions, Enter,
 * and delete on a key of at most one character run a search and close the suggestion drop-down.
 */
package com.welmevan.halloween.collections;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;

class SearchKeyListener implements KeyValueListener<KeyEvent> {
    final SearchActivity activity;

    SearchKeyListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValue(KeyValue<KeyEvent> container) {
        KeyEvent event = container.getValue();
        int action = event.getAction();
        String currentKey = container.getKey();
        int keyCode = event.getKeyCode();
        // && binds tighter than ||, so the length check applies only to delete; deleting with key
        // "a" searches "" to reset results.
        if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_GO || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL && currentKey.length() <= 1) {
            activity.doSearch(keyCode == KeyEvent.KEYCODE_DEL ? "" : currentKey);
            activity.searchEdit.dismissDropDown();
        }
    }
}
