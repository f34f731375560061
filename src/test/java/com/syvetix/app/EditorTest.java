/*
 * Tests the article editor screen under Robolectric by playing the web page's side of the
 * JavaScript bridge. page() delivers a call from the page to the app. sent() parses the newest
 * message the app evaluated into the WebView. answer() replies to a callback the app registered.
 * Each test alternates between poking the page side and reading what the app sent. Other tests
 * follow the editor out to the style picker, the preview screen, the gallery or camera and the
 * image editor, relaying activity results by hand with receiveResult.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MineWxMsgResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.article_my.TabMyFragment;
import com.syvetix.app.ui.article_new.CreateActivity;
import com.syvetix.app.ui.article_new.PreviewActivity;
import com.syvetix.app.ui.article_new.StyleActivity;
import com.syvetix.app.util.AppInfoUtil;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.CommonBottomDialog;
import com.syvetix.app.view.ConfirmDialog;
import com.syvetix.app.view.WebEditorController;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class EditorTest extends AppTestCase {

    static WVJBWebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    // the page calls the app's handler; the callback id is the method name
    static void page(WVJBWebView wv, String method) {
        // Every call goes to the same handler with the wanted method in data.nativeMethod; the
        // app's reply then carries that method name as responseId, which the hideKeyboard and
        // uploadImage checks rely on.
        wv.notice("{\"handlerName\":\"WebViewJavascriptBridgeRun\",\"data\":{\"nativeMethod\":\"" + method + "\"},\"callbackId\":\"" + method + "\"}");
    }

    // last message the app sent into the page
    static JSONObject sent(WVJBWebView wv) throws Exception {
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        // 25 is the length of the marker text, so parsing starts just after it, and the script's
        // last two characters are cut off; what remains must be a JSON object literal. lastIndexOf
        // picks the newest message when one script holds several.
        return new JSONObject(js.substring(js.lastIndexOf("_handleMessageFromNative(") + 25, js.length() - 2));
    }

    static void answer(WVJBWebView wv, String id, Object data) throws Exception {
        // responseId must equal the callbackId of an earlier app message, so the app runs the
        // callback it stored for that call.
        wv.notice(new JSONObject().put("responseId", id).put("responseData", data).toString());
    }

    static File png(File f) throws Exception {
        // Parent directories are created first because the camera test writes to a path chosen by
        // the app.
        f.getParentFile().mkdirs();
        // Writes the image bytes decoded from the embedded base64, giving a real PNG file to
        // upload.
        Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        return f;
    }

    // the choice is posted when the dialog's fade-out ends
    static void choose(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the preceding action did not open a showing bottom choice dialog.
        assertTrue(d instanceof CommonBottomDialog && d.isShowing());
        d.findViewById(buttonId).performClick();
        // Two seconds of looper time let the fade-out finish, so the posted choice has run before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static MineWxMsgResp.Data mine(String name) throws Exception {
        // Looks the article up by name in one page of the user's articles; Optional.get throws
        // NoSuchElementException when it is absent, which is why callers pass a unique name.
        return HttpRequester.getRequester().mineWxMsg("https://www.platform.example/Iosdroid/mine/WxMsg", UserUtil.getTokenHead(),
                1, 1, 20).execute().body().content.datalist.stream().filter(d -> name.equals(d.name)).findFirst().get();
    }

    static CreateActivity newArticle() throws Exception {
        // Logs in before the activity is built, so the editor starts with a stored token.
        login();
        return Robolectric.buildActivity(CreateActivity.class).setup().get();
    }

    @Test
    public void editorAnswersPageAndCachesDraft() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty middle tab starts CreateActivity, which is then built from that captured
        // intent.
        main.findViewById(R.id.tabEmpty).performClick();
        ActivityController<CreateActivity> ctl = Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WVJBWebView wv = web(ctl.get());
        // The editor page must be loaded from the stub server, whose address the base test sets as
        // a system property.
        assertEquals(server.url() + "/ios/editor.php", shadowOf(wv).getLastLoadedUrl());
        // Stored before the page asks, so setHTML must answer with this draft.
        PreferencesUtil.putString("cachedHTML", "<p>draft</p>");
        page(wv, "setHTML");
        assertEquals("<p>draft</p>", sent(wv).getString("responseData"));
        page(wv, "showKeyboard");
        // showKeyboard is answered with 1 and also makes the editor controller visible.
        assertEquals(1, sent(wv).getInt("responseData"));
        assertEquals(View.VISIBLE, ctl.get().findViewById(R.id.weController).getVisibility());
        page(wv, "hideKeyboard");
        // hideKeyboard only needs a reply addressed to its own callback id.
        assertEquals("hideKeyboard", sent(wv).getString("responseId"));
        // Closing the screen makes the app ask the page for getAllHtml, which the next lines read
        // and answer.
        ctl.pause().stop().destroy();
        JSONObject getAll = sent(wv);
        assertEquals("getAllHtml", getAll.getString("handlerName"));
        // The answer arrives after destroy, so the draft is saved by the stored callback rather
        // than while the screen is open.
        answer(wv, getAll.getString("callbackId"), "<p>closed</p>");
        assertEquals("<p>closed</p>", PreferencesUtil.getString("cachedHTML"));

        // editing an article from my list: setHTML answers its content, not the draft
        String name = "编辑" + System.nanoTime();
        // The unique name built from nanoTime lets mine() pick exactly this article among ones
        // saved by earlier runs.
        HttpRequester.getRequester().saveArticle(UserUtil.getTokenHead(), 1, "", 0, "<p>stored</p>", "", "0", name, "s").execute();
        MineWxMsgResp.Data d = mine(name);
        // editArticle needs the fragment tagged f1, so the test waits until it exists.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("f1") != null);
        CreateActivity.editArticle((TabMyFragment) main.getSupportFragmentManager().findFragmentByTag("f1"), d.id, d.creator);
        // The article is loaded asynchronously; only once AppInfoUtil holds it is the editor
        // intent expected.
        waitFor(() -> AppInfoUtil.getArticle() != null);
        ctl = Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        page(web(ctl.get()), "setHTML");
        // setHTML now answers with the stored article instead of the cached draft.
        assertEquals("<p>stored</p>", sent(web(ctl.get())).getString("responseData"));
        ctl.pause().stop().destroy();
        // Closing this editor must clear the article held in AppInfoUtil.
        assertNull(AppInfoUtil.getArticle());
    }

    @Test
    public void controllerButtonsAndSeekBarsSendTheirCommands() throws Exception {
        CreateActivity create = newArticle();
        WVJBWebView wv = web(create);
        // showKeyboard comes first, so the controller is visible before its buttons are used.
        page(wv, "showKeyboard");
        WebEditorController c = create.findViewById(R.id.weController);
        // A real cell view from the colour grid's adapter at position 1, whose click must send a
        // css colour.
        View color = c.gvColors.getAdapter().getView(1, null, c.gvColors).findViewById(R.id.ivColor);
        // Each row pairs a control with text the next evaluated script must contain. null marks
        // btnFontBg, btnStyleColor and btnFontColor, whose clicks must evaluate nothing but change
        // what later colour controls send. So order matters: btnTextDefault sends forecolor at
        // first and backcolor after btnFontBg, and the grid cell sends csscolor after
        // btnStyleColor.
        Object[][] cases = {{c.ivUndo, "'undo'"}, {c.ivRedo, "'redo'"}, {c.ivTxtAlignLeft, "'justify', 'left'"},
                {c.ivTxtAlignMiddle, "'center'"}, {c.ivTxtAlignRight, "'right'"}, {c.ivTxtAlignLeftRight, "'justify', 'justify'"},
                {c.ivTxtListO, "'insertorderedlist'"}, {c.ivTxtListN, "'insertunorderedlist'"}, {c.ivQuot, "'blockquote'"},
                {c.ivTxtIndent, "'indent'"}, {c.ivDivider, "'horizontal'"}, {c.ivCode, "'source'"},
                {c.ivMiddleLine, "'strikethrough'"}, {c.ivUnderline, "'underline'"}, {c.ivBold, "'bold'"},
                {c.ivItalic, "'italic'"}, {c.ivImport, "remotecontent"}, {c.ivSizeUp, "'fontsize', '17px'"},
                {c.ivSizeDown, "'fontsize', '16px'"}, {c.btnTextDefault, "'forecolor', '#000000'"}, {c.btnFontBg, null},
                {c.btnTextDefault, "'backcolor', '#ffffff'"}, {c.btnStyleColor, null}, {color, "'csscolor', '#d32a63'"},
                {c.btnFontColor, null}, {c.btnTextCustom, "'forecolor', '#123'"}, {c.ivClear, "'cleardoc'"},
                {c.ivLink, "'link', { url:'123',textValue:'t'"}, {c.sb1, "'letterspacing',1.5"},
                {c.sb2, "'rowspacing','2.5', 'bottom'"}, {c.sb3, "'outpadding',6"}};
        for (Object[] each : cases) {
            String before = shadowOf(wv).getLastEvaluatedJavascript();
            // SeekBars are driven by setProgress(6) instead of a click; the table holds the value
            // each one must send for that progress.
            if (each[0] instanceof SeekBar) ((SeekBar) each[0]).setProgress(6);
            else ((View) each[0]).performClick();
            // Idling runs the work the click posted before the dialog and the script are checked.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // The link and custom-colour buttons open a ConfirmDialog; isShowing skips an older,
            // dismissed dialog still returned as latest. Both inputs get fixed text, which is why
            // '123' and 't' appear in the expected scripts.
            if (d instanceof ConfirmDialog && d.isShowing()) {
                ((ConfirmDialog) d).etInput.setText("123");
                ((ConfirmDialog) d).etInput2.setText("t");
                d.findViewById(R.id.btnConfirm).performClick();
            }
            String js = shadowOf(wv).getLastEvaluatedJavascript();
            // The script must both contain the expected text and differ from the previous one, so
            // a stale script cannot pass.
            if (each[1] == null) assertEquals(before, js);
            else assertTrue(each[1] + " in " + js, js.contains((String) each[1]) && !js.equals(before));
        }
    }

    @Test
    public void chosenStyleIsUnpackedAndInserted() throws Exception {
        CreateActivity create = newArticle();
        // The style button starts StyleActivity for a result; the same intent is later used to
        // deliver that result back.
        create.findViewById(R.id.ivStyle).performClick();
        Intent toStyle = shadowOf(create).getNextStartedActivityForResult().intent;
        StyleActivity style = Robolectric.buildActivity(StyleActivity.class, toStyle).setup().get();
        // Plays the style page calling chooseStyle with HTML whose inner quotes are JSON-escaped.
        web(style).notice("{\"handlerName\":\"chooseStyle\",\"data\":{\"code\":\"<section style=\\\"color:red\\\">标题</section>\"}}");
        // Choosing a style must finish StyleActivity with its result already set.
        assertTrue(style.isFinishing());
        // The result is relayed by hand; the editor must then send insertHtml carrying the HTML
        // unchanged.
        shadowOf(create).receiveResult(toStyle, Activity.RESULT_OK, shadowOf(style).getResultIntent());
        JSONObject m = sent(web(create));
        assertEquals("insertHtml", m.getString("handlerName"));
        assertEquals("<section style=\"color:red\">标题</section>", m.getString("data"));
        // the platform's quoted, \\u-escaped form
        shadowOf(create).receiveResult(toStyle, Activity.RESULT_OK, new Intent().putExtra("style",
                "\"<section style=\\\"color:red\\\">\\u6837\\u5f0f\\n</section>\""));
        // From the quoted form the outer quotes are dropped, escaped quotes restored, the
        // backslash-u escapes decoded and the backslash-n escape removed.
        assertEquals("<section style=\"color:red\">样式</section>", sent(web(create)).getString("data"));
    }

    @Test
    public void previewShowsAllHtml() throws Exception {
        CreateActivity create = newArticle();
        // Preview first asks the page for all of its HTML.
        create.findViewById(R.id.ivPreview).performClick();
        JSONObject m = sent(web(create));
        assertEquals("getAllHtml", m.getString("handlerName"));
        // Answering that request is what starts PreviewActivity.
        answer(web(create), m.getString("callbackId"), "<p>预览</p>");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        // The preview WebView must be loaded with exactly the page's HTML through
        // loadDataWithBaseURL.
        assertEquals("<p>预览</p>", shadowOf((WebView) preview.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void imageFromGalleryOrCameraIsUploaded() throws Exception {
        CreateActivity create = newArticle();
        WVJBWebView wv = web(create);
        // gallery from the toolbar: the uploaded image is inserted
        ((WebEditorController) create.findViewById(R.id.weController)).ivImgUpd.performClick();
        // txtFourthBtn is the gallery choice, answered by an ACTION_PICK intent.
        choose(R.id.txtFourthBtn);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is a temporary PNG, returned to the editor as a file Uri.
        File img = png(File.createTempFile("pick", ".png"));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // A picked or shot image goes through the image editor first; edit() relays its result.
        edit(create);
        // The upload runs asynchronously; String.valueOf turns a null script into text so contains
        // can run.
        waitFor(() -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).contains("insertimage"));
        // Slashes in the script may be JSON-escaped, so they are unescaped before looking for the
        // server's file URL.
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().replace("\\/", "/").contains(server.url() + "/files/"));
        // camera asked by the page: its bridge callback gets the upload
        page(wv, "uploadImage");
        // txtSecondBtn opens the camera with a file Uri in EXTRA_OUTPUT.
        choose(R.id.txtSecondBtn);
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        // The test writes the photo itself at the path the app asked the camera to fill.
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result intent is empty because the picture already sits at the EXTRA_OUTPUT path.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
        edit(create);
        // This time the upload is answered to the page's uploadImage callback instead of being
        // inserted by script.
        waitFor(() -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).contains("\"responseId\":\"uploadImage\""));
        // The reply data must be the uploaded file's URL on the stub server.
        assertTrue(sent(wv).getString("responseData").contains(server.url() + "/files/"));
    }

    // the image editor (stand-in) answers back to the editor screen
    private static void edit(CreateActivity create) {
        // The editor screen must open EditImageActivity next, for a result.
        Intent toEdit = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), toEdit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, toEdit).setup().get();
        // The image editor's result code and intent are handed back to CreateActivity as if that
        // activity had returned.
        shadowOf(create).receiveResult(toEdit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}
