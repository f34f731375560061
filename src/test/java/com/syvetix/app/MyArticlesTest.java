/*
 * Tests the "my articles" list in the main screen's first tab. Articles are created straight on
 * the server through HttpRequester, then open() builds MainActivity and waits until the list and
 * the account list have loaded. The main, root and rv fields are set by open() and used by every
 * helper after it, so open() must come first in each test. The tests cover syncing ticked articles
 * to a chosen account, previewing and deleting through the swipe menu and in sync mode, paging,
 * drag reordering, and opening the editor by a tap.
 */
package com.syvetix.app;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.article_my.TabMyAdapter;
import com.syvetix.app.ui.article_my.TabMyPreviewActivity;
import com.syvetix.app.ui.article_new.CreateActivity;
import com.syvetix.app.util.AppInfoUtil;
import com.syvetix.app.util.UserUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;
import com.yanzhenjie.recyclerview.swipe.touch.DefaultItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyArticlesTest extends AppTestCase {
    /**
     * These three fields are null until open() runs.
     */
    private MainActivity main;
    private View root;
    private SwipeMenuRecyclerView rv;

    @After
    public void restore() {
        // The article picked by a tap stays in AppInfoUtil; clearing it keeps that choice from
        // reaching the next test.
        AppInfoUtil.setArticle(null);
    }

    @Test
    public void syncSendsSelectedIdsToChosenAccount() throws Exception {
        newUser(PASSWORD);
        // The list shows the newest article first, so rows 0, 1 and 2 are 丙, 乙 and 甲.
        save("甲", "乙", "丙");
        open(3);
        View ivRight = root.findViewById(R.id.ivRight);
        // With no row ticked, the tap shows only a toast.
        tap(ivRight);
        assertEquals("请勾选你要同步的内容！", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            row(i).findViewById(R.id.ivSelect).performClick();
        }
        // With rows ticked, the first tap switches the header to sync mode, and the second tap
        // opens the account picker.
        tap(ivRight);
        assertEquals("同步文章", title());
        tap(ivRight);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSyncAccounts)).getChildAt(1).performClick();
        waitFor(() -> title().equals("我的文章"));
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        String first = UserUtil.getMyAuths().get(0).oauth_appid;
        // The titles arrive in list order.
        assertEquals(asList("丙", "乙", "甲"), synced(UserUtil.getMyAuths().get(1).oauth_appid));

        // With a single account, syncing skips the picker.
        UserUtil.setMyAuths(UserUtil.getMyAuths().subList(0, 1));
        row(1).findViewById(R.id.ivSelect).performClick();
        tap(ivRight);
        // Clearing the latest dialog lets the assertNull below prove that no picker was shown.
        ShadowDialog.reset();
        tap(ivRight);
        waitFor(() -> title().equals("我的文章"));
        assertEquals(asList("乙"), synced(first));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void previewAndDelete() throws Exception {
        newUser(PASSWORD);
        // Index 2 is the newest article, so its id belongs to row 0.
        String c = save("甲", "乙", "丙").get(2);
        open(3);
        // Menu item 0 opens the preview, and item 1 asks for deletion.
        menu(0, 0);
        TabMyPreviewActivity p = Robolectric.buildActivity(TabMyPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/WxMsg/view/" + c + ".html"));

        menu(0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shown().equals(asList("乙", "甲")));
        assertEquals(asList("乙", "甲"), onServer());

        // This is the second delete route: tick a row, enter sync mode, then use the row's delete
        // icon.
        row(0).findViewById(R.id.ivSelect).performClick();
        tap(root.findViewById(R.id.ivRight));
        row(0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> !shown().contains("乙"));
        assertEquals(asList("甲"), onServer());
        // a refresh in sync mode leaves it on screen too
        main.sendBroadcast(new Intent("com.syvetix.app.ACTION_REFRESH_ARTICLE"));
        waitFor(() -> title().equals("我的文章") && shown().equals(asList("甲")));
    }

    @Test
    public void loadMoreStopsOnShortPageAndRefreshReloads() throws Exception {
        newUser(PASSWORD);
        // Twenty-one articles make a full first page of 20 plus a second page holding one article.
        for (int i = 1; i <= 21; i++) {
            save("第" + i + "篇");
        }
        open(20);
        row(0);
        // Puts the list in the dragging state before the scroll, as a finger drag would.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        rv.scrollBy(0, 100000);
        waitFor(() -> shown().size() == 21);
        // Position 21 comes after the 21 articles, so this is the load-more footer; the
        // one-article page ends paging.
        TextView end = row(21).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.tv_load_more_message);
        assertTrue(end.isShown());
        assertEquals(main.getString(com.yanzhenjie.recyclerview.swipe.R.string.recycler_swipe_more_not), end.getText().toString());

        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Leaving tab 0 and coming back reloads the list from the first page, so the count drops
        // back to 20.
        tabs.setCurrentTab(3);
        tabs.setCurrentTab(0);
        waitFor(() -> shown().size() == 20);
        save("新文章");
        main.sendBroadcast(new Intent("com.syvetix.app.ACTION_REFRESH_ARTICLE"));
        waitFor(() -> shown().size() == 20 && shown().get(0).equals("新文章"));
        // Waits half a second longer, so any extra page loaded after the refresh would show up in
        // the count.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(20, shown().size());
    }

    @Test
    public void dragReordersAndTapOpensEditor() throws Exception {
        newUser(PASSWORD);
        // Index 0 is 甲, which the list shows second because newest comes first.
        String a = save("甲", "乙").get(0);
        open(2);
        row(0);
        // ItemTouchHelper attaches itself as an item decoration, so the first decoration is the
        // drag helper.
        ItemTouchHelper.Callback drag = ((DefaultItemTouchHelper) rv.getItemDecorationAt(0)).getCallback();
        // Swapping rows 0 and 1 turns 乙, 甲 into 甲, 乙.
        assertTrue(drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1)));
        assertEquals(asList("甲", "乙"), shown());
        assertEquals("甲", ((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
        // Position 2 lies past the two articles, so the move is refused.
        assertFalse(drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2)));

        row(0).findViewById(R.id.rlItem).performClick();
        waitFor(() -> AppInfoUtil.getArticle() != null);
        assertEquals(a, AppInfoUtil.getArticle().id);
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("修改文章", ((TextView) create.findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Posts each name as its own article, with the name as the body, and returns the new ids in
     * argument order.
     */
    static List<String> save(String... names) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String name : names) {
            ids.add(String.valueOf(HttpRequester.getRequester().saveArticle(UserUtil.getTokenHead(), 1, "作者", 1,
                    "<p>" + name + "</p>", "/files/c1.png", "", name, "摘要").execute().body().id));
        }
        return ids;
    }

    private void open(int rows) {
        // Cleared first, so the wait below also covers MainActivity fetching the accounts again.
        UserUtil.setMyAuths(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.getSupportFragmentManager().findFragmentByTag("f1").getView();
        rv = root.findViewById(R.id.recyclerView);
        waitFor(() -> UserUtil.getMyAuths() != null && shown().size() == rows);
    }

    /**
     * The adapter position must exist, or findViewHolderForAdapterPosition returns null. Idling
     * first applies posted adapter updates, and the scroll plus an exact 480 by 800 layout binds
     * the row at i.
     */
    static View row(RecyclerView rv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private View row(int i) {
        return row(rv, i);
    }

    private void menu(int i, int item) {
        SwipeMenuLayout layout = (SwipeMenuLayout) row(i);
        // A duration of 0 lets the single computeScroll call below move the menu fully open before
        // the click.
        rv.smoothOpenMenu(i, SwipeMenuRecyclerView.RIGHT_DIRECTION, 0);
        layout.computeScroll();
        ((SwipeMenuView) layout.findViewById(R.id.swipe_right)).getChildAt(item).performClick();
    }

    private List<String> shown() {
        // getOriginAdapter returns the app's own adapter without the swipe library's wrapper, so
        // only article names are listed.
        return ((TabMyAdapter) rv.getOriginAdapter()).getList().stream().map(d -> d.name).collect(toList());
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static List<String> onServer() throws Exception {
        return HttpRequester.getRequester().mineWxMsg("https://www.platform.example/Iosdroid/mine/WxMsg",
                UserUtil.getTokenHead(), 1, 1, 20).execute().body().content.datalist.stream().map(d -> d.name).collect(toList());
    }

    /** Titles in the account's newest mass message. */
    private static List<String> synced(String wxid) throws Exception {
        // The titles come from the first entry of medialist, for the account given by wxid.
        return HttpRequester.getRequester().wxmsgsWechat(UserUtil.getTokenHead(), 1, 1, 20, wxid).execute().body()
                .medialist.get(0).content.stream().map(c -> c.title).collect(toList());
    }
}
