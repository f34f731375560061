/*
 * Hosts a tabbed pager of ArticleListFragment pages whose tabs come from a category request. init
 * sends that request until one succeeds; the response is posted with sendMessage and handled in
 * onHandleMessage. There addItem builds one page per category, passes each page the category url
 * and a not-from-search flag, and binds the pager to the tab strip. Tapping the search box opens
 * SearchActivity.
 */
package com.syvetix.app.ui.article_135;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.ModelCateResp;
import com.syvetix.app.ui.base.BaseFragment;
import com.syvetix.app.util.UserUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import retrofit2.Call;

public class Tab135Fragement extends BaseFragment {

    private static final int MSG_MODEL_CATE = 1;
    @BindView(R.id.tvSearch)
    TextView tvSearch;
    @BindView(R.id.viewPagerTab)
    SmartTabLayout viewPagerTab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Set only after a successful category response, so init requests again when called after a
     * failure but not after a success.
     */
    private boolean loaded = false;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_135;
    }

    @Override
    public void init() {
        if (!loaded) {
            getModelCate();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MODEL_CATE:
                addItem((ModelCateResp) msg.obj);
                break;
        }
    }

    private void getModelCate() {
        HttpRequester.getRequester().modelCate(UserUtil.getTokenHead()).enqueue(new HttpHandler<ModelCateResp>() {
            @Override
            public void onSuccess(Call<ModelCateResp> call, @NonNull ModelCateResp response) {
                super.onSuccess(call, response);

                loaded = true;
                // The response travels as msg.obj tagged MSG_MODEL_CATE, and onHandleMessage casts
                // it back, so the what code and the object type must stay paired.
                Message msg = new Message();
                msg.what = MSG_MODEL_CATE;
                msg.obj = response;
                sendMessage(msg);
            }
        });
    }

    @OnClick(R.id.tvSearch)
    public void onViewClicked() {
        startActivity(new Intent(mContext, SearchActivity.class));
    }

    private void addItem(ModelCateResp data) {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(mContext);

        // Expects content and datalist to be present; each entry becomes one tab titled with its
        // name, in the order the server lists them.
        for (ModelCateResp.Data contentData : data.content.datalist) {
            Bundler bundler = new Bundler();
            bundler.putString(ArticleListFragment.BUNDLE_URL, contentData.url);
            bundler.putBoolean(ArticleListFragment.BUNDLE_IS_FROM_SEARCH, false);
            creator.add(contentData.name, ArticleListFragment.class, bundler.get());
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
    }
}
