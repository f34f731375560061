/*
 * Shows the HTML string from the launching intent's "content" extra in a WebView with JavaScript
 * enabled; the back icon closes the screen.
 */
package com.syvetix.app.ui.article_new;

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
 * 预览：显示 CreateActivity 传来的 HTML（extra "content"）
 */
public class PreviewActivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        tvTitle.setText(R.string.title_preview);
        ivLeft.setOnClickListener(v -> finish());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // With a null base URL, relative links and images in the HTML have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
