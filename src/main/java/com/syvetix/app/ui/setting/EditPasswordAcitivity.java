/*
 * Changes the password. The user types the old password and the new one twice, and the OK button
 * sends all three strings to the server in one request. The server's reply message is shown either
 * way. The screen closes only on success and stays open on failure so the user can try again.
 */
package com.syvetix.app.ui.setting;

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
import com.syvetix.app.util.UserUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 修改密码
 */
public class EditPasswordAcitivity extends BaseActivity {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etOldCode)
    EditText etOldCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.etCodeAgain)
    EditText etCodeAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);
        // Unlike the other settings screens, the back action here is wired through the click
        // handler below rather than a listener set in code.
        tvTitle.setText(R.string.login_edit_password);

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    /**
     * ButterKnife routes both views to this one handler, so every id bound here needs its own case
     * in the switch.
     */
    @OnClick({R.id.btnOk, R.id.ivLeft})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnOk:
                editPassword();
                break;
        }
    }

    private void editPassword() {
        // The two new entries are sent as typed without being compared here; whatever the server
        // replies in msg is what the user sees.
        HttpRequester.getRequester().editpassword(UserUtil.getTokenHead(),
                1,
                etOldCode.getText().toString(),
                etCode.getText().toString(),
                etCodeAgain.getText().toString()
        ).enqueue(new HttpHandler<BaseJsonResp>() {
            @Override
            public void onFinish(boolean isSucess, Call<BaseJsonResp> call, Response<BaseJsonResp> response) {
                super.onFinish(isSucess, call, response);
                if (isSucess) {
                    // The success message also comes from the server body rather than a fixed
                    // string.
                    ToastUtil.showToastLong(response.body().msg);
                    finish();
                } else {
                    // With no response or no body nothing is shown, and the screen stays open.
                    if (response != null && response.body() != null) {
                        ToastUtil.showToastLong(response.body().msg);
                    }
                }
            }
        });
    }
}
