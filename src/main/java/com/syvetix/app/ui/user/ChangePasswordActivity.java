/*
 * Password reset screen: the user types a phone number, and once it matches the phone pattern a
 * captcha image for that number is loaded. Submitting with the phone and captcha text asks the
 * server to send a message code, then opens UserCodeActivity with its flag false. The text watcher
 * is added in init and removed in finish.
 */
package com.syvetix.app.ui.user;

import android.os.Bundle;
import android.os.Message;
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
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 重置密码
 */

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.etAccount)
    EditText etAccount;
    @BindView(R.id.ivCode)
    ImageView ivCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.btnLogin)
    TextView btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        init();
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private void init() {

        tvTitle.setText(R.string.login_retrieve_password);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        etAccount.addTextChangedListener(watch);
    }

    private void getMsg() {

        // Does nothing unless the phone matches and the captcha field is not blank. The second
        // argument is 1 here, while the registration screen passes 0. On failure the server
        // message is shown when present, otherwise the generic network error.
        if (matchPhone() && !StringUtil.isEmpty(etCode.getText().toString().trim())) {
            HttpRequester.getRequester().userSendMsg(1, 1, etAccount.getText().toString(), etCode.getText().toString())
                    .enqueue(new HttpHandler<BaseJsonResp>() {

                        @Override
                        public void onFinish(boolean success, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {

                            super.onFinish(success, call, response);

                            if (success) {
                                UserCodeActivity.toUserCodeActivity(ChangePasswordActivity.this, etAccount.getText().toString(), etCode.getText().toString(), false);
                            } else if (response != null && response.body() != null && response.body().msg != null) {
                                ToastUtil.showToastLong(response.body().msg);
                            } else {
                                ToastUtil.showToastLong(R.string.net_error);
                            }
                        }
                    });
        }
    }

    private void getImageCode() {

        // The captcha URL carries the trimmed phone number, and the image is reloaded each time
        // this runs.
        String imageUrl = "https://www.app-platform.example/users/captcha?mobile=" + etAccount.getText().toString().trim();
        ImageLoaderHelper.showTempImage(ivCode, imageUrl);
    }

    private TextWatcher watch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Called on every edit, so each change that leaves a matching number loads a new
            // captcha.
            if (matchPhone()) {
                getImageCode();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private boolean matchPhone() {
        // Only trimmed input of exactly 11 characters is tested; other lengths return false
        // without compiling the pattern. The pattern needs a leading 1, one of the listed second
        // and third digit groups, then eight digits; 13812345678 matches with 138 as the prefix
        // and 12345678 as the rest.
        String phoneNum = etAccount.getText().toString().trim();
        boolean isTrue = false;
        String regular = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(17[013678])|(18[0,5-9]))\\d{8}$";

        if (phoneNum.length() == 11) {
            Pattern p = Pattern.compile(regular);
            Matcher m = p.matcher(phoneNum);
            isTrue = m.matches();
        }
        return isTrue;
    }

    @OnClick({R.id.ivLeft, R.id.ivCode, R.id.btnLogin})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivCode:
                getImageCode();
                break;
            case R.id.btnLogin:
                getMsg();
                break;
        }
    }

    @Override
    public void finish() {

        super.finish();
        // After this, text changes no longer trigger captcha loads.
        etAccount.removeTextChangedListener(watch);
    }
}
