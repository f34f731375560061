/*
 * Registration screen with the same flow as the password reset screen: a phone number matching the
 * pattern loads a captcha, and submit requests a message code and then opens UserCodeActivity,
 * here with the flag true. The watcher added in init is removed in finish.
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
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 注册页
 */

public class RegistActivity extends BaseActivity {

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

        setContentView(R.layout.activity_regist);

        init();
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private void init() {

        tvTitle.setText(R.string.login_regist);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setVisibility(View.VISIBLE);
        etAccount.addTextChangedListener(watch);
    }

    private void getMsg() {

        // A blank captcha or non-matching phone makes submit a no-op. The second argument is 0
        // here, while the reset screen passes 1. Errors show the server message when present, else
        // the network error string.
        if (matchPhone() && !StringUtil.isEmpty(etCode.getText().toString().trim())) {
            HttpRequester.getRequester().userSendMsg(1, 0, etAccount.getText().toString(), etCode.getText().toString())
                    .enqueue(new HttpHandler<BaseJsonResp>() {

                        @Override
                        public void onFinish(boolean success, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {

                            super.onFinish(success, call, response);

                            if (success) {
                                UserCodeActivity.toUserCodeActivity(RegistActivity.this, etAccount.getText().toString(), etCode.getText().toString(), true);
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

        // random 参数避免图片缓存
        String imageUrl = "https://www.app-platform.example/users/captcha?mobile=" + etAccount.getText().toString().trim() + "&random=" + Math.random();
        // Picasso loads the image into ivCode asynchronously; both a tap on ivCode and each
        // qualifying edit call this again.
        Picasso.get().load(imageUrl).into(ivCode);
    }

    private TextWatcher watch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Fires on each edit; a captcha is fetched only while the text forms a matching
            // number.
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
        // Input is trimmed and must be exactly 11 characters before the pattern is tried;
        // 18512345678 matches with 185 as the prefix and 12345678 as the eight digits.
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

        // Once removed, later text changes no longer fetch captchas.
        super.finish();
        etAccount.removeTextChangedListener(watch);
    }
}
