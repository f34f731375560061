/*
 * Collects a password typed twice and, when both fields are non-empty, sends the phone number,
 * both entries, the verification code from the launching Intent and the literal "app" to the
 * server's userRegister call. On success the returned token is saved and MainActivity opens. On
 * failure the server's message or a generic network error is shown as a toast. The view ids and
 * Intent key strings are the same as in ResetPasswordActivity, but the endpoint it calls is
 * different.
 */
package com.syvetix.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.UserRegisterResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;

import retrofit2.Call;
import retrofit2.Response;

public class SettingPasswordActivity extends BaseActivity {
    /**
     * These are the same key strings as in ResetPasswordActivity; toSettingPasswordActivity writes
     * them and init reads them back.
     */
    private static final String INTENT_PHONE = "intent_phone";
    private static final String INTENT_CODE = "intent_code";
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.etCodeAgain)
    EditText etCodeAgain;
    @BindView(R.id.btnLogin)
    TextView btnLogin;

    private String phone;
    private String code;

    /**
     * UserCodeActivity calls this when its isRegister flag is true, passing the code exactly as
     * the user typed it.
     */
    public static void toSettingPasswordActivity(Context fromActivity, String phone, String code) {
        Intent i = new Intent(fromActivity, SettingPasswordActivity.class);
        i.putExtra(INTENT_PHONE, phone);
        i.putExtra(INTENT_CODE, code);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        init();
    }

    private void init() {
        tvTitle.setText(R.string.login_setting_password);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setVisibility(View.VISIBLE);
        // Phone and code are read once and reused on every submit tap.
        phone = getIntent().getStringExtra(INTENT_PHONE);
        code = getIntent().getStringExtra(INTENT_CODE);
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @OnClick({R.id.btnLogin, R.id.ivLeft})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                userRegister();
                break;
            case R.id.ivLeft:
                finish();
                break;
        }
    }

    private void userRegister() {
        // If either field is empty the tap returns without any toast. The two entries are then
        // passed as separate arguments in the request below.
        if (StringUtil.isEmpty(etCode.getText().toString())
                || StringUtil.isEmpty(etCodeAgain.getText().toString())) {
            return;
        }
        // The argument order is the fixed value 1, phone, password, repeated password, the
        // Intent's code, then "app".
        HttpRequester.getRequester().userRegister(1, phone,
                etCode.getText().toString(), etCodeAgain.getText().toString(), code, "app")
                .enqueue(new HttpHandler<UserRegisterResp>() {
                    @Override
                    public void onFinish(boolean success, Call<UserRegisterResp> call,
                                         Response<UserRegisterResp> response) {
                        super.onFinish(success, call, response);
                        // Only this screen is finished on success; the returned token starts the
                        // session and MainActivity is started on top of whatever is still below it.
                        if (success) {
                            if (response.body().userinfo != null) {
                                UserUtil.saveToken(response.body().userinfo.token);
                            }
                            startActivity(new Intent(SettingPasswordActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // The response or its body may be missing on failure, so each level is
                            // checked before showing the server's msg; otherwise net_error is
                            // shown.
                            if (response != null && response.body() != null && response.body().msg != null) {
                                ToastUtil.showToastLong(response.body().msg);
                            } else {
                                ToastUtil.showToastLong(R.string.net_error);
                            }
                        }
                    }
                });
    }
}
