/*
 * Shows one article in a WebView and lets the user go back, share it, or toggle it as a favorite.
 * toArticleDetailActivity packs the article's fields into Intent extras, and init reads them back.
 * init then builds the page address from a fixed host prefix plus the given path and loads it with
 * the user's token in an authorization header. The favorite flag isFavorites is shared by three
 * parts: the click handler reads it to choose between remove and add, the network callbacks flip
 * it on success, and updateFavoritesUi draws the icon from it once onHandleMessage receives
 * MSG_FAVORITE_STATUS_CHANGED.
 */
package com.syvetix.app.ui.article_135;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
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

public class ArticleDetailActivity extends BaseActivity {

    /**
     * Extra keys are shared by toArticleDetailActivity and init, so a key renamed in one place
     * must be renamed in the other.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String INTENT_ID = "INTENT_ID";
    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_SUMMARY = "INTENT_SUMMARY";
    private static final String INTENT_IMAGE_URL = "INTENT_IMAGE_URL";
    private static final String INTENT_IS_FAVORITES = "INTENT_IS_FAVORITES";

    private static final int MSG_FAVORITE_STATUS_CHANGED = 1;

    @BindView(R.id.rlTop)
    RelativeLayout rlTop;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivShare)
    ImageView ivShare;
    @BindView(R.id.ivFavorites)
    ImageView ivFavorites;
    @BindView(R.id.webView)
    WebView mWebView;

    private String mUrl, mId, mTitle, mSummary, mImageUrl;
    /**
     * True while the article is in the user's collection. It starts from the caller's flag and
     * changes only after a successful add or cancel request.
     */
    private boolean isFavorites;

    /**
     * Starts the screen without expecting a result. The url argument is a path relative to the
     * fixed host that init prepends, not a full address.
     */
    public static void toArticleDetailActivity(Context ctx, String title, String summary, String url,
                                               String imageUrl, String id, boolean favorited) {
        Intent intent = new Intent(ctx, ArticleDetailActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_SUMMARY, summary);
        intent.putExtra(INTENT_IMAGE_URL, imageUrl);
        intent.putExtra(INTENT_IS_FAVORITES, favorited);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        init();
    }

    private void init() {
        // For a path "/a/1" the page address is the fixed host followed by "/a/1". The same mUrl
        // is later handed to the share dialog, so shares carry the full address.
        mUrl = "https://www.content-platform.example" + getIntent().getStringExtra(INTENT_URL);
        mId = getIntent().getStringExtra(INTENT_ID);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        mSummary = getIntent().getStringExtra(INTENT_SUMMARY);
        mImageUrl = getIntent().getStringExtra(INTENT_IMAGE_URL);
        // The flag defaults to not-favorited when the caller left it out.
        isFavorites = getIntent().getBooleanExtra(INTENT_IS_FAVORITES, false);
        tvTitle.setText(R.string.note_135);
        // The icon is drawn from the starting flag before any request is made, so the screen
        // matches the list row that opened it.
        updateFavoritesUi();
        WebSettings webSettings = mWebView.getSettings();
        // Pages run with JavaScript on and may open windows by script.
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        Map<String, String> header = new HashMap<>();
        // The page request carries the user's token as a Basic authorization header. The address
        // actually passed is mUrl run through HttpRequester.toServer.
        header.put("authorization", "Basic " + UserUtil.getToken());
        mWebView.loadUrl(HttpRequester.toServer(mUrl), header);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // The network callbacks change the icon only through this message rather than touching the
        // view themselves.
        switch (msg.what) {
            case MSG_FAVORITE_STATUS_CHANGED:
                updateFavoritesUi();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.ivLeft, R.id.ivFavorites, R.id.ivShare})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivFavorites:
                // The current flag chooses the request: a favorite is cancelled and anything else
                // is added. Because the flag flips only on success, a second tap before the reply
                // sends the same request again.
                if (isFavorites) {
                    doDelete();
                } else {
                    addFavorites();
                }
                break;
            case R.id.ivShare:
                share();
                break;
        }
    }

    private void share() {
        ShareDialog shareDialog = new ShareDialog(this);
        // The share carries the title, the summary, the full page address built in init, and the
        // cover image.
        shareDialog.setShareContent(mTitle, mSummary, mUrl, mImageUrl);
        shareDialog.show();
    }

    private void doDelete() {
        // Cancels the collection entry for mId. The constant 1 matches the value addFavorites
        // sends in the same position.
        HttpRequester.getRequester().cancelCollection(mId, UserUtil.getTokenHead(), 1)
                .enqueue(new HttpHandler<BaseJsonResp>() {
                    @Override
                    public void onFinish(boolean isSuccess, Call<BaseJsonResp> call,
                                         Response<BaseJsonResp> response) {
                        // On failure the flag and the icon stay as they were.
                        if (isSuccess) {
                            isFavorites = false;
                            sendMessage(MSG_FAVORITE_STATUS_CHANGED);
                        }
                    }
                });
    }

    private void addFavorites() {
        // Adds mId to the collection under the category string "Essence". On success the flag
        // becomes true and the icon is redrawn through the message.
        HttpRequester.getRequester().addCollection(UserUtil.getTokenHead(), 1, "Essence", mId)
                .enqueue(new HttpHandler<MyCollectionListResp>() {
                    @Override
                    public void onFinish(boolean isSuccess, Call<MyCollectionListResp> call,
                                         Response<MyCollectionListResp> response) {
                        super.onFinish(isSuccess, call, response);
                        if (isSuccess) {
                            isFavorites = true;
                            sendMessage(MSG_FAVORITE_STATUS_CHANGED);
                        }
                    }
                });
    }

    /**
     * Chooses the filled or the outline icon from isFavorites. It runs at start and after each
     * successful change.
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
