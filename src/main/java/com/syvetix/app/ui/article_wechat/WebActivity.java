/*
 * Opens a caller-given URL in a WebView with JavaScript enabled. toWebActivity is the entry point
 * that puts the URL into the intent.
 */
package com.syvetix.app.ui.article_wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.ui.base.BaseActivity;

/**
 * 在 WebView 中打开一个网页（群发记录里的文章链接）
 */
public class WebActivity extends BaseActivity {
    /**
     * Extra key shared by toWebActivity and onCreate.
     */
    private static final String INTENT_URL = "INTENT_URL";

    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;

    /**
     * A ctx that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, which is not added here. The URL
     * is not passed through toServer, unlike StyleActivity's page.
     */
    public static void toWebActivity(Context ctx, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra(INTENT_URL, url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        tvTitle.setText(R.string.title_web);
        ivLeft.setOnClickListener(v -> finish());
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(INTENT_URL));
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
