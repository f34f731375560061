/*
 * Collects a new password typed twice, checks that both fields are non-empty and equal, then sends
 * it to the server's userResetByMobile call together with the phone number and verification code
 * from the launching Intent. On success it stores the returned token, opens MainActivity and
 * finishes. On failure it shows the server's message or a generic network error. Callers should
 * start it through toResetPasswordActivity so that both extras are set before init reads them.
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

public class ResetPasswordActivity extends BaseActivity {
    /**
     * These keys are shared by toResetPasswordActivity and init, and both must use the same
     * strings or init reads null.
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
     * Puts phone and code into the Intent under the two keys above; a null argument is stored as
     * null and comes back as null in init.
     */
    public static void toResetPasswordActivity(Context fromActivity, String phone, String code) {
        Intent i = new Intent(fromActivity, ResetPasswordActivity.class);
        i.putExtra(INTENT_PHONE, phone);
        i.putExtra(INTENT_CODE, code);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();
    }

    private void init() {
        tvTitle.setText(R.string.login_reset_password);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setVisibility(View.VISIBLE);
        // Phone and code are read once here and reused unchanged on every submit tap, so editing
        // them means relaunching the screen.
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
                userResetByMobile();
                break;
            case R.id.ivLeft:
                finish();
                break;
        }
    }

    private void userResetByMobile() {
        // The empty check runs before the equality check, so two empty fields show the empty-field
        // toast rather than passing as equal.
        if (StringUtil.isEmpty(etCode.getText().toString())
                || StringUtil.isEmpty(etCodeAgain.getText().toString())) {
            ToastUtil.showToastLong("密码不能为空！");
            return;
        } else if (!etCode.getText().toString().equals(etCodeAgain.getText().toString())) {
            ToastUtil.showToastLong("两个密码不一致！");
            return;
        }
        // The first argument is the fixed value 1, the typed password goes third and the Intent's
        // code fourth. The request runs asynchronously and its outcome arrives in onFinish.
        HttpRequester.getRequester().userResetByMobile(1, phone,
                etCode.getText().toString(), code)
                .enqueue(new HttpHandler<UserRegisterResp>() {
                    @Override
                    public void onFinish(boolean success, Call<UserRegisterResp> call,
                                         Response<UserRegisterResp> response) {
                        super.onFinish(success, call, response);
                        if (success) {
                            // The returned token starts the session. Only this screen is finished,
                            // so the back button does not return to the reset form.
                            if (response.body().userinfo != null) {
                                UserUtil.saveToken(response.body().userinfo.token);
                            }
                            startActivity(new Intent(ResetPasswordActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // In the failure branch the response or its body may be missing, so
                            // each level is checked before showing the server's msg; otherwise the
                            // net_error string is shown.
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
