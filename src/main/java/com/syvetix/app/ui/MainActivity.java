/*
 * Main screen that builds five bottom tabs, fetches the user's account list and asks for runtime
 * permissions. onCreate wires the tab host from the tag constants and two parallel resource
 * arrays, then runs init, whose request stores its result in UserUtil on success, and finally
 * getPermissions. Each missing permission either joins one batch system request or triggers a
 * dialog pointing to settings, depending on its rationale flag.
 */
package com.syvetix.app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MyAuthResp;
import com.syvetix.app.ui.article_135.Tab135Fragement;
import com.syvetix.app.ui.article_my.TabMyFragment;
import com.syvetix.app.ui.article_new.CreateActivity;
import com.syvetix.app.ui.article_new.TabEmptyFragement;
import com.syvetix.app.ui.article_wechat.TabWechatFragement;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.ui.setting.TabSettingFragment;
import com.syvetix.app.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MainActivity extends BaseActivity {
    /**
     * Each tab spec is named by one of these distinct tags, in the same order as the addTab calls
     * in onCreate.
     */
    public static final String TAG_MAIN = "f1";
    public static final String TAG_135 = "f2";
    public static final String TAG_EMPTY = "f3";
    public static final String TAG_WECHAT = "f4";
    public static final String TAG_SETTING = "f5";


    /**
     * Both arrays are indexed by tab position 0 to 4 in addTab order; slot 2, the empty tab, holds
     * 0 instead of a drawable id.
     */
    private static final int[] TAB_BUTTON_ICON_RES = {R.drawable.selector_tab_mine, R.drawable.selector_tab_135, 0, R.drawable.selector_tab_wechat, R.drawable.selector_tab_setting};
    private static final int[] TAB_BUTTON_NAME_RES = {R.string.tab_mine, R.string.tab_135, R.string.tab_empty, R.string.tab_wechat, R.string.tab_setting};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // setup binds the fragment manager and the tabcontent container, and it must run before
        // any addTab call.
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
        // The indicator index must equal the tab's position so that icon and label line up; for
        // example, TAG_135 is added second and gets getIndicatorView(1).
        tabHost.addTab(tabHost.newTabSpec(TAG_MAIN).setIndicator(getIndicatorView(0)), TabMyFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAG_135).setIndicator(getIndicatorView(1)), Tab135Fragement.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAG_EMPTY).setIndicator(getIndicatorView(2)), TabEmptyFragement.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAG_WECHAT).setIndicator(getIndicatorView(3)), TabWechatFragement.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAG_SETTING).setIndicator(getIndicatorView(4)), TabSettingFragment.class, null);
        tabHost.setCurrentTab(0);

        // The account request is enqueued and returns at once, so the permission prompts that
        // follow are not held up by it.
        init();

        //获取权限
        getPermissions();
    }


    /**
     * Inflates a new indicator with no parent on each call and fills it from both arrays at
     * position; any position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private View getIndicatorView(int position) {
        View view = View.inflate(this, R.layout.part_tab_indicator_view, null);
        ImageView icon = view.findViewById(R.id.image);

        TextView tvName = view.findViewById(R.id.tvName);
        icon.setImageResource(TAB_BUTTON_ICON_RES[position]);
        tvName.setText(TAB_BUTTON_NAME_RES[position]);
        return view;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private void init() {
        getMyauth();
    }

    //获取授权的公众号列表
    private void getMyauth() {

        // Sends the token header from UserUtil and enqueues the call; the result comes back later
        // through the HttpHandler callbacks.
        HttpRequester.getRequester().myAuth("https://www.sample-platform.example/wxes/myauth.json",
                UserUtil.getTokenHead()).enqueue(new HttpHandler<MyAuthResp>() {
            @Override
            public void onSuccess(Call<MyAuthResp> call, @NonNull MyAuthResp response) {
                super.onSuccess(call, response);
                // content goes to UserUtil without any check, so when the response lacks the list,
                // UserUtil receives null.
                UserUtil.setMyAuths(response.content);
            }

        });
    }

    //编辑
    @OnClick(R.id.tabEmpty)
    public void onViewClicked() {
        Intent intent = new Intent(this, CreateActivity.class);
        startActivity(intent);
        // Must come right after startActivity to take effect: the new screen slides up while this
        // one uses fake_fade_out.
        overridePendingTransition(R.anim.slide_up, R.anim.fake_fade_out);
    }


    /**
     * 请求权限
     */
    // 权限的请求码
    private static final int MY_PERMISSIONS_REQUEST = 101;

    /**
     * A shouldShowRequestPermissionRationale result of false (first ask, or after the user chose
     * not to be asked again) puts the permission in the batch request. A result of true (after an
     * earlier plain denial) shows a settings dialog instead of requesting it.
     */
    private void getPermissions() {
        //判断当前Android版本，只有大于等于23版本才需要获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //判断返回的PackageManager.PERMISSION_GRANTED 授予的，
            // PackageManager.PERMISSION_DENIED 拒绝的。
            int phoneStateCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int readStorageCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStorageCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            //每个需要获取的权限是否被赋予 如果没有去申请
            //建议使用ArrayList
            List<String> permissions = new ArrayList<>();

            // Example: on a first launch no rationale is set yet, so if all four permissions are
            // missing, every one goes into a single request.
            if (phoneStateCheck != PackageManager.PERMISSION_GRANTED) {
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    //未勾选不提醒，直接加入权限数组
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                } else {
                    //提示设置权限
                    AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                    b.setTitle(R.string.attention);
                    b.setMessage(R.string.phone_state_messages);
                    b.setPositiveButton(R.string.ok, (dialog, which) -> {
                        // This action opens the system list of apps, so the user still has to find
                        // this app there.
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                        dialog.dismiss();
                    });
                    b.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                    b.create().show();
                }
            }
            // Read and write storage are handled as a pair: if either is missing, both rationale
            // flags are read and at most one dialog covers them.
            if (readStorageCheck != PackageManager.PERMISSION_GRANTED ||
                    writeStorageCheck != PackageManager.PERMISSION_GRANTED) {
                boolean readStorageRationale = this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean writeStorageRationale = this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (readStorageRationale || writeStorageRationale) {
                    //提示设置权限
                    AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                    b.setTitle(R.string.attention);
                    b.setMessage(R.string.write_storages_messages);
                    b.setPositiveButton(R.string.ok, (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                        dialog.dismiss();
                    });
                    b.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                    b.create().show();
                }
                //未勾选不提醒，直接加入权限数组
                if (!readStorageRationale) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (!writeStorageRationale) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (cameraCheck != PackageManager.PERMISSION_GRANTED) {
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    //未勾选不提醒，直接加入权限数组
                    permissions.add(Manifest.permission.CAMERA);
                } else {
                    //提示设置权限
                    AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                    b.setTitle(R.string.attention);
                    b.setMessage(R.string.camera_messages);
                    b.setPositiveButton(R.string.ok, (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                        dialog.dismiss();
                    });
                    b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            }
            //请求权限
            //将List转为数组
            if (permissions.size() > 0) {
                // Sizing the array to the list lets toArray fill it in place;
                // MY_PERMISSIONS_REQUEST marks this batch in the permission result callback.
                String[] permissionArr = new String[permissions.size()];
                this.requestPermissions(permissions.toArray(permissionArr), MY_PERMISSIONS_REQUEST);
            }
        }
    }

}
