/*
 * Exercises the article library reached from the main screen's second tab. openFirstArticle is the
 * shared setup: it walks from the tab's category pager to the first category's list and opens the
 * first article's detail screen. One test toggles that article's favourite state twice and checks
 * the icon and the server's favourites list after each tap. The other test drives the share dialog
 * and checks the intents sent to WeChat, QQ and QZone, plus the toast each QQ or QZone result
 * produces.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MyCollectionListResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.article_135.ArticleDetailActivity;
import com.syvetix.app.ui.article_135.ArticleListFragment;
import com.syvetix.app.ui.article_my.TabMyPreviewActivity;
import com.syvetix.app.util.UserUtil;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LibraryTest extends AppTestCase {

    /** Tab 2 -> first category's list -> first article's detail. */
    private ArticleDetailActivity openFirstArticle() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the queued main-thread work, such as the tab switch's fragment transaction, so that
        // the lookup of fragment "f2" on the next line finds it.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("f2").getView().findViewById(R.id.viewPager);
        // The adapter is set only after the categories arrive, so the test waits for it.
        waitFor(() -> pager.getAdapter() != null);
        FragmentPagerItemAdapter tabs = (FragmentPagerItemAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("节日", tabs.getPageTitle(0));
        assertEquals("运营", tabs.getPageTitle(2));
        // Pager pages are created during layout, so without this measure and layout getPage(0)
        // would have no fragment to return.
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 2000);
        ArticleListFragment list = (ArticleListFragment) tabs.getPage(0);
        RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        // Thirteen adapter items: twelve articles at positions 0 to 11, plus the load-more footer
        // at position 12.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        // A 2000-pixel-tall layout binds the rows up to the footer, because
        // findViewHolderForAdapterPosition returns null for positions that are not bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        // A short page ends the paging: the footer says there is no more.
        assertEquals(main.getString(R.string.load_more_end), ((android.widget.TextView) rv
                .findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.tvLoadMore)).getText().toString());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlItem).performClick();
        // Takes the intent the click started; building the detail activity from it carries that
        // intent's extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleDetailActivity.class, next).setup().get();
    }

    /**
     * Reads the server's favourites with one synchronous execute() call and scans the returned
     * datalist for the article id. Only the entries in that one response are checked.
     */
    private static boolean serverHasFavourite(String id) throws Exception {
        for (MyCollectionListResp.DatalistEntity e : HttpRequester.getRequester()
                .collectionList(UserUtil.getTokenHead(), 1, 1, 100).execute().body().datalist) {
            if (e.Essence.id.equals(id)) return true;
        }
        return false;
    }

    private static int icon(Activity a) {
        // Gives the resource id the drawable was created from, so the icon can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.ivFavorites)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoriesListDetailAndFavouriteToggle() throws Exception {
        ArticleDetailActivity detail = openFirstArticle();
        WebView web = detail.findViewById(R.id.webView);
        assertEquals(server.url() + "/Essence/view/1.html", shadowOf(web).getLastLoadedUrl());
        // The page is loaded with the user's token as a Basic authorization header.
        assertEquals("Basic " + UserUtil.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("authorization"));
        // Reads the starting state, so the test passes whichever way the server begins.
        boolean before = serverHasFavourite("1");
        assertEquals(before ? R.drawable.ic_collected : R.drawable.ic_collect, icon(detail));
        // The first tap flips the state and the second flips it back, so the server ends as it
        // started. For example, if before is false, the expected states are true and then false.
        for (boolean expect : new boolean[]{!before, before}) {
            tap(detail.findViewById(R.id.ivFavorites));
            // The toggle finishes asynchronously, so the test waits for the icon before checking
            // the server.
            waitFor(() -> icon(detail) == (expect ? R.drawable.ic_collected : R.drawable.ic_collect));
            assertEquals(expect, serverHasFavourite("1"));
        }
    }

    @Test
    public void shareDialogSendsToWechatAndQQ() throws Exception {
        installWechat();
        ArticleDetailActivity detail = openFirstArticle();
        // The dialog is reopened for each target, because a click on a target closes it.
        for (int target : new int[]{R.id.tvWechat, R.id.tvWechatFriends, R.id.tvQQ}) {
            tap(detail.findViewById(R.id.ivShare));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(target).performClick();
            assertFalse(dialog.isShowing());
            if (target != R.id.tvQQ) {
                Intent wx = shadowOf(detail).getNextStartedActivity();
                // Scene 0 is sent for tvWechat and scene 1 for tvWechatFriends.
                assertEquals(target == R.id.tvWechat ? 0 : 1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
                // The shared link uses a fixed public host, not server.url() as the web view load
                // does.
                assertEquals("https://www.content-platform.example/Essence/view/1.html", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
                assertEquals("春节祝福排版模板", wx.getStringExtra("_wxobject_title"));
            }
        }
        // Only the QQ share is started for a result, so after the loop it is the only entry in the
        // for-result queue.
        ShadowActivity.IntentForResult qq = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, qq.requestCode);
        assertEquals("春节祝福排版模板", qq.intent.getStringExtra("title"));
        assertEquals("节日：春节祝福排版模板的要点与示例。", qq.intent.getStringExtra("summary"));
        assertEquals("https://www.content-platform.example/Essence/view/1.html", qq.intent.getStringExtra("targetUrl"));
        assertTrue(qq.intent.getStringExtra("imageUrl").endsWith("/files/cover1.png"));
        // QQ answers as QQ would: the share's listener tells the user.
        shadowOf(detail).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

        // The preview screen takes its URL, title and summary from these extras rather than from
        // the server.
        Intent intent = new Intent(detail, TabMyPreviewActivity.class).putExtra("INTENT_URL", "http://x.example/a.html")
                .putExtra("INTENT_TITLE", "T").putExtra("INTENT_SUMMARY", "S");
        TabMyPreviewActivity preview = Robolectric.buildActivity(TabMyPreviewActivity.class, intent).setup().get();
        tap(preview.findViewById(R.id.ivShare));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvQZone).performClick();
        ShadowActivity.IntentForResult qzone = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QZONE_SHARE, qzone.requestCode);
        assertEquals("T", qzone.intent.getStringExtra("title"));
        assertEquals("http://x.example/a.html", qzone.intent.getStringExtra("targetUrl"));
        // An error code in the reply leads to the failure toast.
        shadowOf(preview).receiveResult(qzone.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6));
        assertEquals("分享失败~", ShadowToast.getTextOfLatestToast());
    }
}
