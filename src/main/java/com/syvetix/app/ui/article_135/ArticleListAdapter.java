/*
 * Binds a list of article records to RecyclerView rows, each showing the title, read count,
 * creation date and cover image. Tapping a row opens ArticleDetailActivity with that record's
 * fields, including its favorite flag. The whole list is replaced through setData, which then runs
 * the caller's callback.
 */
package com.syvetix.app.ui.article_135;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetix.app.R;
import com.syvetix.app.http.response.ArticleListResp;
import com.syvetix.app.util.DateUtil;
import com.syvetix.app.util.ImageLoaderHelper;

import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleListViewHolder> {

    private Context mContext;
    private List<ArticleListResp.Data> mLists;

    /**
     * setData calls this after swapping the list, so the owner can refresh its view.
     */
    interface OnUpdateUiListener {
        void update();
    }

    public ArticleListAdapter(Context ctx, List<ArticleListResp.Data> lists) {
        this.mContext = ctx;
        this.mLists = lists;
    }

    /**
     * Keeps the given list reference rather than a copy. This method does not notify the
     * RecyclerView itself, so any redraw must happen in the listener.
     */
    public void setData(List<ArticleListResp.Data> lists, OnUpdateUiListener listener) {
        this.mLists = lists;
        if (listener != null) listener.update();
    }

    @Override
    public ArticleListAdapter.ArticleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_list,
                parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleListAdapter.ArticleListViewHolder holder, int position) {
        ArticleListResp.Data data = mLists.get(position);
        holder.tvTitle.setText(data.name);
        // The read count is formatted into the article_read_num string resource.
        holder.tvNum.setText(String.format(mContext.getString(R.string.article_read_num), data.view_nums));
        holder.tvCreate.setText(DateUtil.format(data.created));
        ImageLoaderHelper.displayImage(holder.ivImage, data.coverimg);
        // The lambda captures this row's record, so a recycled holder gets a fresh listener
        // pointing at its new record on each bind.
        holder.rlItem.setOnClickListener((v) ->
                ArticleDetailActivity.toArticleDetailActivity(mContext, data.name, data.summary, data.url,
                        data.coverimg, data.id, data.favorited));
    }

    @Override
    public int getItemCount() {
        // A null list, as passed at construction by ArticleListFragment, shows as zero rows.
        return mLists == null ? 0 : mLists.size();
    }

    public static class ArticleListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvCreate;
        private TextView tvNum;
        private ImageView ivImage;
        private RelativeLayout rlItem;

        public ArticleListViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCreate = itemView.findViewById(R.id.tvCreate);
            tvNum = itemView.findViewById(R.id.tvNum);
            ivImage = itemView.findViewById(R.id.ivImage);
            rlItem = itemView.findViewById(R.id.rlItem);
        }
    }
}
