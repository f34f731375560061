/*
 * Tests the search screens under Robolectric against the test server. One test checks that hot
 * words load into the grid, that a search opens the result list with the matching titles, and that
 * a first page shorter than a full page ends with the load-more-end footer and no further request.
 * The other test checks the history list: newest first, a repeated word moved to the front, a
 * single row removed, and a full clear that hides the section. The helpers fire the keyboard
 * search action, read the history adapter, and lay the RecyclerView out at a fixed size so that
 * view holders exist to read.
 */
package com.syvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvetix.app.http.response.SearchWordResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.article_135.SearchActivity;
import com.syvetix.app.ui.article_135.SearchResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends AppTestCase {

    /**
     * Setting the text and firing IME_ACTION_SEARCH acts like pressing the keyboard's search key.
     * The method returns the intent started by that action, or null if nothing was started.
     */
    private static Intent search(SearchActivity a, String word) {
        EditText et = a.findViewById(R.id.etSearch);
        et.setText(word);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(a).getNextStartedActivity();
    }

    private static List<String> history(SearchActivity a) {
        Adapter adapter = ((ListView) a.findViewById(R.id.lvSearchHistory)).getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) words.add((String) adapter.getItem(i));
        return words;
    }

    private static View historyRow(SearchActivity a, int i) {
        ListView lv = a.findViewById(R.id.lvSearchHistory);
        // The row is built fresh from the adapter for position i, so its clickable children run
        // the adapter's listeners for that row without any layout.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void hotWordsAndSearchShowMatchingArticles() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.getSupportFragmentManager().findFragmentByTag("f2").getView().findViewById(R.id.tvSearch));
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        Adapter words = ((GridView) search.findViewById(R.id.gvSearchWord)).getAdapter();
        // Hot words load asynchronously; the test server supplies eight, with "排版" first.
        waitFor(() -> words.getCount() == 8);
        assertEquals("排版", ((SearchWordResp.Data) words.getItem(0)).word);

        next = search(search, "配色");
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        assertEquals("配色", ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView rv = result.findViewById(R.id.recyclerView);
        // Three items are the two matching articles read below plus the load-more footer row that
        // footer() reads at the last position.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // measure(0, 0) passes UNSPECIFIED specs, and laying out 2000 pixels tall creates view
        // holders for the first rows. findViewHolderForAdapterPosition returns null for rows that
        // were not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("清明节主题配色", "配色方案入门"), titles);
        // a short first page is the last: scrolling to the end asks for nothing more
        lay(rv).scrollBy(0, 100000);
        assertEquals(result.getString(R.string.load_more_end), footer(rv));
        // The count is unchanged after reaching the end, so no second page was appended.
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void historyNewestFirstRepeatMovesFrontRemoveAndClear() throws Exception {
        login();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity a = c.get();
        // The history section stays hidden while there is no history.
        assertEquals(View.GONE, a.findViewById(R.id.llSearchHistory).getVisibility());
        search(a, "春节");
        search(a, "标题");
        GridView hot = a.findViewById(R.id.gvSearchWord);
        waitFor(() -> hot.getAdapter().getCount() == 8);
        // Hot word 1, "节日", is searched by tapping and so joins the history as the newest entry.
        tap(hot.getAdapter().getView(1, null, hot).findViewById(R.id.rlItem));
        // The history list is read back from what the screen shows after resume, so the screen is
        // cycled before the list is checked.
        c.pause().resume();
        assertEquals(Arrays.asList("节日", "标题", "春节"), history(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSearchHistory).getVisibility());
        // Row 2 holds "春节", the oldest entry; searching it again moves it to the front rather than
        // adding a duplicate.
        tap(historyRow(a, 2).findViewById(R.id.rlItem));
        assertEquals("春节", shadowOf(a).getNextStartedActivity().getStringExtra("intent_name"));
        c.pause().resume();
        assertEquals(Arrays.asList("春节", "节日", "标题"), history(a));

        // Row 1 is "节日"; only that entry goes, and the others keep their order.
        tap(historyRow(a, 1).findViewById(R.id.ivDelete));
        assertEquals(Arrays.asList("春节", "标题"), history(a));
        tap(a.findViewById(R.id.tvClearSearchHistory));
        assertEquals(0, history(a).size());
        assertEquals(View.GONE, a.findViewById(R.id.llSearchHistory).getVisibility());
    }

    private static RecyclerView lay(RecyclerView rv) {
        // An exact 480×100 size keeps the laid-out window small, so scrollBy in the test really
        // scrolls and the footer row is created only near the end.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 100);
        return rv;
    }

    private static String footer(RecyclerView rv) {
        // The last position gets a view holder only after the list has scrolled to it and been
        // laid out again.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        View last = lay(rv).findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView;
        return ((TextView) last.findViewById(R.id.tvLoadMore)).getText().toString();
    }
}
