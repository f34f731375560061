/*
 * Runs the account flows under Robolectric against the test server: registration through image
 * captcha and SMS code, password reset with a resend, binding two third-party accounts, and
 * changing the password followed by logout. A final test checks how HttpHandler reports a success,
 * a refusal from the server, an HTTP 500 and an unreachable server. next() waits for the started
 * screen, checks its class and builds it; MainActivity is the exception and is only checked. Each
 * flow ends by checking against the server through canLogin or by opening the main screen on the
 * stored session.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.setting.AccountManagerActivity;
import com.syvetix.app.ui.setting.EditPasswordAcitivity;
import com.syvetix.app.ui.user.ChangePasswordActivity;
import com.syvetix.app.ui.user.LoginActivity;
import com.syvetix.app.ui.user.RegistActivity;
import com.syvetix.app.ui.user.ResetPasswordActivity;
import com.syvetix.app.ui.user.SettingPasswordActivity;
import com.syvetix.app.ui.user.UserCodeActivity;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

public class UserFlowTest extends AppTestCase {

    private static boolean canLogin(String mobile, String password) throws Exception {
        // A ret of 0 is the server's success code.
        return HttpRequester.getRequester().userLogin(1, mobile, password, "app").execute().body().ret == 0;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // MainActivity is only checked, not built, because the flows are done once it starts.
        // mainShowsUser builds it separately.
        return type == MainActivity.class ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** For a bad phone, then an empty image code, no request goes out: no answer comes back. The captcha shows. */
    private static void sendsNothingWithoutValidPhoneAndCode(Activity a, String mobile) throws Exception {
        // Replacing the first two digits with "12" makes the phone fail the screen's format check.
        type(a, R.id.etAccount, "12" + mobile.substring(2));
        type(a, R.id.etCode, "1234");
        click(a, R.id.btnLogin);
        type(a, R.id.etAccount, mobile);
        // A code of a single space counts as empty.
        type(a, R.id.etCode, " ");
        click(a, R.id.btnLogin);
        ImageView code = a.findViewById(R.id.ivCode);
        // the clock moves too: Picasso hands its results over after a delay
        for (int i = 0; i < 100 && (i < 10 || code.getDrawable() == null); i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(code.getDrawable());
        // No toast and no started screen mean that neither bad attempt got as far as a request.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** The main screen runs on the session the flow stored: the settings tab shows the user's name. */
    private static void mainShowsUser(String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The default name is "用户" followed by the mobile from index 7 on and then "_".
        waitFor(() -> ((TextView) main.findViewById(R.id.tvName)).getText().toString().startsWith("用户" + mobile.substring(7) + "_"));
    }

    @Test
    public void registerThroughCaptchaAndSmsCodeThenLogIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tvRegist);
        RegistActivity regist = next(login, RegistActivity.class);
        String m = newMobile();
        sendsNothingWithoutValidPhoneAndCode(regist, m);
        // With a valid phone, a wrong captcha reaches the server, which answers with the
        // captcha-error toast.
        type(regist, R.id.etCode, "x");
        click(regist, R.id.btnLogin);
        toast("图片验证码错误");
        type(regist, R.id.etCode, server.captchaOf(m));
        click(regist, R.id.btnLogin);
        UserCodeActivity code = next(regist, UserCodeActivity.class);
        assertTrue(((TextView) code.findViewById(R.id.tvTips)).getText().toString().contains(m));
        type(code, R.id.etCode, server.smsCodeOf(m));
        click(code, R.id.tvOk);
        SettingPasswordActivity password = next(code, SettingPasswordActivity.class);
        type(password, R.id.etCode, "pw" + m);
        type(password, R.id.etCodeAgain, "pw" + m);
        click(password, R.id.btnLogin);
        next(password, MainActivity.class);
        // The password screen finishes itself once the main screen is started.
        assertTrue(password.isFinishing());
        assertTrue(canLogin(m, "pw" + m));
        mainShowsUser(m);
    }

    @Test
    public void resetPasswordThroughSmsCodeWithResend() throws Exception {
        String m = newUser("old");
        // An empty token logs out the user that newUser left logged in.
        UserUtil.saveToken("");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tvForgetPsw);
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        sendsNothingWithoutValidPhoneAndCode(change, m);
        type(change, R.id.etCode, server.captchaOf(m));
        click(change, R.id.btnLogin);
        UserCodeActivity code = next(change, UserCodeActivity.class);
        click(code, R.id.tvReSend);
        toast("验证码已发送");
        type(code, R.id.etCode, server.smsCodeOf(m));
        click(code, R.id.tvOk);
        ResetPasswordActivity reset = next(code, ResetPasswordActivity.class);
        click(reset, R.id.btnLogin);
        toast("密码不能为空！");
        type(reset, R.id.etCode, "new1");
        type(reset, R.id.etCodeAgain, "new2");
        click(reset, R.id.btnLogin);
        toast("两个密码不一致！");
        type(reset, R.id.etCodeAgain, "new1");
        click(reset, R.id.btnLogin);
        next(reset, MainActivity.class);
        assertTrue(reset.isFinishing());
        assertTrue(canLogin(m, "new1"));
        mainShowsUser(m);
    }

    @Test
    public void accountManagerBindsQqAndWechat() throws Exception {
        String m = newUser("pw");
        // Clearing the stored binds makes both rows start unbound.
        UserUtil.setUserBind(null);
        AccountManagerActivity manager = Robolectric.setupActivity(AccountManagerActivity.class);
        TextView qq = manager.findViewById(R.id.tvQQAccountRight), wechat = manager.findViewById(R.id.tvWechatAccountRight);
        click(manager, R.id.llQQAccount);
        ShadowActivity.IntentForResult login = shadowOf(manager).getNextStartedActivityForResult();
        shadowOf(manager).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"access_token\":\"AT\",\"openid\":\"qq" + m + "\"}"));
        waitFor(() -> "QQ用户".equals(qq.getText().toString()));
        // Once an account is bound, its row stops taking clicks.
        assertFalse(manager.findViewById(R.id.llQQAccount).isClickable());
        assertEquals("去绑定", wechat.getText().toString());
        click(manager, R.id.llWechatAccount);
        // A default of true is passed, so the assertion passes only if the click stored false
        // before the entry screen's response arrives.
        assertFalse(PreferencesUtil.getBoolean("PREF_IS_LOGIN_WECHAT", true));
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx" + m;
        // The response is delivered by calling onResp directly.
        entry.onResp(resp);
        waitFor(() -> "微信用户".equals(wechat.getText().toString()));
        assertTrue(entry.isFinishing());
        assertFalse(manager.findViewById(R.id.llWechatAccount).isClickable());
        assertEquals(2, UserUtil.getUserBinds().size());
    }

    @Test
    public void accountManagerChangesPasswordAndLogsOut() throws Exception {
        String m = newUser("pw1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("f5").getView().findViewById(R.id.llAccountMng).performClick();
        AccountManagerActivity manager = next(main, AccountManagerActivity.class);
        click(manager, R.id.llAccount);
        EditPasswordAcitivity edit = next(manager, EditPasswordAcitivity.class);
        type(edit, R.id.etOldCode, "bad");
        click(edit, R.id.btnOk);
        toast("原密码错误");
        type(edit, R.id.etOldCode, "pw1");
        type(edit, R.id.etCode, "pw2");
        type(edit, R.id.etCodeAgain, "pw3");
        click(edit, R.id.btnOk);
        toast("两次输入的密码不一致");
        type(edit, R.id.etCodeAgain, "pw2");
        click(edit, R.id.btnOk);
        toast("密码修改成功");
        assertTrue(edit.isFinishing());
        assertTrue(canLogin(m, "pw2"));
        click(manager, R.id.btnLogout);
        assertEquals("", UserUtil.getToken());
        // Logout finishes both the account screen and the main screen and then starts the login
        // screen.
        assertTrue(manager.isFinishing() && main.isFinishing());
        next(manager, LoginActivity.class);
    }

    private static <T extends BaseJsonResp> Object[] finish(Call<T> call) {
        // Slot 0 holds the success flag, slot 1 the Response and slot 2 the body passed to
        // onSuccess. An array lets the anonymous handler write to them.
        Object[] out = new Object[3];
        call.enqueue(new HttpHandler<T>() {
            @Override
            public void onSuccess(Call<T> c, T body) {
                out[2] = body;
            }

            @Override
            public void onFinish(boolean success, Call<T> c, Response<T> response) {
                // Calling super keeps HttpHandler's own finish handling in effect while the
                // results are recorded.
                super.onFinish(success, c, response);
                out[1] = response;
                // The flag is written last because waitFor polls it, so the response is already
                // set when the wait ends.
                out[0] = success;
            }
        });
        waitFor(() -> out[0] != null);
        return out;
    }

    @Test
    public void httpHandlerSuccessRefusalHttpErrorAndNetworkFailure() throws Exception {
        HttpRequester.Api api = HttpRequester.getRequester();
        Object[] ok = finish(api.userLogin(1, MOBILE, PASSWORD, "app"));
        assertEquals(true, ok[0]);
        assertTrue(ok[2] != null);
        Object[] refused = finish(api.userLogin(1, MOBILE, "bad", "app"));
        assertEquals(false, refused[0]);
        // A nonzero ret skips onSuccess, yet the response body still carries the server's message.
        assertNull(refused[2]);
        assertEquals("密码错误", ((Response<BaseJsonResp>) refused[1]).body().msg);
        // Port 0 takes any free loopback port. The handler answers 500 with no body, since -1
        // means no response body.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        // The same api object picks up the new port, so the requester reads this property on each
        // request.
        System.setProperty("server.url", server.url().replaceFirst(":\\d+$", ":" + broken.getAddress().getPort()));
        Object[] error = finish(api.userLogin(1, MOBILE, PASSWORD, "app"));
        assertEquals(false, error[0]);
        assertEquals(500, ((Response<?>) error[1]).code());
        assertNull(error[2]);
        broken.stop(0);
        // With the server stopped, the call fails before any response, so slot 1 stays null.
        Object[] down = finish(api.userLogin(1, MOBILE, PASSWORD, "app"));
        assertEquals(false, down[0]);
        assertNull(down[1]);
        // The property is restored so that later tests reach the real test server.
        System.setProperty("server.url", server.url());
    }
}
