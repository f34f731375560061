/*
 * Shows an article from the launch intent's URL in a WebView, with a back button, a share dialog
 * and a favorite toggle. toTabMyPreviewActivity packs title, summary, URL, image URL, id and
 * favorite flag into extras that init reads back during onCreate. The favorite toggle calls the
 * collection API asynchronously; on success the callback flips isFavorites and posts
 * MSG_FAVORITE_STATUS_CHANGED, and onHandleMessage redraws the icon from that flag. Results
 * returned to this activity are handed to the Tencent SDK so a share begun from ShareDialog can
 * report back.
 */
package com.syvetix.app.ui.article_my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.http.response.MyCollectionListResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.ShareDialog;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TabMyPreviewActivity extends BaseActivity {

    /**
     * Extra keys shared by toTabMyPreviewActivity, which writes them, and init, which reads them;
     * both sides must use these same constants.
     */
    private static final String INTENT_URL           = "INTENT_URL";
    private static final String INTENT_ID            = "INTENT_ID";
    private static final String INTENT_TITLE         = "INTENT_TITLE";
    private static final String INTENT_SUMMARY       = "INTENT_SUMMARY";
    private static final String INTENT_IMAGE_URL     = "INTENT_IMAGE_URL";
    private static final String INTENT_IS_FAVORITES  = "INTENT_IS_FAVORITES";
    /**
     * Message id posted after a favorite request succeeds; onHandleMessage answers it by redrawing
     * the favorite icon.
     */
    private static final int MSG_FAVORITE_STATUS_CHANGED = 1;
    @BindView(R.id.ivLeft) ImageView ivLeft;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.webView) WebView mWebView;
    @BindView(R.id.rlTop) RelativeLayout rlTop;
    @BindView(R.id.ivShare) ImageView ivShare;
    @BindView(R.id.ivFavorites) ImageView ivFavorites;

    /**
     * Copied from the intent extras in init; title, summary, URL and image URL also feed the share
     * dialog, and mId names the article in both collection requests.
     */
    private String mUrl, mImageUrl, mId, mTitle, mSummary;
    /**
     * Current favorite state; starts from the extra (false if absent) and is changed only by a
     * successful add or cancel response.
     */
    private boolean isFavorites;

    /**
     * Static entry point other screens use to open this activity; any string passed as null comes
     * back as null from getStringExtra in init.
     */
    public static void toTabMyPreviewActivity(Context context,
                                              String title,
                                              String summary,
                                              String url,
                                              String imageUrl,
                                              String id,
                                              boolean isFavorites){
        Intent intent = new Intent(context, TabMyPreviewActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_SUMMARY, summary);
        intent.putExtra(INTENT_IMAGE_URL, imageUrl);
        intent.putExtra(INTENT_IS_FAVORITES, isFavorites);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        init();
    }

    private void init() {
        // The favorite icon starts hidden; its image is still kept in step with isFavorites below.
        ivFavorites.setVisibility(View.GONE);
        mUrl = getIntent().getStringExtra(INTENT_URL);
        mId = getIntent().getStringExtra(INTENT_ID);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        mSummary = getIntent().getStringExtra(INTENT_SUMMARY);
        mImageUrl = getIntent().getStringExtra(INTENT_IMAGE_URL);
        isFavorites = getIntent().getBooleanExtra(INTENT_IS_FAVORITES, false);
        tvTitle.setText(mTitle);
        // Sets the icon for the starting state before any network response can change it.
        updateFavoritesUi();
        //webview
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条风格，不给滚动条留空间，滚动条覆盖在网页上

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // A plain WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        // The user token goes into an authorization header as "Basic " followed by the token, sent
        // along with this load request.
        Map<String, String> headMap = new HashMap<>();
        headMap.put("authorization", "Basic "+ UserUtil.getToken());
        mWebView.loadUrl(mUrl, headMap);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Any other message id falls through and is ignored.
        switch (msg.what) {
            case MSG_FAVORITE_STATUS_CHANGED:
                updateFavoritesUi();
                break;
        }
    }

    @OnClick({R.id.ivLeft, R.id.ivShare, R.id.ivFavorites})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivShare:
                share();
                break;
            // Chooses cancel or add from the current flag; the flag itself changes only once the
            // matching response succeeds.
            case R.id.ivFavorites:
                //取消收藏
                if (isFavorites) {
                    doDelete();
                } else {    //添加到收藏
                    addFavorites();
                }
                break;
        }
    }

    /**
     * Builds a fresh ShareDialog on each tap with the title, summary, page URL and image URL taken
     * from the intent.
     */
    private void share() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareContent(mTitle, mSummary, mUrl, mImageUrl);
        shareDialog.show();
    }

    /**
     * 取消文章收藏
     */
    private void doDelete() {
        // Sends the article id, the token header and the constant 1; on failure isFavorites stays
        // true and the icon is left unchanged.
        HttpRequester.getRequester()
                .cancelCollection(mId, UserUtil.getTokenHead(), 1)
                .enqueue(new HttpHandler<BaseJsonResp>() {
                    @Override
                    public void onFinish(boolean isSuccess, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {
                        if (isSuccess) {
                            isFavorites = false;
                            sendMessage(MSG_FAVORITE_STATUS_CHANGED);
                        }
                    }
                });
    }

    /**
     * 将文章添加到收藏
     */
    private void addFavorites() {
        // Sends the token header, the constant 1, the string "Essence" and the article id; the
        // parent handler's onFinish runs first, then a success sets the flag.
        HttpRequester.getRequester()
                .addCollection(UserUtil.getTokenHead(), 1,"Essence", mId)
                .enqueue(new HttpHandler<MyCollectionListResp>() {
                    @Override
                    public void onFinish(boolean isSuccess, Call<MyCollectionListResp> call, Response<MyCollectionListResp> response) {
                        super.onFinish(isSuccess, call, response);
                        if (isSuccess) {
                            isFavorites = true;
                            sendMessage(MSG_FAVORITE_STATUS_CHANGED);
                        }
                    }
                });
    }

    /**
     * Picks the collected or uncollected drawable from isFavorites; called at startup and after
     * each successful toggle.
     */
    private void updateFavoritesUi() {
        if (isFavorites) {
            ivFavorites.setImageResource(R.drawable.ic_collected);
        } else {
            ivFavorites.setImageResource(R.drawable.ic_collect);
        }
    }

    /**
     * QQ's answer to a share started from this screen's ShareDialog goes to the share's listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, new ShareDialog.MyIUiListener());
    }
}
