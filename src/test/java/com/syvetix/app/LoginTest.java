/*
 * Checks the login screen's routes into the app. Without a token the login button stays on screen;
 * with one, the screen forwards straight to MainActivity. There the test checks the five tabs, the
 * two accounts fetched from the server and a permission request. Password login is checked with
 * right and wrong passwords. QQ and WeChat login are checked by replaying the reply each client
 * would send. Every successful route finishes the login activity, starts MainActivity and leaves a
 * non-empty token.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.user.LoginActivity;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    @Test
    public void launchWithoutTokenShowsLogin() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void launchWithTokenOpensMainWithTabsAndAuths() throws Exception {
        login();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Cleared first, so the wait below can only pass once MainActivity has fetched the
        // accounts again.
        UserUtil.setMyAuths(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.widget.TabHost tabHost = main.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"f1", "f2", "f3", "f4", "f5"}) {
            assertNotNull(shadowOf(tabHost).getSpecByTag(tag));
        }
        waitFor(() -> UserUtil.getMyAuths() != null);
        // Two accounts are expected from the server's data.
        assertEquals(2, UserUtil.getMyAuths().size());
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void passwordLoginSavesTokenAndOpensMain() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etAccount)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.etCode)).setText(PASSWORD);
        activity.findViewById(R.id.btnLogin).performClick();
        // Login runs asynchronously; the activity finishes only after the server has answered.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserUtil.getToken().length() > 0);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etAccount)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.etCode)).setText("bad");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's message text as it is sent.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginSavesTokenAndOpensMain() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.ivQQ).performClick();
        ShadowActivity.IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, qq.requestCode);
        shadowOf(activity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"access_token\":\"AT\",\"openid\":\"qq" + System.nanoTime() + "\"}"));
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserUtil.getToken().length() > 0);
    }

    @Test
    public void wechatLoginSendsAuthThenLogsInWithTheCode() throws Exception {
        installWechat();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.ivWechat).performClick();
        // The WeChat click stores this preference flag as true before the auth request is sent.
        assertTrue(PreferencesUtil.getBoolean("PREF_IS_LOGIN_WECHAT", false));
        Intent auth = shadowOf(login).getNextStartedActivity();
        // The auth request goes to the WeChat app's package.
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
        // WXEntryActivity is built on its own, as the WeChat client would start it, and is handed
        // the reply directly through onResp.
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        // A fresh code per run, like the QQ openid above.
        resp.code = "wx" + System.nanoTime();
        entry.onResp(resp);
        waitFor(entry::isFinishing);
        // A successful reply in the entry activity also finishes the earlier login screen.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserUtil.getToken().length() > 0);
    }
}
