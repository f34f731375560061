/*
 * Shows the phone number in a prompt, takes the verification code the user typed and forwards it,
 * without checking it, to either the password-setting or the password-reset screen, chosen by a
 * boolean passed in the Intent. The same flag chooses the message type when the code is resent
 * through userSendMsg, which also sends the image code that was passed in. The resend result is
 * reported as a toast whether it succeeded or not.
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
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class UserCodeActivity extends BaseActivity {
    private static final String INTENT_PHONE = "intent_phone";
    private static final String INTENT_IMAGE_CODE = "intent_image_code";
    /**
     * This extra is read with a default of true in init, so an Intent that lacks it follows the
     * registration path.
     */
    private static final String INTENT_IS_REGISTER = "intent_is_register";

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.tvOk)
    TextView tvOk;
    @BindView(R.id.tvReSend)
    TextView tvReSend;

    private String phone;
    /**
     * The image code is kept only so it can be sent again with userSendMsg; it is never displayed.
     */
    private String imageCode;
    private boolean isRegister;


    public static void toUserCodeActivity(Context fromActivity, String phone, String imageCode,
                                          boolean isRegister) {
        Intent i = new Intent(fromActivity, UserCodeActivity.class);
        i.putExtra(INTENT_PHONE, phone);
        i.putExtra(INTENT_IMAGE_CODE, imageCode);
        i.putExtra(INTENT_IS_REGISTER, isRegister);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_code);
        init();
    }

    private void init() {
        phone = getIntent().getStringExtra(INTENT_PHONE);
        imageCode = getIntent().getStringExtra(INTENT_IMAGE_CODE);
        isRegister = getIntent().getBooleanExtra(INTENT_IS_REGISTER, true);
        tvTitle.setText(R.string.login_please_input_code_title);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setVisibility(View.VISIBLE);
        // login_confirm_code is used as a format string whose placeholder is filled with the phone
        // number.
        tvTips.setText(String.format(getString(R.string.login_confirm_code), phone));
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }


    @OnClick({R.id.ivLeft, R.id.tvOk, R.id.tvReSend})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvOk:
                // The code text is forwarded as typed, even when empty. This screen is not
                // finished here, so it stays below the next screen.
                if (isRegister) {
                    SettingPasswordActivity.toSettingPasswordActivity(this, phone,
                            etCode.getText().toString());
                } else {
                    ResetPasswordActivity.toResetPasswordActivity(this, phone,
                            etCode.getText().toString());
                }
                break;
            case R.id.tvReSend:
                getMsg();
                break;
        }
    }

    private void getMsg() {
        // The second argument is 0 for registration and 1 for reset. It must follow isRegister so
        // that the resent code matches the flow the user is in.
        HttpRequester.getRequester().userSendMsg(1, isRegister ? 0 : 1, phone, imageCode)
                .enqueue(new HttpHandler<BaseJsonResp>() {
                    @Override
                    public void onFinish(boolean success, Call<BaseJsonResp> call,
                                         Response<BaseJsonResp> response) {
                        super.onFinish(success, call, response);
                        // A toast is shown in both outcomes: the server's msg when present,
                        // otherwise net_error. The success flag is not consulted.
                        if (response != null && response.body() != null && response.body().msg != null) {
                            ToastUtil.showToastLong(response.body().msg);
                        } else {
                            ToastUtil.showToastLong(R.string.net_error);
                        }
                    }
                });
    }
}
