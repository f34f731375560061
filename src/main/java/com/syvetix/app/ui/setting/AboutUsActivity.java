/*
 * Shows the app's label and version name, both read from the package manager when the screen is
 * created; the back icon closes the screen.
 */
package com.syvetix.app.ui.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.ui.base.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvAppName)
    TextView tvAppName;
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        tvTitle.setText(R.string.title_about_us);
        ivLeft.setOnClickListener(v -> finish());
        // loadLabel returns the manifest label and falls back to the package name when none is
        // set.
        tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // Flags 0 ask for no extra package data; only versionName is used.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
