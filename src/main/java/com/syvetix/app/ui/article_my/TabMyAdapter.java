/*
 * Binds the user's own articles into RecyclerView rows and keeps a selection map keyed by article
 * id beside the list. initData rebuilds that map whenever a list is set, giving every id the same
 * starting value, and getSelectedData reads it back to produce the subset to sync. In sync mode
 * the adapter shows only the selected items, all marked selected, with a delete icon in place of
 * the checkbox; leaving sync mode restores the full list passed in. Deleting goes through a
 * confirm dialog, a server request, and then TabMyFragment.delete so the fragment can update its
 * own list and views.
 */
package com.syvetix.app.ui.article_my;

import android.support.annotation.NonNull;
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
import com.syvetix.app.http.response.MineWxMsgResp;
import com.syvetix.app.ui.article_new.CreateActivity;
import com.syvetix.app.util.DateUtil;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TabMyAdapter extends RecyclerView.Adapter<TabMyAdapter.TabMyViewHolder> {
    private List<MineWxMsgResp.Data> mList;
    /**
     * Maps article id to its ticked state; because it is keyed by id, two items sharing an id
     * share one flag.
     */
    private Map<String, Boolean> mMap;
    private TabMyFragment tabMyFragment;
    /**
     * When true, rows show the delete icon and hide the checkbox; it changes only through
     * setSyncStatus.
     */
    private boolean isSyncStatus = false;

    public TabMyAdapter(TabMyFragment tabMyFragment, List<MineWxMsgResp.Data> mList) {
        this.tabMyFragment = tabMyFragment;
        this.mList = mList;
        initData(false);
    }

    /**
     * Resets every item's selection to isSelected before calling listener.update, so the listener
     * sees a list and map that match; the listener is where the caller triggers the redraw.
     */
    public void setData(List<MineWxMsgResp.Data> mList, boolean isSelected, OnUpdateUiListener listener) {
        this.mList = mList;
        initData(isSelected);
        if (listener != null) {
            listener.update();
        }
    }

    public void setSyncStatus(boolean isSyncStatus, List<MineWxMsgResp.Data> mList, OnUpdateUiListener listener) {
        this.isSyncStatus = isSyncStatus;
        if (isSyncStatus) {
            // getSelectedData runs against the list still held, before it is replaced, so entering
            // sync mode narrows the view to the current ticks; the mList argument is not used in
            // this branch.
            setData(getSelectedData(), true, listener);
        } else {
            setData(mList, false, listener);
        }
    }

    public List<MineWxMsgResp.Data> getSelectedData() {
        List<MineWxMsgResp.Data> selectedList = new ArrayList<>();
        // Walks in list order, so the result keeps the on-screen order; for example, list [a, b,
        // c] with b and c ticked yields [b, c].
        for (MineWxMsgResp.Data data : mList) {
            if (mMap.get(data.id)) {
                selectedList.add(data);
            }
        }
        return selectedList;
    }

    @Override
    public TabMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabMyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_my, parent, false));
    }

    @Override
    public void onBindViewHolder(TabMyViewHolder holder, int position) {
        MineWxMsgResp.Data data = mList.get(position);
        holder.tvTitle.setText(data.name);
        holder.tvCreate.setText(DateUtil.format(data.created));
        if (isSyncStatus) {
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivSelect.setVisibility(View.INVISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.INVISIBLE);
        }
        // The checkbox image is still updated in sync mode even though the checkbox is hidden
        // there.
        if (mMap.get(data.id)) {
            holder.ivSelect.setImageResource(R.drawable.ic_selected);
        } else {
            holder.ivSelect.setImageResource(R.drawable.ic_unselected);
        }
        ImageLoaderHelper.displayImage(holder.ivImage, data.coverimg);

        holder.rlItem.setOnClickListener(v -> CreateActivity.editArticle(tabMyFragment, data.id, data.creator));
        holder.ivSelect.setOnClickListener(v -> {
            // Flips the stored flag and redraws all rows so the new icon appears.
            mMap.put(data.id, !mMap.get(data.id));
            notifyDataSetChanged();
        });
        holder.ivDelete.setOnClickListener(v -> showDeleteDialog(data.id));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private void initData(boolean selected) {
        // A fresh map is built for a non-empty list; for null or empty input the old map is only
        // cleared, and it stays null if it was never built.
        if (mList != null && mList.size() > 0) {
            mMap = new HashMap<>();
            for (MineWxMsgResp.Data data : mList) {
                mMap.put(data.id, selected);
            }
        } else {
            if (mMap != null) {
                mMap.clear();
            }
        }
    }

    private void delete(final String id) {
        HttpRequester.getRequester().wxMsgsDelete(id, UserUtil.getTokenHead(), 1)
                .enqueue(new HttpHandler<BaseJsonResp>() {
                    @Override
                    public void onSuccess(Call<BaseJsonResp> call, @NonNull BaseJsonResp response) {
                        super.onSuccess(call, response);

                        // Removes the first item with this id from whichever list the adapter
                        // holds at that moment; the break right after the removal stops iterating
                        // over a list that has just changed. Outside sync mode this is the
                        // fragment's own list object.
                        for (MineWxMsgResp.Data data : mList) {
                            if (data.id.equals(id)) {
                                mList.remove(data);
                                break;
                            }
                        }
                        // The fragment then removes the id from its list and reapplies the current
                        // mode, which redraws the rows.
                        tabMyFragment.delete(id);
                    }
                });
    }

    /**
     * Shared by the row delete icon and the fragment's swipe menu; the request is sent only after
     * the user confirms.
     */
    public void showDeleteDialog(final String id) {
        ConfirmDialog dialog = new ConfirmDialog(tabMyFragment.getContext());
        dialog.setCancelable(true);
        dialog.setText("是否删除文章？");
        dialog.setOkListener(v -> {
            dialog.dismiss();
            delete(id);
        });
        dialog.show();

    }

    public List<MineWxMsgResp.Data> getList() {
        return mList;
    }

    /**
     * Called after the list and map are replaced, so the owner can update its own views and
     * redraw.
     */
    interface OnUpdateUiListener {
        void update();
    }

    public static class TabMyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvCreate;
        private TextView tvNum;
        private ImageView ivImage;
        private ImageView ivSelect;
        private ImageView ivDelete;
        private RelativeLayout rlItem;

        public TabMyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCreate = itemView.findViewById(R.id.tvCreate);
            tvNum = itemView.findViewById(R.id.tvNum);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            rlItem = itemView.findViewById(R.id.rlItem);
        }
    }
}
