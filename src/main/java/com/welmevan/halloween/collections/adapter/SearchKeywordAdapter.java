/*
 * RecyclerView adapter for a list of search keywords. Positions 0 to 2 show fixed localized #
 * labels for top new, top downloads and top downloads global in place of the list's entries, and
 * later positions show the keyword text as given. Each bound row gets a KeywordClickListener
 * carrying its position, which forwards taps to the one OnKeywordClickListener set on the adapter.
 */
package com.welmevan.halloween.collections.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordAdapter extends RecyclerView.Adapter<SearchKeywordAdapter.KeywordViewHolder> {
    private List<String> keywords = new ArrayList<>();

    /**
     * The list is kept by reference and getItemCount reads its size, so it must not be null; its
     * entries 0 to 2 are counted but their text is never shown.
     */
    public SearchKeywordAdapter(List<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    @Override
    public void onBindViewHolder(@NonNull KeywordViewHolder keywordViewHolder, int i) {
        try {
            if (i == 0) {
                keywordViewHolder.nameText.setText("#" + keywordViewHolder.nameText.getContext().getString(R.string.top_new));
            } else if (i == 1) {
                keywordViewHolder.nameText.setText("#" + keywordViewHolder.nameText.getContext().getString(R.string.top_downloads));
            } else if (i == 2) {
                keywordViewHolder.nameText.setText("#" + keywordViewHolder.nameText.getContext().getString(R.string.top_downloads_global));
            } else {
                keywordViewHolder.nameText.setText(keywords.get(i));
            }
            // A new listener is set on every bind so a recycled row reports its current position,
            // not the one it first showed.
            keywordViewHolder.keywordLayout.setOnClickListener(new KeywordClickListener(this, i));
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e);
        }
    }

    @NonNull
    @Override
    public KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_row, viewGroup, false);
        return new KeywordViewHolder(view);
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private View keywordLayout;
        private KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_item);
            keywordLayout = itemView.findViewById(R.id.layout_keyword);
        }
    }

    /**
     * Package-private so KeywordClickListener can read it at click time; setting it after rows are
     * bound still takes effect.
     */
    OnKeywordClickListener clickListener;
    public void setOnKeywordClickListener(OnKeywordClickListener l) {
        clickListener = l;
    }
    /**
     * pos is the adapter position, so 0 to 2 mean the fixed labels, not keyword text.
     */
    public interface OnKeywordClickListener {
        void onKeywordClick(int pos);
    }
}
