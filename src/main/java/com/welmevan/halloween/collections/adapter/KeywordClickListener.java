/*
 * Click handler tied to one row of SearchKeywordAdapter; it forwards the position captured at bind
 * time to the adapter's keyword listener and does nothing while none is set.
 */
package com.welmevan.halloween.collections.adapter;

import android.view.View;

class KeywordClickListener implements View.OnClickListener {
    final SearchKeywordAdapter adapter;
    final int pos;

    KeywordClickListener(SearchKeywordAdapter adapter, int pos) {
        this.adapter = adapter;
        this.pos = pos;
    }

    @Override
    public void onClick(View view) {
        if (adapter.clickListener != null)
            adapter.clickListener.onKeywordClick(pos);
    }
}
