package com.syvetix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MyAuthResp;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.util.UserUtil;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlatformServer;

/**
 * Tests run the app under Robolectric against the stubs/ platform server, started once on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static PlatformServer server;
    private final List<MyAuthResp.Content> keptAuths = UserUtil.getMyAuths();
    private final MyAuthResp.Content keptCur = UserUtil.getCurMyauth();

    @Before
    public void startServer() {
        if (server == null) {
            server = PlatformServer.start(0);
        }
        System.setProperty("server.url", server.url());
    }

    /** Runs what is left on the main looper, so ButterKnife's click debounce is re-armed for the next test. */
    @After
    public void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The accounts are static in UserUtil: each test leaves them as it found them. */
    @After
    public void restoreAuths() {
        UserUtil.setMyAuths(keptAuths);
        UserUtil.setCurMyauth(keptCur);
    }

    /** Logs the seeded user in through the app's own client and stores the token as LoginActivity does. */
    protected static String login() throws Exception {
        UserLoginResp resp = HttpRequester.getRequester().userLogin(1, MOBILE, PASSWORD, "app").execute().body();
        UserUtil.saveToken(resp.userinfo.token);
        return resp.userinfo.token;
    }

    /** Points the app at a loopback port where nothing listens, so its requests fail as with no network. */
    protected static void offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds, as the network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** ButterKnife drops a click until its re-enable post has run; the click's own posts run after. */
    protected static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String newMobile() {
        return String.format("1391%07d", new Random().nextInt(10000000));
    }

    /** Registers a fresh account on the server's API and stores its token; returns the mobile. */
    protected static String newUser(String password) throws Exception {
        String m = newMobile();
        new URL(server.url() + "/users/captcha?mobile=" + m).openStream().close();
        HttpRequester.Api api = HttpRequester.getRequester();
        api.userSendMsg(1, 0, m, server.captchaOf(m)).execute();
        UserUtil.saveToken(api.userRegister(1, m, password, password, server.smsCodeOf(m), "app").execute().body().userinfo.token);
        return m;
    }

    /** WeChat installed with its own signature, which the SDK checks before it sends. */
    protected static void installWechat() throws Exception {
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }
}
