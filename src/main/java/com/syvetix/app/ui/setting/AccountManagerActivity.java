/*
 * Account settings screen. It shows the bound QQ and WeChat names, starts binding with either
 * service, opens the password editor and logs out. checkUserinfo reads the binding state from
 * UserUtil.getUserBinds at start, when a WeChat login broadcast arrives, and after a QQ bind
 * request succeeds. QQ authorization returns through onActivityResult, which hands the data to the
 * SDK and ends in onComplete. onComplete sends the token and openid to the server and stores the
 * returned token and bind list. WeChat authorization is sent through the WeChat API, and its
 * result comes back only as the broadcast registered in onCreate and unregistered in onDestroy.
 */
package com.syvetix.app.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.QQLoginResp;
import com.syvetix.app.http.response.UserBind;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.ui.user.LoginActivity;
import com.syvetix.app.util.ActivityUtil;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import retrofit2.Call;

/**
 * 账号管理：绑定QQ/微信账号，修改密码，退出登录
 */
public class AccountManagerActivity extends BaseActivity implements IUiListener {
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.llAccount)
    RelativeLayout llAccount;
    @BindView(R.id.llQQAccount)
    RelativeLayout llQQAccount;
    @BindView(R.id.llWechatAccount)
    RelativeLayout llWechatAccount;
    @BindView(R.id.btnLogout)
    TextView btnLogout;
    @BindView(R.id.tvAccountRight)
    TextView tvAccountRight;
    @BindView(R.id.tvQQAccountRight)
    TextView tvQQAccountRight;
    @BindView(R.id.tvWechatAccountRight)
    TextView tvWechatAccountRight;

    //接收微信登录完成的广播
    private BroadcastReceiver wechatLoginReceiver;
    //微信的API
    private IWXAPI api;

    //QQ第三方登录API
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the view calls below, because the base class binds the fields inside
        // setContentView.
        setContentView(R.layout.activity_account_manager);

        tvTitle.setText(getString(R.string.account_manager));
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.ic_back);

        //实例化微信的API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //实例化QQ的API
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // Runs after binding and therefore after ButterKnife set the click listeners, so the
        // setClickable(false) calls inside it take effect.
        checkUserinfo();

        wechatLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkUserinfo();
            }
        };
        // The receiver runs on the main thread, so checkUserinfo can touch the views directly.
        registerReceiver(wechatLoginReceiver, new IntentFilter("com.syvetix.app.ACTION_WECHAT_LOGIN"));
    }

    private void checkUserinfo(){
        // Skips UI work when a late broadcast or HTTP callback arrives after the screen is
        // destroyed.
        if (isDestroyed()) {
            return;
        }
        List<UserBind> userBind = UserUtil.getUserBinds();
        // A null or empty list changes nothing, so the labels keep their layout defaults.
        // Otherwise both rows are first reset to clickable "go bind", and each bind entry then
        // overrides its own row.
        if (userBind != null && userBind.size() > 0) {
            llQQAccount.setClickable(true);
            tvQQAccountRight.setText(getString(R.string.goto_bind));
            llWechatAccount.setClickable(true);
            tvWechatAccountRight.setText(getString(R.string.goto_bind));
            for (UserBind info: userBind) {
                // This is a substring test. A source of "qq" shows that entry's oauth_name and
                // disables the row, so the bind flow cannot start again.
                if (info.source.contains("qq")) {
                    tvQQAccountRight.setText(info.oauth_name);
                    llQQAccount.setClickable(false);
                }

                if (info.source.contains("weixin")) {
                    llWechatAccount.setClickable(false);
                    tvWechatAccountRight.setText(info.oauth_name);
                }
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @OnClick({R.id.llAccount, R.id.llQQAccount, R.id.llWechatAccount, R.id.ivLeft, R.id.btnLogout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.llAccount:    //更新修改账号密码
                startActivity(new Intent(this, EditPasswordAcitivity.class));
                break;
            case R.id.llQQAccount:
                // While the SDK holds a valid session the click does nothing.
                if (!mTencent.isSessionValid())
                {
                    //登录结果回调到本类的onComplete/onError/onCancel
                    mTencent.login(this, "editor135", this);
                }
                break;
            case R.id.llWechatAccount:
                PreferencesUtil.putBoolean("PREF_IS_LOGIN_WECHAT", false);
                //向微信请求授权，结果通过广播通知
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "editor135";

                // The result does not come back here. It arrives as the
                // com.syvetix.app.ACTION_WECHAT_LOGIN broadcast, which re-runs checkUserinfo.
                api.sendReq(req);
                break;
            case R.id.btnLogout:
                logout();
                break;
        }
    }

    private void logout(){
        // The user state is cleared first. Then the activities tracked by ActivityUtil are
        // finished, this one included, and the login screen is started from this still-usable
        // context.
        UserUtil.logout();
        ActivityUtil.getInstance().finishAllActivity();
        Intent intent = new Intent(AccountManagerActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the QQ login result to the SDK, which calls onComplete, onError or onCancel on
        // this listener.
        Tencent.onActivityResultData(requestCode,resultCode,data,this);
    }

    @Override
    public void onComplete(Object response) {
        // A null response only shows a failure toast. No request is sent.
        if (response == null) {
            ToastUtil.showToastLong("绑定失败");
            return;
        } else {
            // The SDK response text is parsed as JSON to get the access_token and openid for the
            // server call.
            QQLoginResp qqLoginResp = JSON.parseObject(response.toString(), QQLoginResp.class);

            HttpRequester
                    .getRequester()
                    .qqLogin(
                            "https://www.sample-platform.example/oauth/qq/loginCallback",
                            UserUtil.getTokenHead(),
                            1,
                            qqLoginResp.access_token,
                            qqLoginResp.openid,
                            "weixinIOS")
                    .enqueue(new HttpHandler<UserLoginResp>(){
                        @Override
                        public void onSuccess(Call<UserLoginResp> call, @NonNull UserLoginResp response) {
                            super.onSuccess(call, response);
                            // If the reply has no userinfo, the stored token and binds stay as
                            // they were, but the screen is still refreshed.
                            if (response.userinfo != null) {
                                UserUtil.saveToken(response.userinfo.token);
                                UserUtil.setUserBind(response.userinfo.Oauthbind);
                            }
                            checkUserinfo();
                        }
                    });
        }
    }

    /**
     * Errors and cancellation leave the screen and the stored state unchanged.
     */
    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so no broadcast reaches a destroyed
        // activity.
        if (wechatLoginReceiver != null) {
            unregisterReceiver(wechatLoginReceiver);
        }
    }
}
