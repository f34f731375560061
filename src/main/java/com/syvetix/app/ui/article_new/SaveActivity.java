/*
 * Lets the user fill in a title, author and summary for an article whose body arrives in the
 * launching intent, pick and crop a cover image, and save the article to the server. The cover
 * flow runs in a fixed order. A bottom dialog picks an aspect ratio, a handler message sets
 * cropX/cropY and opens the gallery, and the picked image goes to the system crop activity, which
 * writes to cropImage. When the crop returns, that file is uploaded and the returned URL is stored
 * in coverImg. Saving sends the form fields with content, coverImg and contentId; when AppInfoUtil
 * holds an article, its fields pre-fill the form first.
 */
package com.syvetix.app.ui.article_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.ArticleDetailResp;
import com.syvetix.app.http.response.FileUploadResp;
import com.syvetix.app.http.response.SaveArticleResp;
import com.syvetix.app.scheduler.SchedulerManager;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.AppInfoUtil;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.ScreenUtil;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.CommonBottomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class SaveActivity extends BaseActivity {
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CONTENT_TXT = "content_txt";
    public static final String EXTRA_CONTENT_ID = "content_id";


    /**
     * Codes sent through mHandler by the cover dialog; onHandleMessage turns each one into a crop
     * ratio before opening the gallery.
     */
    private static final int MSG9_5 = 1;
    private static final int MSG1_1 = 2;

    /**
     * Width and height ratio given to the crop intent; both start at 1:1 and are set again before
     * each gallery pick.
     */
    private int cropX = 1, cropY = 1;

    private String content;
    /**
     * Sent as the article id when saving; it stays "0" unless fillView finds a stored article.
     */
    private String contentId = "0";

    /* 拍照的照片存储位置 */
    private Uri imageUri;
    /**
     * Output file of the crop activity and source of the upload; it is kept in the saved state so
     * a recreated screen can still upload it.
     */
    private File cropImage;
    /**
     * These codes tell onActivityResult which of the gallery, camera or crop screens is returning.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;

    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.etAuthor)
    EditText etAuthor;
    @BindView(R.id.etDesc)
    EditText etDesc;
    @BindView(R.id.ivCover)
    ImageView ivCover;

    @BindView(R.id.tvTitleNum)
    TextView tvTitleNum;
    @BindView(R.id.tvAuthorNum)
    TextView tvAuthorNum;
    @BindView(R.id.tvDescNum)
    TextView tvDescNum;

    @BindView(R.id.ivRemove)
    ImageView ivRemove;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.tvSecondTitle)
    TextView tvSecondTitle;

    /**
     * Server URL of the cover image. It is set by fillView or a finished upload and cleared by the
     * remove button; while it is null, saving is refused.
     */
    private String coverImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // A screen recreated while the crop screen is open still knows the crop file.
        if (savedInstanceState != null) {
            cropImage = (File) savedInstanceState.getSerializable("cropImage");
        }

        tvTitle.setText("保存文章");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener((v) -> finish());

        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.ic_save);

        // The plain-text extra only pre-fills the summary, while content is sent unchanged on
        // save; fillView runs afterwards, so a stored article's summary replaces it.
        String abstracts = getIntent().getStringExtra(EXTRA_CONTENT_TXT);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        if (abstracts != null) {
            etDesc.setText(abstracts);
        }

        ivRight.setOnClickListener((v) -> {
            uploadArticle();
        });

        // The counters' watchers are attached before fillView sets the stored text, so the
        // counters show the pre-filled lengths.
        initOtherView();
        fillView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the crop file path so a result arriving after recreation still uploads the right
        // file.
        outState.putSerializable("cropImage", cropImage);
    }

    private void fillView() {

        ArticleDetailResp.DataEntity.WxMsgEntity article= AppInfoUtil.getArticle();
        if (article!=null){
            // A stored article's id makes the save refer to that article rather than to "0".
            contentId=article.id;
            etTitle.setText(article.name);
            etAuthor.setText(article.author);
            etDesc.setText(article.summary);
            coverImg=article.coverimg;
            // The remove button is shown only when a cover URL is present.
            if (!StringUtil.isEmpty(coverImg)){
                ImageLoaderHelper.displayImage(ivCover,coverImg);
                ivRemove.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Checks the title, then the summary, then the cover, stopping with a toast at the first one
     * missing; the author may be empty.
     */
    private void uploadArticle() {
        String title = etTitle.getText().toString();
        if (StringUtil.isEmpty(title)) {
            ToastUtil.showToastShort("请输入标题");
            return;
        }

        String author = etAuthor.getText().toString();
        String abstracts = etDesc.getText().toString();
        if (StringUtil.isEmpty(abstracts)) {
            ToastUtil.showToastShort("请输入摘要");
            return;
        }
        // Only a null value counts as no cover here, which is the state the remove button and the
        // initial field leave.
        if (coverImg == null) {
            ToastUtil.showToastShort("请设置封面");
            return;
        }
        // The request runs asynchronously; the screen stays usable until onFinish decides whether
        // to close.
        HttpRequester.getRequester().saveArticle(UserUtil.getTokenHead(),1,author,0,content,coverImg,contentId,title,abstracts).enqueue(new HttpHandler<SaveArticleResp>(){

            @Override
            public void onFinish(boolean success, Call<SaveArticleResp> call, Response<SaveArticleResp> response) {
                // A missing response or body counts as a network failure and keeps the screen
                // open. A refusal shows its msg and keeps it open too; a saved article shows its
                // msg, then the screen closes with RESULT_OK.
                if (response==null||response.body()==null){
                    ToastUtil.showToastLong("保存失败，请检查网络");
                }else if (!success){
                    ToastUtil.showToastLong(response.body().msg);
                }else {
                    // One second later the scheduler clears the "cachedHTML" preference; this
                    // happens only after a successful save, so a failed save leaves it in place.
                    SchedulerManager.getScheduler().addJob(1000, () -> PreferencesUtil.putString("cachedHTML", ""));
                    ToastUtil.showToastLong(response.body().msg);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });


    }

    private void initOtherView() {
        // Each counter shows its field's current length in characters and is refreshed on every
        // edit.
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTitleNum.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etAuthor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvAuthorNum.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvDescNum.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The cover height keeps a 9:5 shape across the screen width minus a 13dp margin on each
        // side; for example, 1080px wide with 13dp = 39px gives (1080 − 78) * 5 / 9 = 556 after
        // integer division.
        ivCover.getLayoutParams().height = (ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dip2px(13)) * 5 / 9;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Codes other than the two ratio messages are ignored.
        switch (msg.what) {
            case MSG9_5:
                cropX = 9;
                cropY = 5;
                openGallery();
                break;
            case MSG1_1:
                cropX = 1;
                cropY = 1;
                openGallery();
                break;
        }

    }


    @OnClick({R.id.ivCover, R.id.ivRemove})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivCover:
                showDialog();
                break;
            case R.id.ivRemove:
                ivRemove.setVisibility(View.GONE);
                // Resource 0 clears the shown image; with coverImg null, saving is blocked until a
                // new cover is uploaded.
                ivCover.setImageResource(0);
                coverImg = null;
                break;
        }
    }

    private void showDialog() {
        CommonBottomDialog dialog = new CommonBottomDialog(this);
        dialog.txtFisrtBtn.setText("选择图片尺寸比");
        dialog.setThirdBtnVisiable(View.GONE);

        // dismissDialog passes the code to mHandler, so the choice reaches onHandleMessage, which
        // sets the ratio and opens the gallery.
        dialog.setSecondButton("9:5", v -> dialog.dismissDialog(MSG9_5, mHandler));
        dialog.setFourthButton("1:1", v -> dialog.dismissDialog(MSG1_1, mHandler));

    }

    public void openGallery() {
        Intent intent_gallery = new Intent(Intent.ACTION_PICK);
        intent_gallery.setType("image/*");// 相片类型
        startActivityForResult(intent_gallery, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current cover stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE) {
                // 从相册返回的数据
                imageUri = data.getData();
                // The picked image's URI is kept in imageUri, which the camera branch also passes
                // to crop.
                crop(imageUri);

            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // 从相机返回的数据
                crop(imageUri);
            } else if (requestCode == RESULT_REQUEST_CODE) {
                //从剪切图片返回的数据
                uploadImage();
            }
        }
    }


    /**
     * Sends the crop file as the "coverimg" part with fixed text form fields. On success, the
     * returned URL is both displayed and stored as coverImg; on failure, the previous cover is
     * kept.
     */
    private void uploadImage() {

        Map<String, RequestBody> params = new HashMap<>();
        params.put("file_model_name", convertToRequestBody("WxMsg"));
        params.put("file_post_name", convertToRequestBody("coverimg"));
        params.put("inajax", convertToRequestBody("1"));
        params.put("return", convertToRequestBody("json"));
        params.put("upload", convertToRequestBody("coverimg"));

        RequestBody file =RequestBody.create(MediaType.parse("image/*"),cropImage);

        MultipartBody.Part part = MultipartBody.Part.createFormData("coverimg", cropImage.getName(), file);
        HttpRequester.getRequester().uploadFile(UserUtil.getTokenHead(), params, part).enqueue(new HttpHandler<FileUploadResp>() {
            @Override
            public void onFinish(boolean success, Call<FileUploadResp> call, Response<FileUploadResp> response) {
                if (success) {
                    ImageLoaderHelper.displayImage(ivCover, response.body().data.url);
                    ivRemove.setVisibility(View.VISIBLE);
                    coverImg = response.body().data.url;
                } else {
                    ToastUtil.showToastShort("图片处理失败，请重新选择");
                }
            }
        });

    }

    /**
     * Wraps a plain string as a text/plain part for the multipart form.
     */
    private RequestBody convertToRequestBody(String param) {
        return RequestBody.create(MediaType.parse("text/plain"), param);
    }


    /**
     * Every crop writes to the same crop.jpg in the public Pictures directory, replacing the
     * previous one.
     */
    private void crop(Uri uri) {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        cropImage = new File(storageDir, "crop.jpg");
        Uri cropUri = Uri.fromFile(cropImage);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", cropX);
        intent.putExtra("aspectY", cropY);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 720);
        // The output height follows the chosen ratio: for 9:5 it is 720 * 5 / 9 = 400, and for 1:1
        // it is 720.
        intent.putExtra("outputY", 720 * cropY / cropX);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Because return-data is false and EXTRA_OUTPUT is set, the crop result is read from
        // cropImage rather than from the returned intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

        startActivityForResult(intent, RESULT_REQUEST_CODE);

    }


}
