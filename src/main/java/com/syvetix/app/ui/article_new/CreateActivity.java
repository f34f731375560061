/*
 * Hosts a rich-text article editor page, loaded in a JavaScript-bridge WebView, and links it to
 * native screens for styles, image picking and editing, preview and saving. The article being
 * edited is passed through AppInfoUtil. editArticle stores it before launching, onCreate reads its
 * content, and onDestroy clears it; for a new article, onDestroy instead caches the editor's HTML
 * as a draft under cachedHTML. The page asks for native work through one bridge handler, while
 * native code calls page handlers and page functions such as backuprange and restorerange. Image
 * insertion runs the camera or gallery, then the image editor, then a multipart upload whose
 * result goes back to the page.
 */
package com.syvetix.app.ui.article_new;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.ArticleDetailResp;
import com.syvetix.app.http.response.FileUploadResp;
import com.syvetix.app.ui.article_my.TabMyFragment;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.AppInfoUtil;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.CommonBottomDialog;
import com.syvetix.app.view.WebEditorController;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class CreateActivity extends BaseActivity {

    /**
     * 请求选择样式
     */
    private static final int REQUEST_GET_STYLE = 1;
    /**
     * 相册请求码
     */
    private static final int IMAGE_REQUEST_CODE = 2;
    /**
     * 相机请求码
     */
    private static final int CAMERA_REQUEST_CODE = 3;
    /**
     * 请求编辑图片
     */

    private static final int ACTION_REQUEST_EDITIMAGE = 4;
    //保存并结束
    private static final int REQUEST_SAVE_AND_FINISH = 5;

    /**
     * Set by openCamera before capture starts and by the gallery branch of onActivityResult. The
     * camera branch reads nothing from the returned Intent, so it relies on this field still
     * holding the path chosen in openCamera.
     */
    private String picturePath;


    @BindView(R.id.webView)
    WVJBWebView webView;
    @BindView(R.id.weController)
    WebEditorController weController;
    /**
     * Body of the article being edited; when null or empty, getHtml falls back to the cached
     * draft.
     */
    private String content;
    /**
     * Message codes for the image-source dialog, handled in onHandleMessage; they travel through
     * the handler, not onActivityResult, so sharing values 1 to 3 with the request codes does not
     * clash.
     */
    private static final int MSG_TAKE_PHOTO = 1;
    private static final int MSG_GALLERY = 2;
    private static final int MSG_ONLINE = 3;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        // Set by editArticle before this activity starts; null means a new article, which picks
        // the title in initView and makes onDestroy save a draft.
        ArticleDetailResp.DataEntity.WxMsgEntity article = AppInfoUtil.getArticle();
        if (article != null) {
            content = article.content;
        }
        initView(article == null);

    }

    /**
     * Fetches the full article for contentId and creator and stores it in AppInfoUtil before
     * opening the editor, so onCreate can read it. The fragment's REQUEST_REFRESH code later
     * receives the RESULT_OK set after a save. On failure a toast is shown and nothing opens.
     */
    public static void editArticle(TabMyFragment fragment, String contentId, String creator) {
        HttpRequester.getRequester().getArticleDetail(creator, contentId, UserUtil.getTokenHead(), 1).enqueue(new HttpHandler<ArticleDetailResp>() {
            @Override
            public void onFinish(boolean success, Call<ArticleDetailResp> call, Response<ArticleDetailResp> response) {
                if (success) {
                    AppInfoUtil.setArticle(response.body().data.WxMsg);
                    Intent intent = new Intent(fragment.getContext(), CreateActivity.class);
                    fragment.startActivityForResult(intent, TabMyFragment.REQUEST_REFRESH);
                } else {
                    ToastUtil.showToastShort("文章数据获取失败");
                }
            }
        });

    }


    /**
     * Sets the title for create or edit mode, then sets up the WebView before registering the
     * bridge handler.
     */
    private void initView(boolean isCreate) {
        if (isCreate) {
            tvTitle.setText("添加文章");
        } else {
            tvTitle.setText("修改文章");
        }
        ivLeft.setOnClickListener(v -> {
            finish();
        });
        init();
        registerMethodForJS();
    }

    /**
     * 注册JS与Native交互的唯一方法
     */
    private void registerMethodForJS() {
        // Every page request arrives through this one handler as a JSON object whose nativeMethod
        // field names a JsData constant. Unknown names get no reply, and a payload that is not a
        // JSONObject or lacks the field is caught and printed.
        webView.registerHandler("WebViewJavascriptBridgeRun", (data, callback) -> {
            if (data != null) {
                try {
                    String nativeMethod = ((JSONObject)data).getString("nativeMethod");

                    switch (nativeMethod) {
                        // The page asks for its starting HTML: the article body when editing,
                        // otherwise the saved draft.
                        case JsData.SET_HTML:
                            Log.d("wv-jsb-log", "Js getHtml");
                            callback.onResult(getHtml());
                            // Each branch calls the page's backuprange so the editor's range can
                            // be brought back later with restorerange, before a style or image is
                            // inserted.
                            webView.loadUrl("javascript: current_editor.backuprange();");
                            break;
                        case JsData.SHOW_KEYBOARD:
                            webView.loadUrl("javascript: current_editor.backuprange();");
                            Log.d("wv-jsb-log", "Js show keyboard");
                            // Shows the native toolbar and lays it out before replying 1.
                            weController.setVisibility(View.VISIBLE);
                            weController.initLayout();
                            callback.onResult(1);
                            break;
                        case JsData.HIDE_KEYBOARD:
                            webView.loadUrl("javascript: current_editor.backuprange();");
                            Log.d("wv-jsb-log", "Js hide keyboard");
                            callback.onResult(1);
                            break;
                        case JsData.UPLOAD_IMAGE:
                            webView.loadUrl("javascript: current_editor.backuprange();");
                            Log.d("wv-jsb-log", "Js upload image");
                            // The reply is deferred: the callback is kept until the chosen image
                            // has been uploaded.
                            uploadImage(callback);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pending reply for a page-initiated image upload, cleared after a successful upload. When
     * null, a finished upload inserts the image through execCommand instead.
     */
    private WVJBWebView.WVJBResponseCallback<Object> mUploadImageCallback;

    /**
     * The dialog acts only on a later click, so storing the callback after showing it is still in
     * time.
     */
    private void uploadImage(WVJBWebView.WVJBResponseCallback<Object> callback) {
        showImgDialog();
        mUploadImageCallback = callback;
    }

    /**
     * webView主动获取html富文本
     *
     * @return cachedHTML
     */
    private Object getHtml() {
        String cacheHTML;
        // A non-empty article body wins over the draft; with no draft the page gets an empty
        // string.
        if (!StringUtil.isEmpty(content)) {
            cacheHTML = content;
        } else {
            cacheHTML = PreferencesUtil.getString("cachedHTML", "");
            Log.e("cachedHTML", cacheHTML);
        }
        return cacheHTML;
    }

    /**
     * insert style into webView
     *
     * @param styleCode html string
     */
    private void insertHtml(String styleCode) {
        // Sends raw HTML to the page's insertHtml handler; the reply is only logged.
        webView.callHandler("insertHtml", styleCode, data -> {
            Log.d("wv-jsb-log", "Java received response: " + data.toString());
        });
    }

    /**
     * getContentTxt, getContent and getAllHtml each call the page handler of the same name with no
     * payload and pass the reply's string form to cb, which may be null.
     */
    private void getContentTxt(Callback cb) {
        webView.callHandler("getContentTxt", null, data -> {
            if (cb != null) {
                cb.onCall(data.toString());
            }
            Log.d("wv-jsb-log", "Java received response: " + data.toString());
        });
    }

    private void getContent(Callback cb) {
        webView.callHandler("getContent", null, data -> {
            if (cb != null) {
                cb.onCall(data.toString());
            }
            Log.d("wv-jsb-log", "Java received response: " + data.toString());
        });
    }


    private void getAllHtml(Callback cb) {
        webView.callHandler("getAllHtml", null/* data to js*/, data -> {
            if (cb != null) {
                cb.onCall(data.toString());
            }
            Log.d("wv-jsb-log", "Java received response: " + data.toString());
        });
    }

    /**
     * Receives a page handler's reply as a string.
     */
    interface Callback {
        void onCall(String data);
    }

    private void init() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                Log.d("TAG1", oldScale + ",,," + newScale);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation inside this WebView; returning true stops the system from
                // also handling the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });
        // JavaScript must be on for the editor page and the bridge; the page address goes through
        // HttpRequester.toServer before loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.loadUrl(HttpRequester.toServer("http://www.app.example/ios/editor.php"));

        // The toolbar drives the same WebView as the bridge.
        weController.setWebView(webView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An edited article is only cleared, so its content never becomes the new-article draft. A
        // new article's full HTML is fetched asynchronously and saved as the draft getHtml returns
        // next time.
        if (AppInfoUtil.getArticle() != null) {
            AppInfoUtil.setArticle(null);
        } else {
            getAllHtml(data -> {
                PreferencesUtil.putString("cachedHTML", data);
            });
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Receives the codes that the image-source dialog passes to dismissDialog.
        switch (msg.what) {
            case MSG_TAKE_PHOTO:
                openCamera();
                break;
            case MSG_GALLERY:
                openGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the closing animation on every finish, including the back arrow and after
        // saving.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }

    @OnClick({R.id.ivPreview, R.id.ivSave, R.id.ivStyle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivPreview:
               // Preview also refreshes the draft cache with the current HTML before showing it.
               getAllHtml(data -> {
                   PreferencesUtil.putString("cachedHTML", data);
                   Intent intent = new Intent(this, PreviewActivity.class);
                   intent.putExtra("content", data);
                   startActivity(intent);
               });

                break;
            case R.id.ivSave:
                doSave();
                break;
            case R.id.ivStyle:
                // StyleActivity returns the chosen HTML snippet in the style extra, handled in
                // onActivityResult.
                Intent intent = new Intent(this, StyleActivity.class);
                startActivityForResult(intent, REQUEST_GET_STYLE);
                break;
        }
    }

    private void doSave() {
        // One Intent collects both replies. getContentTxt is requested first, and the activity is
        // started from the getContent reply; SaveActivity's result comes back as
        // REQUEST_SAVE_AND_FINISH.
        Intent intent = new Intent(this, SaveActivity.class);
        getContentTxt(data -> {
            intent.putExtra(SaveActivity.EXTRA_CONTENT_TXT, data);
        });

        getContent(data -> {
            intent.putExtra(SaveActivity.EXTRA_CONTENT, data);
            startActivityForResult(intent, REQUEST_SAVE_AND_FINISH);
        });
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GET_STYLE) {
                if (data != null) {
                    webView.loadUrl("javascript: current_editor.backuprange();");
                    String styleCode = data.getStringExtra("style");
                    if (styleCode != null) {
                        Log.d("getStyleCode", styleCode);
                        // After unicode decoding, outer quotes around a section are dropped and
                        // escaped quotes are unescaped. For example, the text "<section
                        // style=\"a\">x</section>", with its outer quotes, becomes <section
                        // style="a">x</section>.
                        String newStyle = StringUtil.unicodeToString(styleCode);
                        if (newStyle.startsWith("\"<section")) {
                            newStyle = newStyle.substring(1);
                        }
                        if (newStyle.endsWith("</section>\"")) {
                            newStyle = newStyle.substring(0, newStyle.length() - 1);
                        }
                        // The first replacement is a regex matching a backslash followed by a
                        // quote; the second removes the two-character text backslash-n, not real
                        // line breaks.
                        newStyle = newStyle.replaceAll("\\\\\"", "\"")
                                .replace("\\n", "")
                                .trim();

                       styleCode = newStyle;
                    }
                    Log.d("getStyleCode2",styleCode);

                    if (webView != null) {
                        webView.requestFocus();
                    }
                    insertHtml(styleCode);
                    // The range backed up before the style screen opened is restored after the
                    // insert request is sent.
                    webView.loadUrl("javascript: current_editor.restorerange();");

                }
            } else if (requestCode == IMAGE_REQUEST_CODE) {
                if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
                        Cursor cursor = getContentResolver().query(selectedImage,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            ToastUtil.showToastShort("图片没找到");
                            return;
                        }
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // A missing row or column leaves the path null, which leads to the
                        // not-found toast below.
                        picturePath = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
                        cursor.close();
                    } else {
                        picturePath = selectedImage.getPath();
                    }
                    if (picturePath == null) {
                        ToastUtil.showToastShort("图片没找到");
                        return;
                    }
                    editPic(picturePath);//去编辑图片
                }
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                editPic(picturePath);//去编辑图片
            } else if (requestCode == ACTION_REQUEST_EDITIMAGE) {//返回编辑图片的结果
                //调用编辑返回的字段
                String newFilePath = data.getStringExtra("extra_output");
                // If the user made no change, the editor's output is not used and the original
                // file_path is uploaded.
                boolean isImageEdit = data.getBooleanExtra("image_is_edit", false);
                if (!isImageEdit) {
                    newFilePath = data.getStringExtra("file_path");
                }
                uploadImage(newFilePath);
            } else if (requestCode == REQUEST_SAVE_AND_FINISH) {
                // Signals the opener, broadcasts the refresh action, then closes the editor.
                setResult(RESULT_OK);
                Intent broadIntent = new Intent("com.syvetix.app.ACTION_REFRESH_ARTICLE");
                sendBroadcast(broadIntent);
                finish();
            }
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param path 本地图片路径
     */
    private void uploadImage(String path) {
        // Restores the page's saved range before the upload starts.
        webView.requestFocus();
        webView.loadUrl("javascript: current_editor.restorerange();");
        File file = new File(path);
        Map<String, RequestBody> params = new HashMap<>();
        // Plain-text form fields sent with the file; the file part itself is also named upload.
        params.put("file_model_name", convertToRequestBody("WxMsg"));
        params.put("file_post_name", convertToRequestBody("upload"));
        params.put("inajax", convertToRequestBody("1"));
        params.put("return", convertToRequestBody("json"));
        params.put("upload", convertToRequestBody("upload"));
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), requestFile);
        HttpRequester.getRequester().uploadFile(UserUtil.getTokenHead(), params, body).enqueue(new HttpHandler<FileUploadResp>() {
            @Override
            public void onFinish(boolean success, Call<FileUploadResp> call, Response<FileUploadResp> response) {
                // A page-initiated upload gets the whole response as JSON, and the pending
                // callback is cleared so it is answered once. Otherwise the returned url is quoted
                // with JSONObject.quote and inserted through the editor's insertimage command.
                if (success) {
                    if (mUploadImageCallback != null){
                        Log.e("----------","has uploadImageCallback");
                        mUploadImageCallback.onResult(JSON.toJSONString(response.body()));
                        mUploadImageCallback = null;
                    }else {
                        Log.d("CreateActivity", "insert image : " + response.body().data.url);
                        webView.evaluateJavascript("current_editor.execCommand( 'insertimage', {src:" + JSONObject.quote(response.body().data.url) + "});");
                    }

                } else {

                    ToastUtil.showToastShort("图片上传失败，请重试");
                }
            }
        });
    }

    /**
     * Wraps a string as a text/plain multipart field.
     */
    private RequestBody convertToRequestBody(String param) {
        return RequestBody.create(
                MediaType.parse("text/plain"), param);
    }

    private void editPic(String picturePath) {
        // The editor always writes to edited.jpg in external storage, replacing any earlier edit;
        // its result returns as ACTION_REQUEST_EDITIMAGE.
        File f = new File(Environment.getExternalStorageDirectory(),
                "edited.jpg");
        EditImageActivity.start(this, picturePath, f.getAbsolutePath(),
                ACTION_REQUEST_EDITIMAGE);
    }

    public void showImgDialog() {
        // On dismissal the buttons pass MSG_TAKE_PHOTO or MSG_GALLERY with mHandler, and the third
        // button is hidden; these buttons are set up only when mContext is this activity.
        final CommonBottomDialog bottomDialog = new CommonBottomDialog(mContext);
        bottomDialog.txtFisrtBtn.setText("图片选择");
        if (mContext instanceof CreateActivity) {
            bottomDialog.setSecondButton("拍照", v -> {
                bottomDialog.dismissDialog(MSG_TAKE_PHOTO, mHandler);
            });
            bottomDialog.setFourthButton("从相册选择", v -> bottomDialog.dismissDialog(MSG_GALLERY, mHandler));
            bottomDialog.setThirdBtnVisiable(View.GONE);
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Picks from images only; the returned URI is resolved in the IMAGE_REQUEST_CODE branch.
        Intent intent_gallery = new Intent(Intent.ACTION_PICK);
        intent_gallery.setType("image/*");
        startActivityForResult(intent_gallery, IMAGE_REQUEST_CODE);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        try {
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // Uses the fixed file image.jpg, whose path is kept in picturePath for the camera
            // result. Any failure starting the camera shows a permission toast.
            File file = new File(Environment.getExternalStorageDirectory(),
                    "image.jpg");
            picturePath = file.getAbsolutePath();
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
        } catch (Exception e) {
            ToastUtil.showToastLong("打开相机失败，请检查权限设置");
        }
    }

}
