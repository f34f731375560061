/*
 * Shows the user's collection as a paged list that loads more items as it is scrolled to the end.
 * Pages of LIMIT items are requested by mPageIndex and appended to mList, which the adapter wraps.
 * A short page marks the end through isNextPage and the footer state. The list is redrawn through
 * the MSG_ARTICLE_LIST message, and refreshUI starts over from page one.
 */
package com.syvetix.app.ui.setting;

import android.os.Bundle;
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
import com.syvetix.app.http.response.MyCollectionListResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.pullview.EndlessRecyclerOnScrollListener;
import com.syvetix.app.view.pullview.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {
    /**
     * Page size; a reply shorter than this is taken as the last page.
     */
    private static final int LIMIT = 20;
    private static final int MSG_ARTICLE_LIST = 1;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private CollectionListAdapter mAdapter;
    /**
     * Page number starting at 1, raised before each load-more and lowered again if that request
     * fails.
     */
    private int mPageIndex = 1;
    private List<MyCollectionListResp.DatalistEntity> mList = new ArrayList<>();
    private String mUrl;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Cleared by a short page and set again by refreshUI.
     */
    private Boolean isNextPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        tvTitle.setText("我的收藏");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener(v -> finish());

        initView();
    }

    private void initView() {
        // The adapter is built once; a later call only redraws from mList.
        if (mAdapter == null) {
            LinearLayoutManager layoutManage = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManage);
            //使用RecyclerView + Adapter + LoadMoreWrapper 完成滚动底部自动加载更多功能
            mAdapter = new CollectionListAdapter(this, mList);
            //使用Adapter +  LoadMoreWrapper
            loadMoreWrapper = new LoadMoreWrapper(mAdapter);
            // The wrapper is attached instead of the bare adapter so it can show the loading
            // footer.
            recyclerView.setAdapter(loadMoreWrapper);
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    // Past the last page there is nothing to ask for.
                    if (!isNextPage) {
                        return;
                    }
                    //加载更多
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    mPageIndex++;
                    getCollectionList();
                }
            });

            // Loads the first page.
            getCollectionList();
        } else {
            mAdapter.notifyDataSetChanged(mList);
        }
    }

    /**
     * 刷新ui
     */
    public void refreshUI() {
        // Page, flag and list are reset together before the request, so the reply fills an empty
        // list from page one.
        mPageIndex = 1;
        isNextPage = true;
        mList.clear();
        getCollectionList();
    }

    /**
     * 获取收藏列表
     */
    private void getCollectionList() {
        HttpRequester.getRequester().collectionList(UserUtil.getTokenHead(), 1, mPageIndex, LIMIT).enqueue(new HttpHandler<MyCollectionListResp>() {
            @Override
            public void onSuccess(Call<MyCollectionListResp> call, @NonNull MyCollectionListResp response) {
                super.onSuccess(call, response);
                if (response != null && response.datalist != null) {
                    // Appends, so for example page 2 with 20 items grows mList from 20 to 40; a
                    // refresh must clear the list first.
                    mList.addAll(response.datalist);
                    // 本页不足一页时说明已无更多数据
                    if (response.datalist.size() < LIMIT) {
                        isNextPage = false;
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                    }
                    sendMessage(MSG_ARTICLE_LIST);
                }
                // Also runs when the reply has no datalist, returning the footer to its idle
                // state; after the last page it stays at LOADING_END.
                if (isNextPage) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                }
            }

            @Override
            public void onFinish(boolean success, Call<MyCollectionListResp> call, Response<MyCollectionListResp> response) {
                super.onFinish(success, call, response);
                // A failed page is asked for again on the next load.
                if (!success) {
                    // Example: loading page 3 fails, the index drops back to 2, and the next
                    // scroll asks for page 3 again.
                    mPageIndex--;
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                }
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ARTICLE_LIST:
                updateUI();
                break;
            default:
                break;
        }
    }

    private void updateUI() {
        // Hands the whole list to the adapter, which draws its rows from it.
        mAdapter.notifyDataSetChanged(mList);
    }
}
