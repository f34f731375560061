/*
 * Shows the signed-in user's articles in a swipe-menu RecyclerView with paging, drag reordering
 * and a sync mode. getNewData goes back to page 1, clears the shared list and requests a page;
 * each successful response is appended to that list and handed to TabMyAdapter, and the load-more
 * listener asks for the next page. The right header button enters sync mode when something is
 * ticked, and once in it, sends the ticked ids to a chosen account; the left button leaves sync
 * mode. A broadcast receiver registered in init and removed in onDestroy reloads the list when
 * articles change elsewhere.
 */
package com.syvetix.app.ui.article_my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.http.response.MineWxMsgResp;
import com.syvetix.app.ui.base.BaseFragment;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.SyncBottomDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TabMyFragment extends BaseFragment {
    public static final int REQUEST_REFRESH = 1;
    /**
     * Page size sent to the server; a page shorter than this marks the end of the data.
     */
    private static final int mPageSize = 20;

    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.recyclerView)
    SwipeMenuRecyclerView recyclerView;

    private TabMyAdapter mAdapter;

    /**
     * The single list that every loaded page is appended to; outside sync mode the adapter holds
     * this same object.
     */
    private List<MineWxMsgResp.Data> mList = new ArrayList<>();
    /**
     * Page number of the last page requested, starting at 1; it is rolled back by one when a
     * request fails.
     */
    private int mPage = 1;
    /**
     * Passed to loadMoreFinish as whether more data exists; a short page clears it and a reload
     * sets it again.
     */
    private boolean isNextPage = true;
    private boolean isSyncStatus = false;
    private BroadcastReceiver receiver;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public void init() {
        ivLeft.setImageResource(R.drawable.ic_back);

        // mAdapter is null only on the first call, so list setup, adapter creation and receiver
        // registration happen once, while later calls only reload data.
        if (mAdapter == null) {
            tvTitle.setText(R.string.tab_mine);
            ivRight.setImageResource(R.drawable.ic_sync);

            LinearLayoutManager layoutManage = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManage);
            recyclerView.setLongPressDragEnabled(true);
            recyclerView.setOnItemMoveListener(mItemMoveListener);
            recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
            recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
            recyclerView.useDefaultLoadMore();
            recyclerView.setLoadMoreListener(mLoadMoreListener);

            mAdapter = new TabMyAdapter(this, null);
            recyclerView.setAdapter(mAdapter);
            registerReceiver();
        }

        // Every init reloads from page 1, whether or not it is the first call.
        getNewData();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.syvetix.app.ACTION_REFRESH_ARTICLE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getNewData();
            }
        };
        getContext().registerReceiver(receiver, intentFilter);
    }

    private void getNewData() {
        mPage = 1;
        // The list is emptied and the adapter told at once, so rows from earlier loads disappear
        // while the new request is in flight.
        mList.clear();
        setData();

        isNextPage = true;
        isSyncStatus = false;
        // Sync mode is left on screen too; while the view is unbound, init does it on return.
        if (tvTitle != null) {
            changeUI();
        }
        getMineWxMsg();
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

    @OnClick({R.id.ivLeft, R.id.ivRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                isSyncStatus = false;
                changeUI();
                break;
            case R.id.ivRight:
                // Entering sync mode needs at least one ticked item; once already in sync mode,
                // the same button starts the send instead.
                if (!isSyncStatus) {
                    if (mAdapter.getSelectedData().size() > 0) {
                        isSyncStatus = !isSyncStatus;
                        changeUI();
                    } else {
                        ToastUtil.showToastLong("请勾选你要同步的内容！");
                    }
                } else {
                    showSyncDialog();
                }
                break;
        }
    }

    /**
     * 点击菜单：
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = menuBridge -> {
        menuBridge.closeMenu();

        int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
        int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
        int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

        // Reads from the adapter's list, which in sync mode holds only the selected items, so the
        // position matches the row that was swiped.
        MineWxMsgResp.Data data = mAdapter.getList().get(adapterPosition);
        // 右侧菜单
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            // Menu positions follow the order items are added in mSwipeMenuCreator: 0 is preview
            // and 1 is delete.
            if (menuPosition == 0) {
                TabMyPreviewActivity.toTabMyPreviewActivity(getContext(), data.name, data.summary, data.url, data.coverimg, data.id, false);
            } else if (menuPosition == 1) {
                mAdapter.showDeleteDialog(data.id);
            }
        }
    };

    private SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
        // Both menu buttons share this width.
        int width = getResources().getDimensionPixelSize(R.dimen.size_100);

        // MATCH_PARENT 自适应高度，保持和Item一样高
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        SwipeMenuItem previewItem = new SwipeMenuItem(getContext()).setBackground(R.color.c9ded9).setWidth(width).setText("预览").setHeight(height);
        swipeRightMenu.addMenuItem(previewItem);

        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext()).setBackground(R.color.bf1e54)
                .setText("删除").setTextColor(getResources().getColor(R.color.fff)).setWidth(width).setHeight(height);
        swipeRightMenu.addMenuItem(deleteItem);
    };


    /**
     * Item拖拽移动事件。
     */
    private OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // Positions past the end of the list are refused; the list is reordered only in
            // memory, and no request saves the new order here.
            if (fromPosition < mAdapter.getList().size() && toPosition < mAdapter.getList().size()) {
                Collections.swap(mAdapter.getList(), fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Increments before requesting; for example, after page 1 has loaded this asks for
            // page 2, and a failure sets mPage back to 1.
            mPage++;
            getMineWxMsg();
            mAdapter.notifyDataSetChanged();
        }
    };

    private void setData() {
        // Hands over the shared list with every item unticked and redraws once the adapter has
        // rebuilt its map.
        mAdapter.setData(mList, false, () -> notifyDataSetChanged());
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private void changeUI() {
        // The adapter first swaps in the selected subset or the full list, and then this callback
        // updates the header to match the mode and redraws.
        mAdapter.setSyncStatus(isSyncStatus, mList, () -> {
            if (isSyncStatus) {
                tvTitle.setText(R.string.tab_mine_sync);
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setImageResource(R.drawable.ic_save);
            } else {
                ivLeft.setVisibility(View.GONE);
                tvTitle.setText(R.string.tab_mine);
                ivRight.setImageResource(R.drawable.ic_sync);
            }
            notifyDataSetChanged();
        });
    }

    private void getMineWxMsg() {
        HttpRequester.getRequester().mineWxMsg("https://www.platform.example/Iosdroid/mine/WxMsg", UserUtil.getTokenHead(), 1, mPage, mPageSize)
                .enqueue(new HttpHandler<MineWxMsgResp>() {

                    @Override
                    public void onSuccess(Call<MineWxMsgResp> call, @NonNull MineWxMsgResp response) {
                        super.onSuccess(call, response);
                        // A response without content or a list adds nothing and leaves the
                        // load-more footer unchanged.
                        if (response != null && response.content != null && response.content.datalist != null) {
                            mList.addAll(response.content.datalist);
                            // For example, with a page size of 20, a page of 7 items clears
                            // isNextPage and the footer reports that there is no more data.
                            if (response.content.datalist.size() < mPageSize) {
                                isNextPage = false;
                            }
                            setData();
                            // 第一个参数：表示此次数据是否为空。
                            // 第二个参数：表示是否还有更多数据。
                            if (recyclerView != null) {
                                recyclerView.loadMoreFinish(false, isNextPage);
                            }
                        }
                    }

                    @Override
                    public void onFinish(boolean success, Call<MineWxMsgResp> call, Response<MineWxMsgResp> response) {
                        super.onFinish(success, call, response);
                        // A failed page is asked for again on the next load.
                        if (!success) {
                            mPage--;
                            if (recyclerView != null) {
                                recyclerView.loadMoreFinish(false, isNextPage);
                            }
                        }
                    }
                });
    }

    /**
     * Called by the adapter once the server confirms a deletion; changeUI reapplies the current
     * mode, and outside sync mode that also clears every tick because the map is rebuilt unticked.
     */
    public void delete(String id) {
        for (MineWxMsgResp.Data data : mList) {
            if (data.id.equals(id)) {
                mList.remove(data);
                break;
            }
        }
        changeUI();
    }

    private void showSyncDialog() {
        // With more than one authorised account the user picks one in a bottom dialog; otherwise
        // the current account's id is used, or an empty id when there is none.
        if (UserUtil.getMyAuths() != null && UserUtil.getMyAuths().size() > 1) {
            SyncBottomDialog dialog = new SyncBottomDialog(getContext(), UserUtil.getMyAuths(), content -> sync(content.oauth_appid));
            dialog.show();
        } else {
            sync(UserUtil.getCurMyauth() == null ? "" : UserUtil.getCurMyauth().oauth_appid);
        }
    }

    private void sync(String wxid) {
        List<MineWxMsgResp.Data> list = mAdapter.getSelectedData();
        StringBuilder builder = new StringBuilder();
        // Joins the ids with commas and no trailing comma; for example, ids a, b and c give
        // "a,b,c".
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i).id);
            if (i != (list.size() - 1)) {
                builder.append(",");
            }
        }
        String ids = builder.toString();

        HttpRequester.getRequester().wxMsgsSync(UserUtil.getTokenHead(), 1, wxid, ids).enqueue(new HttpHandler<BaseJsonResp>() {
            @Override
            public void onSuccess(Call<BaseJsonResp> call, @NonNull BaseJsonResp response) {
                super.onSuccess(call, response);
                if (ivLeft != null) {
                    // Leaves sync mode through the same path as a tap on the back icon, restoring
                    // the full list with nothing ticked; the null check skips this once the view
                    // is unbound.
                    ivLeft.performClick();
                }
                ToastUtil.showToastLong(R.string.sync_ok);
            }

            @Override
            public void onFinish(boolean hasSuccess, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {
                super.onFinish(hasSuccess, call, response);
                // On failure the server's msg is shown when a body exists; appending "" turns a
                // null msg into the text "null" instead of throwing.
                if (!hasSuccess && response != null && response.body() != null) {
                    ToastUtil.showToastLong(response.body().msg + "");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in the first init.
        getContext().unregisterReceiver(receiver);
    }
}
