/*
 * Drives the article save flow end to end under Robolectric against the test server from
 * AppTestCase. The first test starts in the editor, answers the two web-view bridge calls that its
 * save button sends, and opens the save screen from the intent the editor starts. It then fills in
 * the fields, runs cover picking and cropping by hand, and saves. Finally it checks that both
 * screens close, a refresh broadcast goes out and the server stored every field. The second test
 * checks the save screen's validation order and that a server refusal keeps the screen open.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.ArticleDetailResp;
import com.syvetix.app.http.response.MineWxMsgResp;
import com.syvetix.app.ui.article_new.CreateActivity;
import com.syvetix.app.ui.article_new.SaveActivity;
import com.syvetix.app.util.AppInfoUtil;
import com.syvetix.app.util.UserUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class SaveTest extends AppTestCase {

    @Test
    public void savedArticleWithCoverReachesServerAndBothScreensClose() throws Exception {
        CreateActivity create = EditorTest.newArticle();
        WVJBWebView wv = EditorTest.web(create);
        create.findViewById(R.id.ivSave).performClick();
        JSONObject getContent = EditorTest.sent(wv);
        assertEquals("getContent", getContent.getString("handlerName"));
        String id = getContent.getString("callbackId");
        // The bridge numbers its calls "native_N", and substring(7) strips that seven-character
        // prefix. The call sent just before getContent, for example "native_11" when getContent is
        // "native_12", takes the summary text. The save screen is started only after both calls
        // are answered.
        EditorTest.answer(wv, "native_" + (Integer.parseInt(id.substring(7)) - 1), "摘要文字");
        EditorTest.answer(wv, id, "<p>正文</p>");
        Intent toSave = shadowOf(create).getNextStartedActivityForResult().intent;
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, toSave).setup().get();
        assertEquals("摘要文字", ((EditText) save.findViewById(R.id.etDesc)).getText().toString());
        // nanoTime makes the title unique, so EditorTest.mine finds this article and not one left
        // on the shared server by another test.
        String name = "保存" + System.nanoTime();
        type(save, R.id.etTitle, name);
        type(save, R.id.etAuthor, "作者");
        // cover: 9:5 -> gallery -> crop -> upload
        save.findViewById(R.id.ivCover).performClick();
        EditorTest.choose(R.id.txtSecondBtn);
        Intent pick = shadowOf(save).getNextStartedActivityForResult().intent;
        // The gallery result points at a real PNG because the crop step that follows reads the
        // file.
        shadowOf(save).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(EditorTest.png(File.createTempFile("cover", ".png")))));
        Intent crop = shadowOf(save).getNextStartedActivityForResult().intent;
        // The crop request fixes the output height at 400.
        assertEquals(400, crop.getIntExtra("outputY", 0));
        // No crop app runs under Robolectric, so the test writes the cropped PNG to the output Uri
        // named in the intent before delivering the result.
        EditorTest.png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(save).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // ivRemove appears only once the cover upload has returned. Saving before that would stop
        // at the missing-cover check.
        waitFor(() -> save.findViewById(R.id.ivRemove).getVisibility() == View.VISIBLE);
        save.findViewById(R.id.ivRight).performClick();
        // The save request is asynchronous, and the screen finishes only after the server answers.
        waitFor(save::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // The editor finishes itself when the save screen reports RESULT_OK; no data intent is
        // needed.
        shadowOf(create).receiveResult(toSave, Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.syvetix.app.ACTION_REFRESH_ARTICLE", sent.get(sent.size() - 1).getAction());
        MineWxMsgResp.Data d = EditorTest.mine(name);
        assertEquals("作者", d.author);
        assertEquals("摘要文字", d.summary);
        // The cover is stored as a URL of an uploaded file on the test server, not as the local
        // crop path.
        assertTrue(d.coverimg.startsWith(server.url() + "/files/"));
        // The body is read back through the API as the article's creator, which shows the second
        // bridge answer was saved as the content.
        assertEquals("<p>正文</p>", HttpRequester.getRequester().getArticleDetail(d.creator, d.id, UserUtil.getTokenHead(), 1)
                .execute().body().data.WxMsg.content);
    }

    @Test
    public void saveNeedsTitleSummaryAndCover() throws Exception {
        // A logged-in token is needed for the refused save below to reach the server.
        login();
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        View ok = save.findViewById(R.id.ivRight);
        // The fields are checked in the order title, summary, cover, and only the first missing
        // one is reported. Each click therefore shows the next message once the earlier field is
        // filled.
        ok.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(save, R.id.etTitle, "标题");
        ok.performClick();
        assertEquals("请输入摘要", ShadowToast.getTextOfLatestToast());
        type(save, R.id.etDesc, "摘要");
        ok.performClick();
        assertEquals("请设置封面", ShadowToast.getTextOfLatestToast());
        // a save the server refuses (the article is gone there) keeps the screen open
        ArticleDetailResp.DataEntity.WxMsgEntity gone = new ArticleDetailResp.DataEntity.WxMsgEntity();
        // The test server holds no article with this id, so it refuses the save.
        gone.id = "999999";
        gone.name = "标题";
        gone.summary = "摘要";
        gone.coverimg = "/files/c1.png";
        // The article is set only while the screen is built, which fills in all three fields so
        // validation passes. Clearing it right after keeps it out of other tests.
        AppInfoUtil.setArticle(gone);
        SaveActivity refused = Robolectric.buildActivity(SaveActivity.class).setup().get();
        AppInfoUtil.setArticle(null);
        refused.findViewById(R.id.ivRight).performClick();
        // The refusal comes back asynchronously as a toast, so the test polls for it.
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
    }
}
