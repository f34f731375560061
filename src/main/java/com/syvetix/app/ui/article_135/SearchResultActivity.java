/*
 * Shows search results for one term. The term becomes the title, and an ArticleListFragment is
 * placed in rlFragment with arguments that put it in search mode, so the fragment does the
 * requesting and paging. The back icon only finishes the screen.
 */
package com.syvetix.app.ui.article_135;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.ui.base.BaseActivity;

public class SearchResultActivity extends BaseActivity {

    private static final String INTENT_NAME = "intent_name";
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlFragment)
    RelativeLayout rlFragment;

    public static void toSearchResultActivity(Context ctx, String name) {
        // The term travels as the only extra and is read back in onCreate.
        Intent intent = new Intent();
        intent.putExtra(INTENT_NAME, name);
        intent.setClass(ctx, SearchResultActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        String name = getIntent().getStringExtra(INTENT_NAME);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        tvTitle.setText(name);
        Bundle bundle = new Bundle();
        bundle.putString(ArticleListFragment.BUNDLE_NAME, name);
        bundle.putBoolean(ArticleListFragment.BUNDLE_IS_FROM_SEARCH, true);
        ArticleListFragment articleListFragment = new ArticleListFragment();
        articleListFragment.setArguments(bundle);
        // replace removes whatever fragment the container already holds before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.rlFragment, articleListFragment).commit();
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @OnClick(R.id.ivLeft)
    public void onViewClicked() {
        finish();
    }
}
