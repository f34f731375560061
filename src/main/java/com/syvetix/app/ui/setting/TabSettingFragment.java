/*
 * Settings tab that shows the signed-in user, the image disk cache size and links to other
 * settings screens, and lets the user replace their avatar. On init it shows the cache size and
 * fetches the profile from the server, stores it through UserUtil and shows it; onResume later
 * refills name and description from that stored user. Changing the avatar is a chain of activity
 * results: a picked or captured image goes to crop, crop writes a square JPEG to cropImage, and
 * the crop result triggers the upload of that file. cropImage is the state shared along the chain
 * and is carried through saved instance state.
 */
package com.syvetix.app.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.AvatarUploadResp;
import com.syvetix.app.http.response.User;
import com.syvetix.app.http.response.UserInfoResp;
import com.syvetix.app.ui.base.BaseFragment;
import com.syvetix.app.util.FileUtil;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.UserUtil;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 设置Fragment
 */

public class TabSettingFragment extends BaseFragment {

    @BindView(R.id.ivAvator)
    ImageView ivAvator;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.tvCacheSize)
    TextView tvCacheSize;

    /**
     * Request codes for onActivityResult; each step of the avatar chain starts the next with its
     * own code, so the three values must stay distinct.
     */
    private final static int IMAGE_REQUEST_CODE = 1;
    private final static int CAMERA_REQUEST_CODE = 2;
    private final static int RESULT_REQUEST_CODE = 3;
    /**
     * Source image for crop: set by openCamera before the camera starts, since the camera writes
     * there, or by the gallery result.
     */
    private Uri imageUri;
    /**
     * Set by crop just before the crop screen opens. uploadImage reads it; it is kept in the saved
     * state, so a fragment recreated while the crop screen is open still finds it.
     */
    private File cropImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation; on recreation this restores the crop output file so a crop
        // result arriving afterwards can still upload it.
        if (savedInstanceState != null) {
            cropImage = (File) savedInstanceState.getSerializable("cropImage");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cropImage", cropImage);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void init() {

        // When the disk cache has no directory the size label keeps its layout text.
        File cacheDir = ImageLoaderHelper.imageLoader.getDiskCache().getDirectory();
        if (cacheDir != null) {
            // Two decimals with a dot separator; a directory size of 3.456 shows as 3.46M.
            String size = String.format(Locale.CHINA, "%.2f", FileUtil.getDirSize(cacheDir));
            tvCacheSize.setText(size + "M");
        }
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the views are bound, and the null checks skip the refresh then.
        // An empty stored description leaves the previous text in place.
        if (tvName == null || tvDesc == null) {
            return;
        }
        User user = UserUtil.getUser();
        if (user == null) {
            return;
        }
        tvName.setText(user.username + "_" + user.id);
        if (!StringUtil.isEmpty(user.description)) {
            tvDesc.setText(user.description);
        }
    }

    private void getUserInfo() {

        // Fetches the profile with the stored token header; on success the user and its bind info
        // are stored before the views are updated, and the avatar is loaded only when a URL is
        // present.
        HttpRequester.getRequester().getUserInfo(UserUtil.getTokenHead(), 1)
                .enqueue(new HttpHandler<UserInfoResp>() {

                    @Override
                    public void onSuccess(Call<UserInfoResp> call, @NonNull UserInfoResp response) {

                        User user = response.User;
                        UserUtil.setUser(response.User);
                        UserUtil.setUserBind(response.Oauthbind);
                        tvName.setText(user.username + "_" + user.id);
                        if (!StringUtil.isEmpty(user.description)) {
                            tvDesc.setText(user.description);
                        }
                        if (!StringUtil.isEmpty(user.avatar)) {
                            ImageLoaderHelper.displayRoundImage(0, ivAvator, user.avatar);
                        }
                    }
                });
    }

    private void openGallery() {

        // ACTION_PICK with an image type lets the user choose a picture; its URI returns in
        // onActivityResult under IMAGE_REQUEST_CODE.
        Intent intent_gallery = new Intent(Intent.ACTION_PICK);
        intent_gallery.setType("image/*");
        startActivityForResult(intent_gallery, IMAGE_REQUEST_CODE);
    }

    private void openCamera() {

        // The camera writes the full image to imageUri through EXTRA_OUTPUT, so its result intent
        // carries no image and the camera branch crops imageUri directly.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 获取图片程序路径
        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results do nothing. Only the gallery branch reads data; the camera branch
        // reuses the URI set in openCamera.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE) {
                // 图库
                imageUri = data.getData();
                crop(imageUri);
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // 拍照
                crop(imageUri);
            } else if (requestCode == RESULT_REQUEST_CODE) {
                // 上传头像
                uploadImage();
            }
        }
    }

    private void uploadImage() {

        // The crop file is sent as a multipart part named avatar, keeping its file name; on
        // success the avatar view shows the URL the server returns.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), cropImage);
        MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", cropImage.getName(), requestFile);
        HttpRequester.getRequester().uploadAvatar(UserUtil.getTokenHead(), body)
                .enqueue(new HttpHandler<AvatarUploadResp>() {

                    @Override
                    public void onSuccess(Call<AvatarUploadResp> call, @NonNull AvatarUploadResp response) {

                        ImageLoaderHelper.displayRoundImage(0, ivAvator, response.url);
                    }
                });
    }

    private void crop(Uri uri) {

        // 裁剪图片意图
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Fixed file name, so each crop overwrites the previous output.
        cropImage = new File(path, "crop.jpg");
        Uri outUri = Uri.fromFile(cropImage);
        // Asks for a 1:1 crop scaled to 500 by 500 pixels as JPEG. With return-data false the
        // bitmap is not put in the result intent but written to outUri, which is why uploadImage
        // reads cropImage instead of the result data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @OnClick({R.id.ivAvator, R.id.llAccountMng, R.id.llMyCollection, R.id.llClearCache, R.id.llPushSetting, R.id.llFeedback, R.id.llAboutUs, R.id.tvDoc})
    public void onViewClicked(View view) {

        // Only navigation items set intent; clearing the cache and tapping the avatar leave it
        // null, so nothing is started below.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.llAboutUs:
                intent = new Intent(mContext, AboutUsActivity.class);
                break;
            case R.id.llFeedback:
                intent = new Intent(mContext, FeedbackActivity.class);
                break;
            case R.id.llClearCache:
                // The label is set to 0M directly rather than measured again after clearing.
                tvCacheSize.setText("0M");
                ImageLoaderHelper.imageLoader.clearDiskCache();
                break;
            case R.id.llAccountMng:
                intent = new Intent(mContext, AccountManagerActivity.class);
                break;
            case R.id.llPushSetting:
                intent = new Intent(mContext, PushSettingActivity.class);
                break;
            case R.id.llMyCollection:
                intent = new Intent(mContext, MyCollectionActivity.class);
                break;
            case R.id.ivAvator:
                // An avatar tap starts the gallery path of the avatar chain.
                openGallery();
                break;
            case R.id.tvDoc:
                intent = new Intent(mContext, PersonalInfoActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
