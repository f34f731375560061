/*
 * RecyclerView adapter for the user's saved articles. Each row shows an article's title, read
 * count, creation date and cover, and a tap opens the article detail screen. A long press asks for
 * confirmation, then calls cancelCollection on the server. On success it calls refreshUI on the
 * host, but only when the context is a MyCollectionActivity. The list reference is stored, not
 * copied, and is swapped through notifyDataSetChanged(List).
 */
package com.syvetix.app.ui.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.http.response.MyCollectionListResp;
import com.syvetix.app.ui.article_135.ArticleDetailActivity;
import com.syvetix.app.util.DateUtil;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.ConfirmDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.CollectionListViewHolder> {
    private Context mContext;
    private List<MyCollectionListResp.DatalistEntity> mLists;
    public CollectionListAdapter(Context context, List<MyCollectionListResp.DatalistEntity> lists) {
        mContext = context;
        mLists = lists;
    }

    /**
     * Replaces the list and redraws every row. Null is accepted, because getItemCount treats it as
     * empty.
     */
    public void notifyDataSetChanged(List<MyCollectionListResp.DatalistEntity> lists) {
        mLists = lists;
        notifyDataSetChanged();
    }

    @Override
    public CollectionListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_article_list, viewGroup, false);
        return new CollectionListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionListViewHolder viewHolder, int position) {
        // Every displayed value comes from the item's Essence object.
        final MyCollectionListResp.DatalistEntity item = mLists.get(position);
        viewHolder.tvTitle.setText(item.Essence.name);
        // view_nums is inserted into the article_read_num format string.
        viewHolder.tvNum.setText(String.format(mContext.getString(R.string.article_read_num), item.Essence.view_nums));
        viewHolder.tvCreate.setText(DateUtil.format(item.Essence.created));
        ImageLoaderHelper.displayImage(viewHolder.ivImage, item.Essence.coverimg);
        viewHolder.rlItem.setOnClickListener(v -> {
            ArticleDetailActivity.toArticleDetailActivity(mContext, item.Essence.name, item.Essence.summary, item.Essence.url, item.Essence.coverimg, item.Essence.id, true);
        });
        // The position is captured at bind time. The listener returns showDeleteDialog's true, so
        // the long press is consumed and no click follows it.
        viewHolder.rlItem.setOnLongClickListener(v -> showDeleteDialog(item.Essence.id, position));
    }

    private boolean showDeleteDialog(String articleId, int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.setCancelable(true);
        confirmDialog.setText("是否删除收藏？");
        // The dialog is dismissed before the request starts. Cancelling it sends nothing.
        confirmDialog.setOkListener(v -> {
            confirmDialog.dismiss();
            doDelete(articleId, position);
        });
        confirmDialog.show();
        return true;
    }

    private void doDelete(String articleId, final int position) {
        HttpRequester.getRequester().cancelCollection(articleId, UserUtil.getTokenHead(), 1)
                .enqueue(new HttpHandler<BaseJsonResp>() {
                    @Override
                    public void onFinish(boolean success, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {
                        // A toast is shown for both outcomes.
                        ToastUtil.showToastLong(success ? "成功" : "失败");
                        // With any other context, a successful delete shows only the toast, and
                        // the row stays until the list is reloaded.
                        if (success && mContext instanceof MyCollectionActivity) {
                            ((MyCollectionActivity) mContext).refreshUI();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mLists == null ? 0 : mLists.size();
    }

    /**
     * The row views are looked up once per holder here and reused on every bind.
     */
    public static class CollectionListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvCreate;
        private TextView tvNum;
        private ImageView ivImage;
        private RelativeLayout rlItem;
        public CollectionListViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCreate = itemView.findViewById(R.id.tvCreate);
            tvNum = itemView.findViewById(R.id.tvNum);
            ivImage = itemView.findViewById(R.id.ivImage);
            rlItem = itemView.findViewById(R.id.rlItem);
        }
    }
}
