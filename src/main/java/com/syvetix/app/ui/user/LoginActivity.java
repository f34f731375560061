/*
 * Login screen offering login with the account and code fields, WeChat login and QQ login. A
 * stored token skips the screen and goes straight to MainActivity, so the SDK clients and layout
 * are set up only when no token exists. Account and QQ logins end the same way: a token from
 * userinfo is saved and toMain replaces this activity. QQ results come back through
 * onActivityResult into the Tencent SDK, which calls this activity's IUiListener methods.
 */
package com.syvetix.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.QQLoginResp;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.StringUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity implements IUiListener {

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.etAccount)
    EditText etAccount;
    @BindView(R.id.etCode)
    EditText etCode;

    @BindView(R.id.btnLogin)
    TextView btnLogin;
    @BindView(R.id.tvForgetPsw)
    TextView tvForgetPsw;
    @BindView(R.id.tvRegist)
    TextView tvRegist;
    @BindView(R.id.ivWechat)
    ImageView ivWechat;
    @BindView(R.id.ivQQ)
    ImageView ivQQ;

    private IWXAPI api;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With a saved token the layout is never set and api and mTencent stay null, as toMain
        // finishes the activity at once.
        if (!StringUtil.isEmpty(UserUtil.getToken())) {
            toMain();
        } else {
            // 微信
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

            // QQ
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

            setContentView(R.layout.activity_login);
            init();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private void init() {

        tvTitle.setText(R.string.login);
    }

    @OnClick({R.id.btnLogin, R.id.ivQQ, R.id.ivWechat, R.id.tvRegist, R.id.tvForgetPsw})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvRegist:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            case R.id.tvForgetPsw:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.ivWechat:
                // 微信登陆
                PreferencesUtil.putBoolean("PREF_IS_LOGIN_WECHAT", true);
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "editor135";
                api.sendReq(req);
                break;
            case R.id.ivQQ:
                // qq登陆
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "editor135", this);
                }
                break;
        }
    }

    private void login() {

        // Sends the two field values as typed, without trimming. On success the token is saved
        // only when userinfo is present, but MainActivity opens either way; otherwise the server
        // message or a network error text is shown.
        HttpRequester.getRequester().userLogin(1, etAccount.getText().toString(), etCode.getText().toString(), "app")
                .enqueue(new HttpHandler<UserLoginResp>() {

                    @Override
                    public void onFinish(boolean success, Call<UserLoginResp> call, Response<UserLoginResp> response) {

                        super.onFinish(success, call, response);

                        if (success) {
                            if (response.body().userinfo != null) {
                                UserUtil.saveToken(response.body().userinfo.token);
                            }
                            toMain();
                        } else if (response != null && response.body() != null) {
                            ToastUtil.showToastLong(response.body().msg);
                        } else {
                            ToastUtil.showToastLong("网络异常~");
                        }
                    }
                });
    }

    @Override
    public void onComplete(Object response) {

        // A null SDK result shows a failure toast and sends nothing to the server.
        if (response == null) {
            ToastUtil.showToastLong("登录失败");
            return;
        }

        // The SDK result is parsed from its string form, and its access token and openid go to the
        // server's QQ callback; a returned token is saved just as in login.
        QQLoginResp resp = JSON.parseObject(response.toString(), QQLoginResp.class);

        HttpRequester.getRequester().qqLogin("https://www.app-platform.example/oauth/qq/loginCallback", UserUtil.getTokenHead(), 1, resp.access_token, resp.openid, "weixinIOS")
                .enqueue(new HttpHandler<UserLoginResp>() {

                    @Override
                    public void onSuccess(Call<UserLoginResp> call, @NonNull UserLoginResp response) {

                        super.onSuccess(call, response);

                        if (response.userinfo != null) {
                            UserUtil.saveToken(response.userinfo.token);
                        }
                        toMain();
                    }
                });
    }

    private void toMain() {

        // Finishing after starting MainActivity drops login from the back stack; the fade pair
        // replaces the default transition.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fake_fade_out);
        finish();
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes results to the Tencent SDK, which reports the QQ login outcome to this listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }
}
