/*
 * Covers the settings tab and the screens it opens, running against the test server. Before each
 * test a new user is created through the server's QQ login and its token is saved, so every edit
 * lands on that user and the seeded one is untouched. settings() builds the main screen on the
 * settings tab and waits until it shows this user. open() clicks an entry, checks which screen was
 * started and builds that screen. edit() runs an editor screen and hands its result back to the
 * personal info screen. serverUser() reads the profile back from the server, which shows that
 * edits persisted and were not only displayed. NoRows is a content provider that returns an empty
 * cursor for any query.
 */
package com.syvetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.*;


import com.alibaba.fastjson.JSONObject;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.User;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.setting.*;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.UserUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestCase {
    /**
     * The controller is kept so a test can recreate the main screen and then deliver a result to
     * the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The new user's id makes the edited values unique and is matched as the suffix of the
     * displayed name.
     */
    private String id;

    @Before
    public void freshUser() throws Exception {
        // a new user (server's QQ login), so edits leave the seeded one alone
        UserLoginResp resp = HttpRequester.getRequester().qqLogin("https://www.app-platform.example/oauth/qq/loginCallback",
                "Token ", 1, "AT", "oi" + System.nanoTime(), "app").execute().body();
        // Saving the token makes later requests and every screen act as this new user.
        UserUtil.saveToken(resp.userinfo.token);
        id = resp.userinfo.id;
    }

    @Test
    public void settingsShowsUserAndUploadsCroppedAvatar() throws Exception {
        // The intro is changed on the server before the screen is built, so its display shows that
        // the tab loads data from the server.
        HttpRequester.getRequester().editUserDesc(UserUtil.getTokenHead(), 1, "简介" + id).execute();
        settings();
        assertEquals("简介" + id, text(main, R.id.tvDesc));
        ImageView avatar = main.findViewById(R.id.ivAvator);
        // A new user has no avatar, so no drawable is set yet.
        assertNull(avatar.getDrawable());
        avatar.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // No crop app runs, so the test writes the "cropped" bytes to the output Uri named in the
        // crop intent.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Bytes that are unique to this user prove that the avatar served later is this upload.
        byte[] bytes = ("cropped " + id).getBytes();
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), bytes);
        // The result carries no data; the screen reads the cropped file from the output path it
        // chose.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The avatar field stays empty on the server until the upload has completed.
        waitFor(() -> !serverUser().avatar.isEmpty());
        assertArrayEquals(bytes, new OkHttpClient().newCall(new Request.Builder().url(serverUser().avatar).build())
                .execute().body().bytes());
        waitFor(() -> avatar.getDrawable() != null);
    }

    @Test
    public void avatarCropResultReachesARecreatedScreen() throws Exception {
        settings();
        main.findViewById(R.id.ivAvator).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // Results are popped until the crop request appears, skipping any other activity started
        // for a result.
        while (!"com.android.camera.action.CROP".equals(crop.intent.getAction())) {
            crop = shadowOf(main).getNextStartedActivityForResult();
        }
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), id.getBytes());
        // recreate() destroys the screen and builds a new instance. Delivering the crop result by
        // request code to that new instance passes only if it can find the output file and upload
        // it without the old instance's fields.
        main = controller.recreate().get();
        shadowOf(main).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> !serverUser().avatar.isEmpty());
    }

    @Test
    public void cacheSizeClearsAndEntriesOpenTheirScreens() throws Exception {
        File cached = new File(ImageLoaderHelper.imageLoader.getDiskCache().getDirectory(), "img");
        cached.getParentFile().mkdirs();
        // 512 × 1024 bytes is 0.5 MiB, so the size is shown in mebibytes with two decimals as
        // "0.50M".
        Files.write(cached.toPath(), new byte[512 * 1024]);
        settings();
        assertEquals("0.50M", text(main, R.id.tvCacheSize));
        main.findViewById(R.id.llClearCache).performClick();
        // Clearing deletes the cached file, and the label then reads "0M".
        assertEquals("0M", text(main, R.id.tvCacheSize));
        assertFalse(cached.exists());
        open(main, R.id.llAccountMng, AccountManagerActivity.class);
        open(main, R.id.llMyCollection, MyCollectionActivity.class);
    }

    @Test
    public void personalInfoEditsNicknameIntroAndGender() {
        settings();
        PersonalInfoActivity info = open(main, R.id.tvDoc, PersonalInfoActivity.class);
        edit(info, R.id.rlNickname, EditNicknameActivity.class, "昵称" + id);
        edit(info, R.id.rlDesc, EditIntroActivity.class, "介绍" + id);
        assertEquals("昵称" + id, text(info, R.id.tvNickname));
        assertEquals("介绍" + id, text(info, R.id.tvDesc));
        info.findViewById(R.id.rlGender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker wheel = dialog.findViewById(R.id.npWheel);
        // NumberPicker.setValue does not notify the listener, so the test calls onValueChange
        // itself as a user scroll would.
        wheel.setValue(2);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 2);
        dialog.findViewById(R.id.tvWheelOk).performClick();
        // Value 2 is shown as "女" and is stored on the server as sex "2".
        waitFor(() -> "女".equals(text(info, R.id.tvGender)));
        User user = serverUser();
        assertEquals("昵称" + id, user.username);
        assertEquals("介绍" + id, user.description);
        assertEquals("2", user.sex);
    }

    @Test
    public void feedbackNeedsTextAndSendsUpToNinePictures() throws Exception {
        settings();
        FeedbackActivity feedback = open(main, R.id.llFeedback, FeedbackActivity.class);
        feedback.findViewById(R.id.tvRight).performClick();
        assertEquals("内容或联系方式不能为空", ShadowToast.getTextOfLatestToast());
        GridView grid = feedback.findViewById(R.id.gvPics);
        // a picked picture that its provider has no row for
        Robolectric.setupContentProvider(NoRows.class, "norows");
        // While the grid is empty, cell 0 is the add-picture cell.
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://norows/images/1")));
        assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
        // no network: the send fails with a message and the screen stays
        ((EditText) feedback.findViewById(R.id.etContent)).setText("反馈" + id);
        // offline() makes requests fail at the network level; startServer() below brings the
        // server back for the rest of the test.
        offline();
        feedback.findViewById(R.id.tvRight).performClick();
        waitFor(() -> feedback.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        startServer();
        File pic = File.createTempFile("pic", ".png");
        Files.write(pic.toPath(), id.getBytes());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            int n = i;
            // The last cell is the add-picture cell for as long as fewer than nine pictures exist.
            grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
            shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(pic)));
            // Each picture is uploaded as it is picked, and its item appears at position n only
            // once the upload returns, carrying the server's id.
            waitFor(() -> grid.getAdapter().getItem(n) != null);
            ids.add(((FeedbackActivity.PicItem) grid.getAdapter().getItem(i)).id);
        }
        // At nine pictures the grid shows no add cell, so the count equals the number of pictures.
        assertEquals(9, grid.getAdapter().getCount());
        ((EditText) feedback.findViewById(R.id.etContent)).setText("反馈" + id);
        ((EditText) feedback.findViewById(R.id.etContact)).setText(id);
        feedback.findViewById(R.id.tvRight).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = null;
        // The test server's recorded feedback list is read by reflection, and the entry is found
        // by its unique content.
        for (JSONObject f : ReflectionHelpers.<List<JSONObject>>getField(server, "feedbacks")) {
            if (f.getString("content").equals("反馈" + id)) sent = f;
        }
        assertEquals(id, sent.getString("contact"));
        // Picture ids are sent in the order the pictures were picked.
        assertEquals(ids, sent.get("pic_ids"));
    }

    @Test
    public void aboutUsAndPushSettingOpenAndPushSwitchPersists() {
        settings();
        AboutUsActivity about = open(main, R.id.llAboutUs, AboutUsActivity.class);
        assertEquals("图文编辑器", text(about, R.id.tvAppName));
        assertTrue(text(about, R.id.tvVersion).contains("1.0"));
        Switch push = open(main, R.id.llPushSetting, PushSettingActivity.class).findViewById(R.id.swPush);
        assertTrue(push.isChecked());
        push.performClick();
        // A new instance reads the stored switch state, so a switch that is off there shows that
        // the toggle persisted.
        push = Robolectric.setupActivity(PushSettingActivity.class).findViewById(R.id.swPush);
        assertFalse(push.isChecked());
    }

    private void settings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab 4 holds the fragment tagged "f5". The name ending in "_" plus the id shows that this
        // user's profile has loaded.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f5") instanceof TabSettingFragment
                && text(main, R.id.tvName).endsWith("_" + id));
        // Intents started during setup are cleared, so open() sees only the screen started by its
        // own click.
        shadowOf(main).clearNextStartedActivities();
    }

    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        // Pending main-thread work runs first, so click listeners set up asynchronously are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        from.findViewById(view).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void edit(PersonalInfoActivity info, int row, Class<? extends Activity> screen, String value) {
        Activity editor = open(info, row, screen);
        ((EditText) editor.findViewById(R.id.etContent)).setText(value);
        editor.findViewById(R.id.tvRight).performClick();
        waitFor(editor::isFinishing);
        // The editor's own intent stands in as the request, so the personal info screen receives
        // the editor's result code and data as its activity result.
        shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static User serverUser() {
        try {
            // Checked exceptions are wrapped so the call can be used inside waitFor lambdas.
            return HttpRequester.getRequester().getUserInfo(UserUtil.getTokenHead(), 1).execute().body().User;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** A picture provider that finds no row for any Uri. */
    public static class NoRows extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The empty MatrixCursor has the requested columns and no rows.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(projection); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
