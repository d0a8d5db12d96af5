/*
 * Runs the search screen: an autocomplete field with suggestions, back and search icons, a request
 * button, and a SearchFragment added on first creation. doSearch fans each search out to listeners
 * registered by key, whether it comes from the keyboard through SearchKeyListener or from clicks.
 * A key passed in the "keySearch" extra is kept as pendingSearchKey, reapplied to the field on
 * resume and handed over once through takePendingSearchKey. Back clears a non-empty search before
 * it leaves the screen.
 */
package com.welmevan.halloween.collections;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.welmevan.halloween.collections.adapter.RingtoneSuggestAdapter;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.fragments.SearchFragment;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.listeners.StringListener;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.ui.RingAutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseAdActivity {
    /**
     * Keyed by caller, so registering again under the same key replaces the earlier listener
     * instead of adding a second one.
     */
    private Map<String, StringListener> searchListeners = new HashMap<>();
    /**
     * Set by ItemClickListener only for suggestion names starting with "#", and cleared for
     * others.
     */
    private Ringtone selectedRingtone;
    RingAutoCompleteTextView searchEdit;
    private KeyValueListener<KeyEvent> eventListener = new SearchKeyListener(this);
    private String pendingSearchKey = "";

    /**
     * A null key is ignored; an empty key is still sent to every listener, as back does to clear
     * results, but only a non-empty key hides the keyboard.
     */
    void doSearch(String keySearch) {
        if (keySearch != null) {
            if (keySearch.length() > 0) {
                hideKeyboard();
            }
            for (StringListener listener : searchListeners.values()) {
                // Each listener runs in its own try, so one that throws is logged and the rest
                // still get the key.
                try {
                    listener.onResult(keySearch);
                } catch (Exception ex) {
                    RingtoneCacheUtils.logError(ex, "doSearchListener");
                }
            }
        }
    }

    private void setSearchVisible(int visibility) {
        searchEdit.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            hideKeyboard();
        }
    }

    // Returns the pending search key and clears it
    public String takePendingSearchKey() {
        // After initContent the field holds the raw extra, so this can return null when the screen
        // was opened without one.
        String searchKey = pendingSearchKey;
        pendingSearchKey = "";
        return searchKey;
    }

    public Ringtone getSelectedRingtone() {
        return selectedRingtone;
    }

    // Hides the soft keyboard
    public void hideKeyboard() {
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().hide();

        bindViews();

        searchEdit = (RingAutoCompleteTextView) findViewById(R.id.edt_search);
        if (searchEdit != null) {
            searchEdit.setTypeface(RingtoneCacheUtils.getSemiboldTypeface(this));
            searchEdit.setEventListener(eventListener);
            // A threshold of 1 starts suggestions after the first typed character.
            searchEdit.setThreshold(1);
            searchEdit.setAdapter(new RingtoneSuggestAdapter(this));
            searchEdit.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
            searchEdit.setOnItemClickListener(new ItemClickListener(this));
        }

        // Both icons route to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);

        pendingSearchKey = getIntent().getStringExtra("keySearch");
        if (pendingSearchKey != null && !pendingSearchKey.isEmpty()) {
            searchEdit.setText(pendingSearchKey);
            // Setting the text can start filtering, so the drop-down is closed right after.
            searchEdit.dismissDropDown();
        }
        findViewById(R.id.btn_request).setOnClickListener(new RequestClickListener(this));

        // A recreated screen keeps its restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_search, new SearchFragment());
            fragmentTransaction.commit();
        }
    }

    public void setSelectedRingtone(Ringtone selectedRingtone) {
        this.selectedRingtone = selectedRingtone;
    }

    public void addSearchListener(String key, StringListener listener) {
        searchListeners.put(key, listener);
    }

    public void setSearchText(String text) {
        ((RingtoneSuggestAdapter) searchEdit.getAdapter()).setQuery(text);
        searchEdit.setText(text);
    }

    @Override
    public void onBackPressed() {
        // With text present, back clears the field, sends an empty search and resets the player
        // while staying on screen; a second press on the empty field leaves.
        if (searchEdit.getText() != null && !searchEdit.getText().toString().isEmpty()) {
            setSearchText("");
            doSearch("");
            RingtonePlayer.getInstance().resetPlayer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                onBackPressed();
                return;
            case R.id.img_search:
                // The drop-down is closed first, and the field's full text is searched even when
                // it is empty.
                searchEdit.dismissDropDown();
                doSearch(searchEdit.getText().toString());
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingSearchKey is not cleared here, so every resume reapplies it until takePendingSearchKey
        // consumes it.
        if (pendingSearchKey != null && !pendingSearchKey.isEmpty()) {
            // The key is trimmed here, so surrounding spaces from the extra are not shown in the
            // field.
            setSearchText(pendingSearchKey.trim());
            setSearchVisible(View.VISIBLE);
        }
    }
}
