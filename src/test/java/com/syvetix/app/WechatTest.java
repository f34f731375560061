/*
 * Robolectric tests for MainActivity's fourth tab, which lists the article groups synced to an
 * account. Each test creates data directly on the stub PlatformServer through HttpRequester: it
 * saves articles and syncs comma-joined id lists into groups. open then starts MainActivity and
 * polls until the tab's RecyclerView shows the expected number of cards. The tests then click
 * cards, dialogs and pickers and check the outcome in the view or in the server's private broads
 * list. The server lists groups newest first, so card 0 is always the last sync.
 */
package com.syvetix.app;

import static com.syvetix.app.MyArticlesTest.row;
import static com.syvetix.app.MyArticlesTest.save;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.MyAuthResp;
import com.syvetix.app.ui.MainActivity;
import com.syvetix.app.ui.article_wechat.WebActivity;
import com.syvetix.app.util.UserUtil;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PlatformServer;

public class WechatTest extends AppTestCase {
    private MainActivity main;
    private View root;
    private RecyclerView rv;

    @Test
    public void cardsOpenSendAndSchedule() throws Exception {
        newUser(PASSWORD);
        List<String> ids = save("一", "二", "三", "四");
        // Three groups are made, of one, two and four articles, all on the first account because
        // wxid is empty.
        sync("", ids.get(0));
        sync("", ids.get(0) + "," + ids.get(1));
        sync("", String.join(",", ids));
        open(3);
        // The four-article group shows only three titles: the first in the strip over the image,
        // then the second and third, and the fourth is not shown.
        assertEquals("-|-|一|二|三|", card(0));
        assertEquals("-|-|一|二|-|", card(1));
        // A one-article group shows its main title and digest and hides the other three fields.
        assertEquals("一|摘要|-|-|-|", card(2));

        row(rv, 0).findViewById(R.id.rlThird).performClick();
        // The Intent that MainActivity started for the click is used to build the WebActivity.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Expected to load the page the server's sync built for the third article,
        // /WxMsg/view/<id>.html.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/WxMsg/view/" + ids.get(2) + ".html"));

        // Index 2 is the oldest group (one article) and index 0 the newest (four articles),
        // because the server prepends each new group.
        String one = mediaId(2), four = mediaId(0);
        row(rv, 2).findViewById(R.id.ivMassTexting).performClick();
        // The second dialog button followed by confirm sends at once, and the server records such
        // a send with status "sent".
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> broad(one) != null);
        assertEquals("sent", broad(one).get("status"));
        // The group was synced with an empty wxid, which is stored under the first account's
        // appid, and that is still the current account.
        assertEquals(UserUtil.getCurMyauth().oauth_appid, broad(one).get("appid"));

        row(rv, 0).findViewById(R.id.ivMassTexting).performClick();
        // The fourth button leads to a date picker and then a time picker, and the send is
        // recorded as "waiting".
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFourthBtn).performClick();
        ((DatePickerDialog) pick()).updateDate(2031, 0, 2);
        ok();
        ((TimePickerDialog) pick()).updateTime(8, 30);
        ok();
        // GregorianCalendar months count from 0 like the picker's, both use the default time zone,
        // and the server stores the time in whole seconds.
        String seconds = String.valueOf(new GregorianCalendar(2031, 0, 2, 8, 30).getTimeInMillis() / 1000);
        waitFor(() -> broad(four) != null);
        assertEquals("waiting", broad(four).get("status"));
        assertEquals(seconds, broad(four).get("send_time"));
    }

    @Test
    public void switchAccountOnlyWithMany() throws Exception {
        newUser(PASSWORD);
        List<String> ids = save("一", "二");
        sync("", ids.get(0));
        open(1);
        View ivRight = root.findViewById(R.id.ivRight);
        MyAuthResp.Content second = UserUtil.getMyAuths().get(1);
        // Synced after the list has loaded, so only switching to the second account can bring this
        // group on screen.
        sync(second.oauth_appid, ids.get(1));
        ivRight.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSyncAccounts)).getChildAt(1).performClick();
        assertEquals(second.name, ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        assertSame(second, UserUtil.getCurMyauth());
        waitFor(() -> cards() == 1 && card(0).equals("二|摘要|-|-|-|"));

        UserUtil.setMyAuths(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserUtil.getMyAuths() != null);
        // With the account list cut down to one, re-showing the tab is expected to hide the switch
        // button.
        UserUtil.setMyAuths(UserUtil.getMyAuths().subList(0, 1));
        assertEquals(View.GONE, tab().findViewById(R.id.ivRight).getVisibility());
    }

    @Test
    public void shortPageEndsLoadMore() throws Exception {
        newUser(PASSWORD);
        String a = save("一").get(0);
        // 21 groups make one more than a page of 20, so a single load-more fetches the last group.
        for (int i = 0; i < 21; i++) {
            sync("", a);
        }
        open(20);
        // Row 20 is the footer after the first 20 cards, and it is hidden while more pages may
        // follow.
        assertFalse(row(rv, 20).findViewById(R.id.tvLoadMore).isShown());
        // a failed load-more stops showing its loading and asks for the same page again
        offline();
        row(rv, 0);
        rv.scrollBy(0, 100000);
        waitFor(() -> !row(rv, 20).findViewById(R.id.tvLoadMore).isShown());
        startServer();
        row(rv, 0);
        rv.scrollBy(0, 100000);
        waitFor(() -> cards() == 21);
        TextView end = row(rv, 21).findViewById(R.id.tvLoadMore);
        assertTrue(end.isShown());
        assertEquals("没有更多了", end.getText().toString());
    }

    private static void sync(String wxid, String ids) throws Exception {
        // ret 0 is the server's success code; any refusal fails the test here.
        assertEquals(0, HttpRequester.getRequester().wxMsgsSync(UserUtil.getTokenHead(), 1, wxid, ids).execute().body().ret);
    }

    private static String mediaId(int i) throws Exception {
        // Asks for page 1 with a limit of 20 on the first account, since wxid is empty, and picks
        // entry i in newest-first order.
        return HttpRequester.getRequester().wxmsgsWechat(UserUtil.getTokenHead(), 1, 1, 20, "").execute().body()
                .medialist.get(i).media_id;
    }

    private void open(int cards) {
        // Clearing the accounts first means that a non-null value later shows that the new
        // MainActivity has loaded them.
        UserUtil.setMyAuths(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserUtil.getMyAuths() != null);
        root = tab();
        rv = root.findViewById(R.id.recyclerView);
        waitFor(() -> cards() == cards);
    }

    private View tab() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("f4").getView();
    }

    private int cards() {
        // The adapter holds one extra row, the load-more footer, after the cards.
        return rv.getAdapter().getItemCount() - 1;
    }

    /** Titles shown on a card, "-" where hidden: main, digest, strip over the image, second, third. */
    private String card(int i) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tvMainTitle, R.id.tvMainDesc, R.id.tvMainTitleBottom, R.id.tvSecondTitle, R.id.tvThirdTitle}) {
            TextView t = row(rv, i).findViewById(id);
            sb.append(t.isShown() ? t.getText() : "-").append('|');
        }
        return sb.toString();
    }

    private static AlertDialog pick() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        // Idling after OK lets the next dialog, such as the time picker after the date picker,
        // appear before pick() reads the latest dialog.
        pick().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> broad(String mediaId) {
        try {
            Field f = PlatformServer.class.getDeclaredField("broads");
            f.setAccessible(true);
            // The server's handle method is synchronized on the same instance, so the list cannot
            // change while it is read. The result is the first record with this media_id, or null
            // while none exists, which is what waitFor polls for.
            synchronized (server) {
                return ((List<Map<String, Object>>) f.get(server)).stream().filter(m -> mediaId.equals(m.get("media_id")))
                        .findFirst().orElse(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
