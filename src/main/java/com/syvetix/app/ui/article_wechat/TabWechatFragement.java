/*
 * Shows the current authorised account's WeChat media as an endlessly scrolling list, fetching
 * pages of mPageSize through wxmsgsWechat. Each page is appended to one mList that the adapter
 * shares. mPage, isNextPage and curWxid hold the paging state: getNewData resets them for page
 * one, the scroll listener advances the page, and the request callbacks either stop paging on a
 * short page or step the page back on failure. Picking another account from the top-right button
 * changes curWxid and reloads from page one.
 */
package com.syvetix.app.ui.article_wechat;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MyAuthResp;
import com.syvetix.app.http.response.WxmsgsWechatResp;
import com.syvetix.app.ui.base.BaseFragment;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.SyncBottomDialog;
import com.syvetix.app.view.pullview.EndlessRecyclerOnScrollListener;
import com.syvetix.app.view.pullview.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TabWechatFragement extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * A response with fewer items than this marks the last page.
     */
    private static final int mPageSize = 20;

    private LoadMoreWrapper loadMoreWrapper;
    private TabWechatAdapter mAdapter;
    private List<WxmsgsWechatResp.MediaList> mList = new ArrayList<>();
    private int mPage = 1;
    private boolean isNextPage = true;
    /**
     * Starts as the user's wechat value; switching accounts replaces it with that account's
     * oauth_appid.
     */
    private String curWxid = UserUtil.getUser()!=null?UserUtil.getUser().wechat:"";

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_wechat;
    }

    @Override
    public void init() {
        // The guard keeps the adapter, wrapper and scroll listener from being built twice if init
        // runs again, while the title, switch button and first-page reload run on every call.
        if (mAdapter == null) {
            LinearLayoutManager layoutManage = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManage);
            mAdapter = new TabWechatAdapter(this, null);
            loadMoreWrapper = new LoadMoreWrapper(mAdapter);
            recyclerView.setAdapter(loadMoreWrapper);
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    // Past the last page there is nothing to ask for.
                    if (!isNextPage) {
                        return;
                    }
                    // 加载中
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page is incremented before the request; for example, if page 3 fails,
                    // onFinish puts mPage back to 2, so the next scroll asks for 3 again.
                    mPage++;
                    wxmsgsWechat();
                }
            });
        }
        showTitle();
        showIvRight();
        getNewData();
    }

    private void getNewData() {
        mPage = 1;
        // The list is cleared and pushed to the adapter before the request so the previous
        // account's rows disappear; setData marks loading complete, and the LOADING state set just
        // after overrides that.
        mList.clear();
        setData();
        isNextPage = true;
        // 加载中
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
        wxmsgsWechat();
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

    private void setData() {
        // The same mList object is passed every time, so the fragment and adapter share one list
        // that each page's addAll grows.
        mAdapter.setData(mList, () -> updateUI());
    }

    public void updateUI() {
        // 加载完成
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    // 标题
    private void showTitle() {
        if (UserUtil.getCurMyauth() == null) {
            tvTitle.setText(R.string.tab_wechat_title);
        } else {
            tvTitle.setText(UserUtil.getCurMyauth().name);
        }
    }

    // 显示右侧切换按钮
    private void showIvRight() {
        final List<MyAuthResp.Content> list = UserUtil.getMyAuths();
        // The switch icon appears only when there are two or more authorised accounts.
        if (list != null && list.size() > 1) {
            ivRight.setImageResource(R.drawable.ic_sync);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setOnClickListener(view -> {
                SyncBottomDialog dialog = new SyncBottomDialog(getContext(), list, content -> {
                    // Set before getNewData because the request reads curWxid.
                    curWxid = content.oauth_appid;
                    UserUtil.setCurMyauth(content);
                    showTitle();
                    getNewData();
                });
                dialog.show();
            });
        } else {
            ivRight.setVisibility(View.GONE);
        }
    }

    private void wxmsgsWechat() {
        HttpRequester.getRequester().wxmsgsWechat(UserUtil.getTokenHead(), 1, mPage, mPageSize, curWxid).enqueue(new HttpHandler<WxmsgsWechatResp>() {
            @Override
            public void onSuccess(Call<WxmsgsWechatResp> call, @NonNull WxmsgsWechatResp response) {
                super.onSuccess(call, response);
                if (response != null && response.medialist != null) {
                    mList.addAll(response.medialist);
                    setData();
                    // With 20 items paging stays on and the state ends as LOADING_COMPLETE; with 7
                    // items isNextPage turns false and LOADING_END is set, and the isNextPage
                    // check below then leaves LOADING_END in place.
                    if (response.medialist.size() < mPageSize) {
                        isNextPage = false;
                        // 没有更多
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                    }
                }
                if (isNextPage){
                    // 加载完成
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                }
            }

            @Override
            public void onFinish(boolean success, Call<WxmsgsWechatResp> call, Response<WxmsgsWechatResp> response) {
                super.onFinish(success, call, response);
                // A failed page is asked for again on the next load.
                if (!success) {
                    mPage--;
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                }
            }
        });
    }
}
