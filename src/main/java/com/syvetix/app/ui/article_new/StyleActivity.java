/*
 * Loads the style page and waits for it to call the "chooseStyle" bridge handler, then finishes
 * with the chosen code as its result. Leaving by the back icon returns no result.
 */
package com.syvetix.app.ui.article_new;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.syvetix.app.R;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.ui.base.BaseActivity;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 样式：加载平台的样式页，页面通过桥 "chooseStyle" 交回所选样式的代码（data 为 {"code": "<section...>"}），
 * 以 extra "style" 返回给 CreateActivity，形式为 JSON 字符串字面量（CreateActivity.onActivityResult 解开它）。
 */
public class StyleActivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WVJBWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);
        tvTitle.setText(R.string.title_style);
        // 返回即取消
        ivLeft.setOnClickListener(v -> finish());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.registerHandler("chooseStyle", (data, callback) -> {
            // A call without data is ignored, and the screen stays open.
            if (data == null) return;
            // optString gives "" when "code" is missing, so an empty style is still returned.
            String code = ((JSONObject) data).optString("code");
            Intent intent = new Intent();
            // Encodes code as a JSON string literal, so <p class="a"> becomes "<p class=\"a\">",
            // with outer quotes added and inner quotes escaped.
            intent.putExtra("style", JSON.toJSONString(code));
            setResult(RESULT_OK, intent);
            finish();
        });
        // Goes through toServer, so the page follows server.url like the API calls.
        webView.loadUrl(HttpRequester.toServer("http://www.app.example/ios/style.php"));
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
