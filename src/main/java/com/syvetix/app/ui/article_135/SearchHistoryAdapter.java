/*
 * Shows stored search terms in a list for SearchActivity and calls back into it. Tapping a row
 * moves the term to the front of history and opens SearchResultActivity for it. Tapping the row's
 * delete icon removes the term and asks the activity to reload, which passes the new list back in
 * through notifyDataSetChanged(List).
 */
package com.syvetix.app.ui.article_135;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetix.app.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private SearchActivity searchActivity;
    private List<String> mLists;

    public SearchHistoryAdapter(SearchActivity ctx, List<String> lists) {
        this.searchActivity = ctx;
        this.mLists = lists;
    }

    /**
     * Swaps the list reference, then triggers the standard redraw. A null list shows no rows.
     */
    public void notifyDataSetChanged(List<String> lists) {
        this.mLists = lists;
        super.notifyDataSetChanged();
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
        final String data = mLists.get(position);
        SearchWordViewHolder holder;
        // Reuses a recycled row when one is given, keeping its holder in the view tag so the view
        // lookups run once per row view.
        if (convertView == null) {
            convertView = View.inflate(searchActivity, R.layout.item_search_history, null);
            holder = new SearchWordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchWordViewHolder) convertView.getTag();
        }
        holder.tvName.setText(data);
        // Listeners are set on every bind, so a reused row acts on its current term.
        holder.rlItem.setOnClickListener(v -> {
            searchActivity.putToHistory(data);
            SearchResultActivity.toSearchResultActivity(searchActivity, data);
        });
        holder.ivDelete.setOnClickListener(v -> {
            searchActivity.removeHistory(data);
            searchActivity.getSearchHistory();
        });
        return convertView;
    }

    public static class SearchWordViewHolder {
        private TextView tvName;
        private RelativeLayout rlItem;
        private ImageView ivDelete;

        public SearchWordViewHolder(View itemView) {
            tvName = itemView.findViewById(R.id.tvName);
            rlItem = itemView.findViewById(R.id.rlItem);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
