/*
 * Lists articles page by page and asks for the next page as the user scrolls to the end. The
 * source is either a category path from the arguments or a search by name. The adapter is wrapped
 * in a LoadMoreWrapper whose footer state (loading, complete or end) follows each request. Each
 * reply is appended to mList, a short page marks the end, and MSG_ON_SUCCESS makes setData hand
 * the whole list to the adapter. mPageIndex, isNextPage and mList are shared by the scroll
 * listener and both request methods.
 */
package com.syvetix.app.ui.article_135;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.ArticleListResp;
import com.syvetix.app.ui.base.BaseFragment;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.pullview.EndlessRecyclerOnScrollListener;
import com.syvetix.app.view.pullview.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleListFragment extends BaseFragment {

    private static final int MSG_ON_SUCCESS = 1;

    /**
     * Page size. A reply with fewer records than this is taken as the last page.
     */
    private static final int LIMIT = 20;
    public static final String BUNDLE_URL = "bundle_url";
    public static final String BUNDLE_NAME = "bundle_name";
    public static final String BUNDLE_IS_FROM_SEARCH = "bundle_is_from_search";

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private ArticleListAdapter mAdapter;
    private LoadMoreWrapper loadMoreWrapper;

    /**
     * 1-based page number of the latest request. onLoadMore raises it before asking, and the
     * failure path lowers it again.
     */
    private int mPageIndex = 1;
    private String mUrl, mName;
    private List<ArticleListResp.Data> mList = new ArrayList<>();
    /**
     * Cleared once a short page arrives and never set again, so load-more stays off for the life
     * of this fragment.
     */
    private Boolean isNextPage = true;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_article_list;
    }

    @Override
    public void init() {
        // Setup runs only on the first call. When the adapter already exists, init just redraws
        // the footer state and sends no request.
        if (mAdapter == null) {
            LinearLayoutManager layoutManage = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManage);
            mAdapter = new ArticleListAdapter(getActivity(), null);
            loadMoreWrapper = new LoadMoreWrapper(mAdapter);
            recyclerView.setAdapter(loadMoreWrapper);
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                public void onLoadMore() {
                    // Past the last page there is nothing to ask for.
                    if (!isNextPage) {
                        return;
                    }
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    mPageIndex++;
                    // A non-null mName means the fragment was opened from search, so paging
                    // continues the search rather than the category list.
                    if (mName != null) search(); else getArticleList();
                }
            });
            Bundle bundle = getArguments();
            // With no arguments neither mode is chosen and nothing is loaded.
            if (bundle != null) {
                if (bundle.getBoolean(BUNDLE_IS_FROM_SEARCH)) {
                    mName = bundle.getString(BUNDLE_NAME);
                    search();
                } else {
                    mUrl = "https://www.content-platform.example" + bundle.getString(BUNDLE_URL);
                    getArticleList();
                }
            }
        } else {
            updateUI();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ON_SUCCESS:
                setData();
                break;
            default:
                break;
        }
    }

    private void getArticleList() {
        // Sends mUrl, the token, a constant 1, the page number and LIMIT. For example, 45 articles
        // arrive as pages of 20, 20 and 5, and the page of 5 ends paging.
        HttpRequester.getRequester().articleList(mUrl, UserUtil.getTokenHead(), 1, mPageIndex, LIMIT).
                enqueue(new HttpHandler<ArticleListResp>() {
                    @Override
                    public void onSuccess(Call<ArticleListResp> call, @NonNull ArticleListResp response) {
                        super.onSuccess(call, response);
                        if (response != null && response.content != null && response.content.datalist != null) {
                            mList.addAll(response.content.datalist);
                            // A short page ends paging: 5 records against a LIMIT of 20 switches
                            // the footer to the end state.
                            if (response.content.datalist.size() < LIMIT) {
                                isNextPage = false;
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                            }
                            sendMessage(MSG_ON_SUCCESS);
                        }
                        // The footer is reset to complete only while more pages remain, so this
                        // does not overwrite the end state set above.
                        if (isNextPage)
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                    }

                    @Override
                    public void onFinish(boolean success, Call<ArticleListResp> call, Response<ArticleListResp> response) {
                        super.onFinish(success, call, response);
                        // A failed page is asked for again on the next load.
                        if (!success) {
                            // Undoes the increment made in onLoadMore and frees the footer for the
                            // next scroll.
                            mPageIndex--;
                            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        }
                    }
                });
    }

    public void search() {
        // Uses the same paging logic as getArticleList, but against the fixed search address with
        // mName as the query.
        HttpRequester.getRequester().seartch("https://www.content-platform.example/Iosdroid/lists/Essence",
                UserUtil.getTokenHead(), 1, mName, mPageIndex, LIMIT).enqueue(new HttpHandler<ArticleListResp>() {
            @Override
            public void onSuccess(Call<ArticleListResp> call, @NonNull ArticleListResp response) {
                super.onSuccess(call, response);
                if (response != null && response.content != null && response.content.datalist != null) {
                    mList.addAll(response.content.datalist);
                    if (response.content.datalist.size() < LIMIT) {
                        isNextPage = false;
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                    }
                    sendMessage(MSG_ON_SUCCESS);
                }
                if (isNextPage)
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
            }

            @Override
            public void onFinish(boolean success, Call<ArticleListResp> call, Response<ArticleListResp> response) {
                super.onFinish(success, call, response);
                // A failed page is asked for again on the next load.
                if (!success) {
                    mPageIndex--;
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                }
            }
        });
    }

    private void setData() {
        // The adapter receives the fragment's own mList, so both hold the same growing list. The
        // callback then redraws the footer.
        mAdapter.setData(this.mList, () -> {
            updateUI();
        });
    }

    private void updateUI() {
        // The footer shows complete while pages remain and end after the last page.
        loadMoreWrapper.setLoadState(isNextPage ? LoadMoreWrapper.LOADING_COMPLETE : LoadMoreWrapper.LOADING_END);
    }
}
