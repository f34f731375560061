package com.syvetix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.util.UserUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.PlatformServer;

/**
 * Tests run the app under Robolectric against the stubs/ platform server, started once on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static PlatformServer server;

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

    /** Logs the seeded user in through the app's own client and stores the token as LoginActivity does. */
    protected static String login() throws Exception {
        UserLoginResp resp = HttpRequester.getRequester().userLogin(1, MOBILE, PASSWORD, "app").execute().body();
        UserUtil.saveToken(resp.userinfo.token);
        return resp.userinfo.token;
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
}
