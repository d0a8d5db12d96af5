/*
 * Search field that passes its keyboard input to one listener and shows an optional spinner while
 * suggestions filter. Both the listener and the spinner are set after the view is created and may
 * stay unset. Each event reaches the listener as a KeyValue whose key is the field's text when the
 * event arrives. Editor actions reach the listener once, through onEditorAction.
 */
package com.welmevan.halloween.collections.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.welmevan.halloween.collections.listeners.KeyValue;
import com.welmevan.halloween.collections.listeners.KeyValueListener;

/**
 * The search box. It hands its key presses and keyboard actions to the event listener, keyed by the
 * current text: a key press as its KeyEvent (before the key changes the text), a keyboard action
 * (search, done, go) as a KeyEvent whose action is the EditorInfo action id. The loading indicator
 * shows while suggestions are being filtered.
 */
public class RingAutoCompleteTextView extends AutoCompleteTextView {
    private KeyValueListener<KeyEvent> eventListener;
    private ProgressBar loadingIndicator;

    public RingAutoCompleteTextView(Context context) {
        super(context);
    }

    public RingAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(KeyValueListener<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    private void sendEvent(KeyEvent event) {
        if (eventListener != null) {
            // The text is read before super handles the key, so a typed character is not yet in
            // the key.
            eventListener.onValue(new KeyValue<>(getText().toString(), event));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Enter that TextView makes of a keyboard action was already sent by onEditorAction.
        if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0) {
            sendEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // KeyEvent(action, code) puts the editor action id in the action slot. The listener sees
        // it before super acts on the action.
        sendEvent(new KeyEvent(actionCode, KeyEvent.KEYCODE_UNKNOWN));
        super.onEditorAction(actionCode);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            // Shown before super starts the filter, so that a filter that finishes at once still
            // hides the spinner afterwards.
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            // Hidden on every completion, including one with zero results.
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
