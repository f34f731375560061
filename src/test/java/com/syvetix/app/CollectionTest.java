/*
 * Drives the favourites screen against the stub platform server: opening it from the profile tab,
 * following a row to the article detail, deleting by long press, and paging with the load-more
 * footer. Each test logs in and seeds favourites through HttpRequester before building activities,
 * so server state decides the rows. list() forces a measure and layout at 480 wide and a chosen
 * height, which decides which positions get view holders. text() and
 * findViewHolderForAdapterPosition can only read those positions.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MyCollectionListResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.article_135.ArticleDetailActivity;
import com.syvetix.app.ui.setting.MyCollectionActivity;
import com.syvetix.app.util.UserUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectionTest extends AppTestCase {

    private static RecyclerView list(MyCollectionActivity a, int height) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Tall heights lay out many rows at once; a short height such as 400 leaves room to scroll
        // down to the footer.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        // Throws NullPointerException when the position has no laid-out holder, so callers lay the
        // list out first.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static MyCollectionListResp serverFavourites() throws Exception {
        // Reads the favourites straight from the server, bypassing the screen, so the test can
        // compare the two.
        return HttpRequester.getRequester().collectionList(UserUtil.getTokenHead(), 1, 1, 100).execute().body();
    }

    @Test
    public void collectionOpensDetailAndLongPressCancels() throws Exception {
        login();
        // Cancelling first and then adding leaves article 20 favourited exactly once, whatever
        // earlier runs left behind.
        HttpRequester.getRequester().cancelCollection("20", UserUtil.getTokenHead(), 1).execute();
        HttpRequester.getRequester().addCollection(UserUtil.getTokenHead(), 1, "Essence", "20").execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Idling lets the chosen tab's fragment attach before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.getSupportFragmentManager().findFragmentByTag("f5").getView().findViewById(R.id.llMyCollection));
        Intent next = shadowOf(main).getNextStartedActivity();
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class, next).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // More than one item means rows have arrived besides the footer.
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        list(a, 2000);
        assertEquals("长图文排版要点", text(rv, 0, R.id.tvTitle));

        View row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlItem);
        // A plain click must open the detail screen with the article id and the favourites flag
        // set.
        row.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20", detail.getStringExtra("INTENT_ID"));
        assertTrue(detail.getBooleanExtra("INTENT_IS_FAVORITES", false));

        // A real long press: down, the clock past the long-press timeout, up. Only the question shows.
        shadowOf(a).clearNextStartedActivities();
        row.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity shows the long press did not also count as a click.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("是否删除收藏？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // left is read after the delete, so the expected count follows whatever else this user has
        // favourited.
        int left = serverFavourites().total;
        // The screen is expected to show at most 20 rows plus the footer: with 25 left it holds 21
        // items, with 3 left it holds 4.
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast())
                && rv.getAdapter().getItemCount() == Math.min(left, 20) + 1);
        // The server must no longer list article 20 among the user's favourites.
        for (MyCollectionListResp.DatalistEntity e : serverFavourites().datalist) assertFalse(e.Essence.id.equals("20"));
        // When favourites remain, the first row must now be a different article from the deleted
        // one.
        if (left > 0) assertFalse("长图文排版要点".equals(text(list(a, 2000), 0, R.id.tvTitle)));
    }

    @Test
    public void fullPageLoadsMoreAndShortPageEndsPaging() throws Exception {
        login();
        // The waits below expect exactly 36 favourites in total: one full first page and a shorter
        // second one.
        for (int id = 1; id <= 36; id++) {
            HttpRequester.getRequester().addCollection(UserUtil.getTokenHead(), 1, "Essence", String.valueOf(id)).execute();
        }
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // 21 is a first page of 20 rows plus the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        // Between loads the footer text must be INVISIBLE, keeping its space but showing nothing.
        assertEquals(View.INVISIBLE, list(a, 4000).findViewHolderForAdapterPosition(20).itemView
                .findViewById(R.id.tvLoadMore).getVisibility());
        // A 400-pixel list scrolled far down brings the footer into view with a positive dy, which
        // starts loading the next page.
        list(a, 400).scrollBy(0, 100000);
        // 37 is all 36 rows plus the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 37);
        // Position 36 is the footer; after the short second page it must visibly show the
        // end-of-list text.
        rv.scrollToPosition(36);
        list(a, 400);
        assertEquals(a.getString(R.string.load_more_end), text(rv, 36, R.id.tvLoadMore));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(36).itemView.findViewById(R.id.tvLoadMore).getVisibility());
    }
}
