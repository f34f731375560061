/*
 * Shows a paged list of WeChat media entries and offers a mass-send action on each entry. Each
 * entry is a bundle of one or more articles. TabWechatFragement owns the list and passes it in
 * through setData. onBindViewHolder picks one of three layouts by article count and wires row taps
 * to WebActivity. The send icon opens showDialog, which leads either to a confirmation and then
 * wxTimingBroadsSend, or to a time picker and then wxTimingBroadsAdd. Both calls post the entry's
 * media_id together with the currently selected authorised account's appid.
 */
package com.syvetix.app.ui.article_wechat;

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
import com.syvetix.app.http.response.WxmsgsWechatResp;
import com.syvetix.app.util.DateUtil;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.CommonBottomDialog;
import com.syvetix.app.view.ConfirmDialog;

import java.util.List;

import retrofit2.Call;

public class TabWechatAdapter extends RecyclerView.Adapter<TabWechatAdapter.TabWechatViewHolder> {

    /**
     * Supplies the Context for every dialog, time picker and WebActivity launch that a row starts.
     */
    private TabWechatFragement tabWechatFragement;
    /**
     * Null until the first setData, because the fragment constructs the adapter with null;
     * getItemCount treats null as zero rows.
     */
    private List<WxmsgsWechatResp.MediaList> mList;

    public TabWechatAdapter(TabWechatFragement fragment, List<WxmsgsWechatResp.MediaList> list) {
        tabWechatFragement = fragment;
        mList = list;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView itself, then runs the listener
     * so the caller can react; the fragment's callback marks loading as complete.
     */
    public void setData(List<WxmsgsWechatResp.MediaList> list, OnUpdateUiListener listener) {
        mList = list;
        if (listener != null) {
            listener.update();
        }
    }

    @Override
    public TabWechatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabWechatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_wechat, parent, false));
    }

    @Override
    public void onBindViewHolder(final TabWechatViewHolder holder, int position) {
        // The header shows the entry's created value formatted by DateUtil, and the article rows
        // come from its content list.
        final WxmsgsWechatResp.MediaList item = mList.get(position);
        final List<WxmsgsWechatResp.Content> contentList = item.content;
        holder.tvCreate.setText(DateUtil.format(item.created));

        // 群发消息
        holder.ivMassTexting.setOnClickListener(view -> showDialog(item.media_id));

        // 设置内容
        if (contentList.size() == 1) {
            holder.tvMainTitle.setText(contentList.get(0).title);
            holder.tvMainDesc.setText(contentList.get(0).digest);
            holder.tvMainTitle.setVisibility(View.VISIBLE);
            holder.rlMainDesc.setVisibility(View.VISIBLE);
            holder.tvMainTitleBottom.setVisibility(View.GONE);
            holder.rlSecond.setVisibility(View.GONE);
            holder.rlThird.setVisibility(View.GONE);
            ImageLoaderHelper.displayImage(holder.ivMain, contentList.get(0).thumb_url);
        } else if (contentList.size() == 2) {
            holder.tvMainTitleBottom.setText(contentList.get(0).title);
            holder.tvSecondTitle.setText(contentList.get(1).title);
            holder.tvMainTitleBottom.setVisibility(View.VISIBLE);
            holder.rlSecond.setVisibility(View.VISIBLE);
            holder.rlThird.setVisibility(View.GONE);
            holder.tvMainTitle.setVisibility(View.GONE);
            holder.rlMainDesc.setVisibility(View.GONE);
            ImageLoaderHelper.displayImage(holder.ivMain, contentList.get(0).thumb_url);
            ImageLoaderHelper.displayImage(holder.ivSecondRight, contentList.get(1).thumb_url);
        } else if (contentList.size() >= 3) {
            holder.tvMainTitleBottom.setText(contentList.get(0).title);
            holder.tvSecondTitle.setText(contentList.get(1).title);
            holder.tvThirdTitle.setText(contentList.get(2).title);
            holder.tvMainTitleBottom.setVisibility(View.VISIBLE);
            holder.rlSecond.setVisibility(View.VISIBLE);
            holder.rlThird.setVisibility(View.VISIBLE);
            holder.tvMainTitle.setVisibility(View.GONE);
            holder.rlMainDesc.setVisibility(View.GONE);
            ImageLoaderHelper.displayImage(holder.ivMain, contentList.get(0).thumb_url);
            ImageLoaderHelper.displayImage(holder.ivSecondRight, contentList.get(1).thumb_url);
            ImageLoaderHelper.displayImage(holder.ivThirdRight, contentList.get(2).thumb_url);
        }

        // 链接
        holder.rlTop.setOnClickListener(view -> WebActivity.toWebActivity(tabWechatFragement.getContext(), contentList.get(0).url));
        // The second and third row listeners are attached regardless of article count; when there
        // are fewer articles those rows are GONE, so they receive no taps.
        holder.rlSecond.setOnClickListener(view -> WebActivity.toWebActivity(tabWechatFragement.getContext(), contentList.get(1).url));
        holder.rlThird.setOnClickListener(view -> WebActivity.toWebActivity(tabWechatFragement.getContext(), contentList.get(2).url));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Builds a bottom sheet with the third button hidden: "马上群发" (send now) leads to a
     * confirmation, and "定时群发" (scheduled send) leads to a time picker; each handler dismisses the
     * sheet first.
     */
    public void showDialog(String mediaId) {
        CommonBottomDialog dialog = new CommonBottomDialog(tabWechatFragement.getContext());
        dialog.txtFisrtBtn.setText("群发消息");
        dialog.setThirdBtnVisiable(View.GONE);
        dialog.setSecondButton("马上群发", v -> {
            dialog.dismiss();
            showSendDialog(mediaId);
        });
        dialog.setFourthButton("定时群发", v -> {
            dialog.dismiss();
            showDatePickerDialog(mediaId);
        });
    }

    // 时间选取器对话框
    private void showDatePickerDialog(String mediaId) {
        // The picked date is turned into a timestamp string by DateUtil, which is both shown in a
        // long toast and sent as the schedule time.
        DateUtil.showTimePickerDefault(tabWechatFragement.getContext(), (date, v) -> {
            ToastUtil.showToastLong(DateUtil.getTimestamp(date));
            wxTimingBroadsAdd(mediaId, DateUtil.getTimestamp(date));
        });
    }

    // 群发提醒
    private void showSendDialog(final String id) {
        // The dialog is cancelable, so the user can back out; only the OK listener dismisses it
        // and starts the send.
        ConfirmDialog dialog = new ConfirmDialog(tabWechatFragement.getContext());
        dialog.setCancelable(true);
        dialog.setText("是否立即群发？");
        dialog.setOkListener(v -> {
            dialog.dismiss();
            wxTimingBroadsSend(id);
        });
        dialog.show();
    }

    // 定时群发
    private void wxTimingBroadsAdd(String mediaId, String time) {
        // An empty appid is sent when no authorised account is selected; the other literal
        // arguments are passed as they stand, and the response gets only HttpHandler's default
        // handling.
        HttpRequester.getRequester().wxTimingBroadsAdd(UserUtil.getTokenHead(), 1, UserUtil.getCurMyauth() == null ? "" : UserUtil.getCurMyauth().oauth_appid, "news", mediaId, 1, time).enqueue(new HttpHandler<BaseJsonResp>() {
            @Override
            public void onSuccess(Call<BaseJsonResp> call, @NonNull BaseJsonResp response) {
                super.onSuccess(call, response);
            }
        });
    }

    // 立即群发
    private void wxTimingBroadsSend(String mediaId) {
        // Takes the same arguments as the scheduled call but without a time value.
        HttpRequester.getRequester().wxTimingBroadsSend(UserUtil.getTokenHead(), 1, UserUtil.getCurMyauth() == null ? "" : UserUtil.getCurMyauth().oauth_appid, "news", mediaId, 1).enqueue(new HttpHandler<BaseJsonResp>() {
            @Override
            public void onSuccess(Call<BaseJsonResp> call, @NonNull BaseJsonResp response) {
                super.onSuccess(call, response);
            }
        });
    }

    /**
     * Holds the item_tab_wechat views, looked up once per inflated row so that binding does no
     * view lookups.
     */
    public static class TabWechatViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCreate;
        private RelativeLayout rlItem;
        private TextView tvMainTitleBottom;
        private TextView tvMainTitle;
        private TextView tvMainDesc;
        private TextView tvThirdTitle;
        private TextView tvSecondTitle;
        private ImageView ivMassTexting;
        private ImageView ivMain;
        private ImageView ivSecondRight;
        private ImageView ivThirdRight;
        private RelativeLayout rlSecond;
        private RelativeLayout rlThird;
        private RelativeLayout rlTop;
        private RelativeLayout rlMainDesc;

        public TabWechatViewHolder(View itemView) {
            super(itemView);
            tvCreate = itemView.findViewById(R.id.tvCreate);
            rlItem = itemView.findViewById(R.id.rlItem);
            tvMainTitleBottom = itemView.findViewById(R.id.tvMainTitleBottom);
            tvMainTitle = itemView.findViewById(R.id.tvMainTitle);
            tvMainDesc = itemView.findViewById(R.id.tvMainDesc);
            tvThirdTitle = itemView.findViewById(R.id.tvThirdTitle);
            tvSecondTitle = itemView.findViewById(R.id.tvSecondTitle);
            ivMassTexting = itemView.findViewById(R.id.ivMassTexting);
            ivMain = itemView.findViewById(R.id.ivMain);
            ivSecondRight = itemView.findViewById(R.id.ivSecondRight);
            ivThirdRight = itemView.findViewById(R.id.ivThirdRight);
            rlSecond = itemView.findViewById(R.id.rlSecond);
            rlThird = itemView.findViewById(R.id.rlThird);
            rlTop = itemView.findViewById(R.id.rlTop);
            rlMainDesc = itemView.findViewById(R.id.rlMainDesc);
        }
    }

    /**
     * Package-private callback that setData runs after the list has been swapped.
     */
    interface OnUpdateUiListener {
        void update();
    }
}
