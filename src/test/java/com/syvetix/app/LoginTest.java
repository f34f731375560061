package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.user.LoginActivity;
import com.syvetix.app.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.widget.TabHost tabHost = main.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"f1", "f2", "f3", "f4", "f5"}) {
            assertNotNull(shadowOf(tabHost).getSpecByTag(tag));
        }
        waitFor(() -> UserUtil.getMyAuths() != null);
        assertEquals(2, UserUtil.getMyAuths().size());
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void passwordLoginSavesTokenAndOpensMain() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etAccount)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.etCode)).setText(PASSWORD);
        activity.findViewById(R.id.btnLogin).performClick();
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
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
