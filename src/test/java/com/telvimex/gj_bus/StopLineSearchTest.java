/*
 * Drives the stop and line search screen opened from Home's navigation drawer, through static
 * helpers that other tests can reuse. openSearch opens the screen from a drawer item, page finds
 * the view of a search tab, type enters a query and waits for the result count, back leaves
 * through the toolbar's home item, and clearRecent empties the recent list through its confirm
 * dialog. Each test makes its own AppHost and opens Home. The recent-search tests clear what they
 * add, so the stored recent list starts empty for the next test.
 */
package com.telvimex.gj_bus;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.gj_bus.Activitys.Act_Arrival_Station;
import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Line_Station_UpDown;
import com.telvimex.gj_bus.Activitys.Act_Search_Station_Line;
import com.telvimex.gj_bus.fragment.LineSearchFragment;
import com.telvimex.gj_bus.fragment.SearchStationFragment;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telvimex.gj_bus.HomeTest.tap;

/** J5, J6, J7: stop and line search from Home's drawer, recent searches and clearing them. */
@RunWith(HostRunner.class)
public class StopLineSearchTest {

    /**
     * Performs the drawer item as a tap would, then waits up to 5000 for the search screen; navId
     * decides which tab it opens on.
     */
    static Act_Search_Station_Line openSearch(AppHost host, Act_Home home, int navId) {
        NavigationView nav = home.findViewById(R.id.act_home_nav_view);
        nav.getMenu().performIdentifierAction(navId, 0);
        return host.runUntil(Act_Search_Station_Line.class, 5000);
    }

    /**
     * Returns the view of the first fragment of the given class held by the screen's fragment
     * manager; the test fails when there is none.
     */
    static View page(Act_Search_Station_Line search, Class<? extends Fragment> type) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Types into the page's search field and waits until the result count shows. */
    static ListView type(AppHost host, View page, String text) {
        final TextView count = page.findViewById(R.id.tv_result_cnt);
        // The count is blanked first, so the wait below only ends on a count written for this
        // query and not one left by an earlier search.
        count.setText("");
        ((EditText) page.findViewById(R.id.et_search)).setText(text);
        host.runUntil(() -> count.getText().length() > 0, 20000);
        // A few extra steps after the count appears let the list finish filling before it is
        // returned.
        for (int i = 0; i < 5; i++) host.step();
        return page.findViewById(R.id.lv_search_result);
    }

    static <T extends android.app.Activity> T back(AppHost host, android.app.Activity from, Class<T> to) {
        // Goes up through the action bar's home item rather than the back key; returns the target
        // activity once it is on top.
        shadowOf(from).clickMenuItem(android.R.id.home);
        return host.runUntil(to, 5000);
    }

    static void clearRecent(AppHost host, View page) {
        // The delete button opens a confirm dialog: one step shows it, its text is checked, and
        // its positive button confirms.
        page.findViewById(R.id.btn_recently_delete).performClick();
        host.step();
        assertTrue(AppHost.texts(AppHost.latestDialog().getWindow().getDecorView()).contains("검색 기록을 삭제하시겠습니까?"));
        AppHost.clickPositive(AppHost.latestDialog());
        final TextView count = page.findViewById(R.id.tv_recent_cnt);
        // Done when the recent count reads 0; after that a completion toast and the empty notice
        // must show.
        host.runUntil(() -> count.getText().toString().equals("0"), 10000);
        assertEquals("삭제 완료", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_recently_noti).getVisibility());
    }

    @Test
    public void j5_stopFoundByHangulInitialsOpensItsArrivals() {
        AppHost host = new AppHost();
        Act_Search_Station_Line search = openSearch(host, host.openHome(), R.id.nav_search_station);
        // ㅎㅈ holds only initial consonants, and two stops match: one name with two numbers and two
        // directions. Each row gives name, number and direction.
        ListView list = type(host, page(search, SearchStationFragment.class), "ㅎㅈ");

        assertEquals(Arrays.asList("화정역", "(11041)", "→ 유스퀘어 방향", "화정역", "(11042)", "→ 5·18기념공원 방향"),
                AppHost.texts(list));
        // Tapping the first row opens arrivals for that stop, with its direction text in the
        // next-stop field.
        tap(list, 0);
        Act_Arrival_Station arrivals = host.runUntil(Act_Arrival_Station.class, 5000);
        assertEquals("화정역", ((TextView) arrivals.findViewById(R.id.tv_stop_name)).getText().toString());
        assertEquals("→ 유스퀘어 방향", ((TextView) arrivals.findViewById(R.id.tv_next_stop)).getText().toString());
    }

    @Test
    public void j6_recentStopReopensAndIsCleared() {
        AppHost host = new AppHost();
        Act_Search_Station_Line search = openSearch(host, host.openHome(), R.id.nav_search_station);
        View page = page(search, SearchStationFragment.class);
        // A five-digit query matches by stop number and gives one row.
        ListView list = type(host, page, "11082");
        assertEquals(Arrays.asList("광주시청", "(11082)", "→ 김대중컨벤션센터 방향"), AppHost.texts(list));
        tap(list, 0);
        // page is the view found before leaving; it is used again after coming back.
        search = back(host, host.runUntil(Act_Arrival_Station.class, 5000), Act_Search_Station_Line.class);

        // the newest search first
        final ListView recent = page.findViewById(R.id.lv_recent_result);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_recently).getVisibility());
        // The first two texts of the recent list are the newest entry's name and number; the wait
        // gives the list time to reload after the return.
        host.runUntil(() -> AppHost.texts(recent).subList(0, 2).equals(Arrays.asList("광주시청", "(11082)")), 10000);
        tap(recent, 0);
        Act_Arrival_Station arrivals = host.runUntil(Act_Arrival_Station.class, 5000);
        assertEquals("광주시청", ((TextView) arrivals.findViewById(R.id.tv_stop_name)).getText().toString());
        back(host, arrivals, Act_Search_Station_Line.class);
        clearRecent(host, page);
    }

    @Test
    public void j7_lineSearchOpensTheRouteAndKeepsItInRecent() {
        AppHost host = new AppHost();
        Act_Search_Station_Line search = openSearch(host, host.openHome(), R.id.nav_search_line);
        // The line item of the drawer opens the screen on its second tab, index 1.
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
        View page = page(search, LineSearchFragment.class);
        ListView list = type(host, page, "518");
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_result_cnt)).getText().toString());
        // The row view is built straight from the adapter to read its line name field.
        assertEquals("518", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_line_name)).getText().toString());
        tap(list, 0);

        back(host, host.runUntil(Act_Line_Station_UpDown.class, 5000), Act_Search_Station_Line.class);
        final ListView recent = page.findViewById(R.id.lv_recent_result);
        // Opening a line from the results adds it to recent, and tapping that entry opens the line
        // screen again.
        host.runUntil(() -> AppHost.texts(recent).contains("518"), 10000);
        tap(recent, 0);
        back(host, host.runUntil(Act_Line_Station_UpDown.class, 5000), Act_Search_Station_Line.class);
        clearRecent(host, page);
    }

    @Test
    public void searchRulesHighlightNoResultAndEmptyText() {
        AppHost host = new AppHost();
        Act_Search_Station_Line search = openSearch(host, host.openHome(), R.id.nav_search_station);
        View page = page(search, SearchStationFragment.class);

        // a name part is highlighted in each row
        ListView list = type(host, page, "상무");
        // 상무 finds two stops; in the first, 상무역, the first highlight span runs from 0 to 2,
        // exactly the typed text.
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_result_cnt)).getText().toString());
        CharSequence name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_st_name)).getText();
        assertEquals("상무역", name.toString());
        Spanned spanned = (Spanned) name;
        Object span = spanned.getSpans(0, name.length(), Object.class)[0];
        assertEquals(0, spanned.getSpanStart(span));
        assertEquals(2, spanned.getSpanEnd(span));

        // no match: count 0 and the notice instead of the list
        list = type(host, page, "없는정류장");
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_result_cnt)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_notice).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // an initial then digits: the name must still start with that initial, whatever the stop number
        type(host, page, "ㄱ11");
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_result_cnt)).getText().toString());

        // emptied text: back to the recent panel
        page.findViewById(R.id.btn_txt_delete).performClick();
        // One step lets the text-change handling run before the visibilities are read.
        host.step();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_recently).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_search_list).getVisibility());
    }
}
