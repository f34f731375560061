/*
 * Receives what the WeChat SDK sends back and turns a successful authorization code into a server
 * session. An auth response carrying a code goes to the server through wxLogin together with the
 * current token header. On success, the PREF_IS_LOGIN_WECHAT flag picks the branch. Login saves
 * the token, closes LoginActivity and opens MainActivity. Binding saves the token and bind state,
 * then broadcasts. Every other SDK message closes the activity at once; an auth exchange closes it
 * only when the request finishes.
 */
package com.syvetix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.user.LoginActivity;
import com.syvetix.app.util.ActivityUtil;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.ToastUtil;
import com.syvetix.app.util.UserUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 接收微信的回应：授权登录（LoginActivity）或绑定（AccountManagerActivity），以及分享结果。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent reads the SDK's extras from the intent and calls back onReq or onResp on
        // this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest SDK delivery when the running activity
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 分享的回应、取消或拒绝授权：直接关闭
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK
                || TextUtils.isEmpty(((SendAuth.Resp) resp).code)) {
            finish();
            return;
        }
        // The activity stays open while the request runs; onFinish closes it.
        HttpRequester.getRequester().wxLogin("https://www.app-platform.example/oauth/wechat/loginCallback",
                UserUtil.getTokenHead(), 1, ((SendAuth.Resp) resp).code)
                .enqueue(new HttpHandler<UserLoginResp>() {
                    @Override
                    public void onFinish(boolean success, Call<UserLoginResp> call, Response<UserLoginResp> response) {
                        super.onFinish(success, call, response);
                        if (success) {
                            UserLoginResp.UserInfo userinfo = response.body().userinfo;
                            // When the flag was never saved, getBoolean returns false and the
                            // binding branch runs.
                            if (PreferencesUtil.getBoolean("PREF_IS_LOGIN_WECHAT", false)) {
                                // 微信登录
                                if (userinfo != null) {
                                    // With no userinfo the stored token stays as it was, but
                                    // navigation still happens.
                                    UserUtil.saveToken(userinfo.token);
                                }
                                // LoginActivity is closed by class name before MainActivity
                                // starts, so going back does not return to the login screen.
                                ActivityUtil.getInstance().finishActivity(LoginActivity.class.getName());
                                startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                            } else {
                                // 绑定微信：AccountManagerActivity 收到广播后刷新
                                if (userinfo != null) {
                                    UserUtil.saveToken(userinfo.token);
                                    UserUtil.setUserBind(userinfo.Oauthbind);
                                }
                                // setPackage limits the broadcast to receivers in this app's own
                                // package.
                                sendBroadcast(new Intent("com.syvetix.app.ACTION_WECHAT_LOGIN").setPackage(getPackageName()));
                            }
                        } else if (response != null && response.body() != null) {
                            ToastUtil.showToastLong(response.body().msg);
                        } else {
                            ToastUtil.showToastLong("网络异常~");
                        }
                        // Runs on every outcome, including errors, so the activity never lingers
                        // after the exchange.
                        finish();
                    }
                });
    }
}
