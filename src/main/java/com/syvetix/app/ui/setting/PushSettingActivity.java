/*
 * Shows a switch bound to the stored push preference and writes each change back at once.
 */
package com.syvetix.app.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.syvetix.app.R;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.PreferencesUtil;

/**
 * 推送设置：是否接收推送通知
 */
public class PushSettingActivity extends BaseActivity {
    /**
     * Preference key for the switch state.
     */
    private static final String PREF_PUSH_ENABLED = "PREF_PUSH_ENABLED";

    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.swPush)
    Switch swPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        tvTitle.setText(R.string.title_push_setting);
        ivLeft.setOnClickListener(v -> finish());
        // Push counts as enabled until the user turns it off.
        swPush.setChecked(PreferencesUtil.getBoolean(PREF_PUSH_ENABLED, true));
        // The listener is attached after setChecked, so restoring the stored state does not write
        // it back.
        swPush.setOnCheckedChangeListener((buttonView, isChecked) -> PreferencesUtil.putBoolean(PREF_PUSH_ENABLED, isChecked));
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
