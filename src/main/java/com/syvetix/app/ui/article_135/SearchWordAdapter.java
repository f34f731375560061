/*
 * Shows search suggestion words from SearchWordResp.Data as list rows, with the first row tinted
 * differently from the rest. Tapping a row saves the word through the owning SearchActivity's
 * putToHistory and then opens SearchResultActivity for it, so the adapter uses that activity both
 * as its context and as its callback target. Callers swap in a new list with
 * notifyDataSetChanged(List), which replaces the reference and redraws.
 */
package com.syvetix.app.ui.article_135;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetix.app.R;
import com.syvetix.app.http.response.SearchWordResp;

import java.util.List;

public class SearchWordAdapter extends BaseAdapter {
    private SearchActivity searchActivity;
    private List<SearchWordResp.Data> mLists;

    public SearchWordAdapter(SearchActivity searchActivity, List<SearchWordResp.Data> mLists) {
        this.searchActivity = searchActivity;
        this.mLists = mLists;
    }

    /**
     * Replaces the held reference rather than copying it, so later changes the caller makes to
     * that list appear on the next redraw; passing null makes getCount return 0.
     */
    public void notifyDataSetChanged(List<SearchWordResp.Data> mLists) {
        this.mLists = mLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLists == null ? 0 : mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists == null ? null : mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchWordViewHolder holder;
        // Rows are recycled: a view is inflated and its holder stored as the tag only when no
        // convertView is offered, otherwise the cached holder is reused and findViewById is
        // skipped.
        if (convertView == null) {
            convertView = View.inflate(searchActivity, R.layout.item_search_word, null);
            holder = new SearchWordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchWordViewHolder) convertView.getTag();
        }
        final SearchWordResp.Data data = mLists.get(position);
        holder.tvName.setText(data.word);
        // Both branches must set a background because a recycled view keeps whatever the previous
        // row gave it; only position 0 gets the yellow shape.
        if (position == 0) {
            holder.rlItem.setBackground(searchActivity.getResources().getDrawable(R.drawable.shape_yellow_bg));
        } else {
            holder.rlItem.setBackground(searchActivity.getResources().getDrawable(R.drawable.shape_red_bg));
        }

        // The listener is set again on every bind so that a recycled row acts on the word it now
        // shows, not the one it showed before.
        holder.rlItem.setOnClickListener(v -> {
            searchActivity.putToHistory(data.word);
            SearchResultActivity.toSearchResultActivity(searchActivity, data.word);
        });

        return convertView;
    }

    public static class SearchWordViewHolder {
        private TextView tvName;
        private RelativeLayout rlItem;

        public SearchWordViewHolder(View itemView) {
            tvName = itemView.findViewById(R.id.tvName);
            rlItem = itemView.findViewById(R.id.rlItem);
        }
    }
}
