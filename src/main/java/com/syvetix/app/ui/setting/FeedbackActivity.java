/*
 * Collects a feedback text, an optional contact and picture attachments, then submits them. Each
 * picture is picked from the gallery, resolved to a file path and uploaded on its own. Only after
 * that upload succeeds is it added to picList, with the id the server returned, and the grid
 * adapter redrawn from the list. Submitting sends the text, the contact and those ids, so
 * attachments are referenced by server id rather than sent again. On success the fields are
 * cleared and the screen closes.
 */
package com.syvetix.app.ui.setting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.http.response.FileUploadResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvRight)
    TextView tvRight;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.etContact)
    EditText etContact;
    @BindView(R.id.gvPics)
    GridView gvPics;
    @BindView(R.id.tvWordCount)
    TextView tvWordCount;
    /**
     * Draws the pictures in the grid; it starts with null data and is refreshed after each
     * successful upload.
     */
    private FeedbackPicAdapter adapter;
    /**
     * Matched in onActivityResult to tell a gallery result apart from any other result.
     */
    private final static int IMAGE_REQUEST_CODE = 1;

    /**
     * Holds only pictures whose upload succeeded, each with its local path and server id, in the
     * order the upload replies arrived.
     */
    private List<PicItem> picList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        tvTitle.setText("意见反馈");
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener(v -> finish());
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        tvRight.setOnClickListener(v -> sendFeedback());
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live character count of the body; sendFeedback checks the same length.
                tvWordCount.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter = new FeedbackPicAdapter(this);
        gvPics.setAdapter(adapter);
        // Null is handed over before any picture exists; refreshUI later passes picList.
        adapter.notifyDataChanged(null);
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private void sendFeedback() {
        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();
        // Only the body text is required; the contact field may be empty.
        if (content.length() > 0) {
            // Collects the server ids in list order; with no pictures an empty array is sent.
            String[] picIds = new String[picList.size()];
            for (int i = 0; i < picList.size(); i++) {
                picIds[i] = picList.get(i).id;
            }
            HttpRequester.getRequester()
                    .sendFeedback(content, contact, picIds, 1)
                    .enqueue(new HttpHandler<BaseJsonResp>() {
                        @Override
                        public void onFinish(boolean isSuccess, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {
                            super.onFinish(isSuccess, call, response);
                            if (isSuccess) {
                                if (etContent != null) etContact.setText("");
                                if (etContent != null) etContent.setText("");
                                ToastUtil.showToastShort("意见反馈成功");
                                FeedbackActivity.this.finish();
                            } else if (response != null && response.body() != null) {
                                ToastUtil.showToastShort(response.body().msg);
                            } else {
                                // Falls back to a generic network error string when there is no
                                // body to read a message from.
                                ToastUtil.showToastLong(R.string.net_error);
                            }
                        }
                    });
        } else {
            ToastUtil.showToastShort("内容或联系方式不能为空");
        }
    }

    /**
     * 跳转到相册，选择一张图片
     */
    public void openGallery() {
        // The limit is checked against picList, which grows only when an upload succeeds.
        if (picList.size() < FeedbackPicAdapter.MAX_PICS) {
            Intent intent_gallery = new Intent(Intent.ACTION_PICK);
            intent_gallery.setType("image/*");//设置图片的类型
            startActivityForResult(intent_gallery, IMAGE_REQUEST_CODE);
        } else {
            ToastUtil.showToastShort("最多支持9张图片");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns a code other than RESULT_OK and is ignored without a message.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE) {
                if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    String picturePath;
                    // A content URI has an authority and is resolved through the media store's
                    // DATA column; a file URI without one already carries the path.
                    if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
                        Cursor cursor = getContentResolver().query(selectedImage,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (null == cursor) {
                            ToastUtil.showToastShort("图片没找到");
                            return;
                        }
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // Null when the cursor has no row or lacks the column, which leads to the
                        // not-found message below.
                        picturePath = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
                        // Closed before the upload starts, since only the path string is kept.
                        cursor.close();
                    } else {
                        picturePath = selectedImage.getPath();
                    }
                    if (picturePath == null) {
                        ToastUtil.showToastShort("图片没找到");
                        return;
                    }
                    uploadImage(picturePath);
                }
            }
        }
    }

    private void uploadImage(final String path) {
        Map<String, RequestBody> params = new HashMap<>();
        // Text form fields sent beside the file; convertToRequestBody wraps each one as
        // text/plain.
        params.put("file_model_name", convertToRequestBody("FeedBack"));
        params.put("file_post_name", convertToRequestBody("files"));
        params.put("inajax", convertToRequestBody("1"));
        params.put("return", convertToRequestBody("json"));
        params.put("upload", convertToRequestBody("files"));

        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The file goes in a form part named "files", the same value given in file_post_name
        // above.
        MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(), requestFile);

        HttpRequester.getRequester().uploadFile(UserUtil.getTokenHead(), params, part)
                .enqueue(new HttpHandler<FileUploadResp>() {
                    @Override
                    public void onFinish(boolean isSuccess, Call<FileUploadResp> call, Response<FileUploadResp> response) {
                        if (isSuccess) {
                            // The local path is kept with the returned id, which is what
                            // sendFeedback later submits; the picture appears in the grid only
                            // now.
                            picList.add(new PicItem(path, response.body().data.id));
                            refreshUI();
                        } else {
                            // Nothing is added on failure, so the user has to pick the picture
                            // again.
                            ToastUtil.showToastShort("图片处理失败，请重新选择");
                        }
                    }
                });
    }

    private RequestBody convertToRequestBody(String param) {
        return RequestBody.create(MediaType.parse("text/plain"), param);
    }

    private void refreshUI() {
        if (adapter != null) adapter.notifyDataChanged(picList);
    }

    /**
     * Pairs a picked picture's local path with the id from its upload reply.
     */
    public static class PicItem {
        public PicItem(String path, String id) {
            this.path = path;
            this.id = id;
        }

        public String path;
        public String id;
    }
}
