/*
 * Drives the bus trip screen reached from Home's drawer. openRoute opens it once per test and
 * keeps it in route. pick fills the start or end field through the stop finder, and once both
 * fields are set the app opens the result screen, which search waits for. back returns to route
 * from a result screen, and resultRows turns each result row into the list of its visible texts,
 * so whole trips compare as strings. Finder, dialog, map marker and tap steps come from
 * PersonalRouteTest helpers.
 */
package com.telvimex.gj_bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telvimex.gj_bus.Activitys.Act_Arrival_Station;
import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Personal_Item_Find;
import com.telvimex.gj_bus.Activitys.Act_Search_Transfer_Route;
import com.telvimex.gj_bus.Activitys.Act_Transfer_Search_Result;
import com.telvimex.gj_bus.Activitys.Act_Transfer_Station_List;
import com.telvimex.gj_bus.Bean.Transfer_Bean;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19-J21: a bus trip between two stops, the recent trips, and the stops of a found trip. */
@RunWith(HostRunner.class)
public class TripTest {

    private final AppHost host = new AppHost();
    /**
     * The trip screen every helper acts on; set by openRoute and replaced by the new instance
     * after host.recreate.
     */
    private Act_Search_Transfer_Route route;

    @Test
    public void j19DirectLineFromTheDbAndTransferFromTheServer() {
        openRoute();
        Act_Transfer_Search_Result direct = search("광주시청", "2015", "화정역", "2009");
        assertEquals(List.of("[518, 광주시청 → 화정역, 총 4 개]"), resultRows(direct));
        back(direct);
        route.findViewById(R.id.iv_search_swap).performClick(); // both set: they change places and the trip is searched
        // Advances the main looper clock by 500 ms so the work posted by the swap runs before the
        // result screen is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        back(host.runUntil(Act_Transfer_Search_Result.class, 5000));
        // After the swap the start field holds the former end stop.
        assertEquals("화정역", text(route, R.id.tv_start_search));
        clearBoth();
        // This pair gives two transfer trips, each changing at 상무역 to 518.
        Act_Transfer_Search_Result transfer = search("광주공항", "2001", "유스퀘어", "2014");
        assertEquals(List.of("[급행1, 광주공항, 상무역 환승, 518, 유스퀘어, 총 6 개]", "[1000, 광주공항, 상무역 환승, 518, 유스퀘어, 총 6 개]"),
                resultRows(transfer));
        // a trip whose lines come without a LINE_KIND, in a row view recycled from a coloured trip, shows no line colour
        ListView list = transfer.findViewById(R.id.lv_search_result);
        // The second trip's first start line and last end line lose their line kind; its row is
        // then built by recycling the first row's view, so a colour left from the first trip must
        // be reset to 0, fully transparent, rather than kept.
        Transfer_Bean plain = (Transfer_Bean) list.getAdapter().getItem(1);
        plain.getStartLineStations().get(0).setLineKind("");
        plain.getEndLineStations().get(plain.getEndLineStations().size() - 1).setLineKind("");
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(0, ((ColorDrawable) row.findViewById(R.id.tv_start_bus).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) row.findViewById(R.id.tv_end_bus).getBackground()).getColor());
    }

    @Test
    public void j20RecentTripReopenedAndCleared() {
        openRoute();
        back(search("광주시청", "2015", "화정역", "2009"));
        ListView recent = route.findViewById(R.id.lv_recent_result);
        // The recent list fills after the return; the wait needs both an adapter and at least one
        // row.
        host.runUntil(() -> recent.getAdapter() != null && recent.getAdapter().getCount() > 0, 5000);
        assertTrue(AppHost.texts(recent).containsAll(List.of("광주시청", "화정역")));
        // Clicking the first recent row runs the same trip search again without the finder.
        recent.performItemClick(null, 0, 0);
        Act_Transfer_Search_Result again = host.runUntil(Act_Transfer_Search_Result.class, 5000);
        assertEquals(List.of("[518, 광주시청 → 화정역, 총 4 개]"), resultRows(again));
        back(again);

        route.findViewById(R.id.btn_recently_delete).performClick();
        // The delete asks for confirmation in an alert; its positive button clears the recent
        // trips.
        AppHost.clickPositive(PersonalRouteTest.alert(host));
        host.runUntil(() -> "0".equals(text(route, R.id.tv_recent_cnt)), 5000);
        assertEquals("삭제 완료", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, route.findViewById(R.id.layout_recently_noti).getVisibility());
    }

    @Test
    public void j21StopsOfATransferTripOnListAndMap() {
        openRoute();
        Act_Transfer_Search_Result result = search("광주공항", "2001", "유스퀘어", "2014");
        assertEquals(2, resultRows(result).size());
        ((ListView) result.findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
        Act_Transfer_Station_List stops = host.runUntil(Act_Transfer_Station_List.class, 5000);
        ListView rows = stops.findViewById(R.id.lv_search_result);
        host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10_000);
        // Seven stops over both lines, with the transfer stop shown in its own field.
        assertEquals("7", text(stops, R.id.tv_result_cnt));
        assertEquals("광주공항", text(stops, R.id.tv_start_station));
        assertEquals("상무역 환승", text(stops, R.id.tv_trans_station));

        // The toggle switches from list to map, which must carry one marker per stop row.
        PersonalRouteTest.toggle(stops);
        assertEquals(View.VISIBLE, stops.findViewById(R.id.layout_map).getVisibility());
        GoogleMap map = ((SupportMapFragment) stops.getSupportFragmentManager().findFragmentById(R.id.map_fragment_trans_result)).getMap();
        assertEquals(rows.getAdapter().getCount(), PersonalRouteTest.markers(map).size());
        // a marker tapped once opens its balloon; tapped again it shows the card of its lines
        View mapView = stops.getSupportFragmentManager().findFragmentById(R.id.map_fragment_trans_result).getView();
        // The projection needs a laid-out map view, so the wait for a non-zero height comes first.
        host.runUntil(() -> mapView.getHeight() > 0, 5000);
        Point airport = map.getProjection().toScreenLocation(PersonalRouteTest.markers(map).get(0).getPosition());
        // Both taps go 10 pixels above the screen point of the first marker's position.
        PersonalRouteTest.tap(host, mapView, airport.x, airport.y - 10);
        PersonalRouteTest.tap(host, mapView, airport.x, airport.y - 10);
        host.runUntil(() -> stops.findViewById(R.id.card_view_line_info).getVisibility() == View.VISIBLE, 5000);
        assertEquals("광주공항", text(stops, R.id.tv_st_name));
        // The card lists the two lines that stop there.
        assertEquals(List.of("급행1", "1000"), AppHost.texts(stops.findViewById(R.id.grid_view)));
        // Toggled back to the list before a stop row is tapped.
        PersonalRouteTest.toggle(stops);

        rows.performItemClick(null, 0, 0);
        Act_Arrival_Station arrival = host.runUntil(Act_Arrival_Station.class, 5000);
        assertTrue(AppHost.describe(arrival).contains("광주공항"));

        // starred there, the stop is offered among the favourite stops of the trip screen (J19)
        CheckBox star = arrival.findViewById(R.id.ch_favorite);
        // Clicks only when not yet starred, so a star already set is not removed by a second
        // click.
        if (!star.isChecked()) star.performClick();
        host.runUntil(star::isChecked, 5000);
        // Backs out one screen at a time, stepping after each, until the trip screen is on top
        // again.
        while (host.top() != route) {
            host.top().onBackPressed();
            host.step();
        }
        clearBoth();
        route.findViewById(R.id.btn_start_favorite).performClick();
        AlertDialog favourites = PersonalRouteTest.alert(host);
        ListView labels = favourites.getListView();
        // Selects the row labelled with that stop's name and number; the positive button then puts
        // it in the start field.
        for (int i = 0; i < labels.getCount(); i++) {
            if ("광주공항 (11001)".equals(labels.getItemAtPosition(i).toString())) labels.performItemClick(null, i, i);
        }
        AppHost.clickPositive(favourites);
        host.step();
        assertEquals("광주공항", text(route, R.id.tv_start_search));
    }

    /** A rotation of the trip screen, then of the stop finder, keeps the stops chosen so far (J19). */
    @Test
    public void recreatedScreensKeepTheChosenStops() {
        openRoute();
        pick(R.id.tv_start_search, "광주시청", "2015");
        // host.recreate returns a new instance, which must replace route, since later helpers read
        // their fields from it.
        route = (Act_Search_Transfer_Route) host.recreate(route);
        route.findViewById(R.id.tv_end_search).performClick();
        // The finder is recreated as well; finding the end stop after that must still complete the
        // trip with the kept start.
        host.recreate(host.runUntil(Act_Personal_Item_Find.class, 5000));
        PersonalRouteTest.findStop(host, "화정역", "2009");
        Act_Transfer_Search_Result direct = host.runUntil(Act_Transfer_Search_Result.class, 5000);
        assertEquals(List.of("[518, 광주시청 → 화정역, 총 4 개]"), resultRows(direct));
    }

    /** Swap, same stop, a pair no line joins, a failed server request with retry. */
    @Test
    public void tripErrorPaths() {
        openRoute();
        pick(R.id.tv_start_search, "광주시청", "2015");
        route.findViewById(R.id.iv_search_swap).performClick(); // one side set: it moves to the other
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With only the start set, the swap empties it and moves the stop to the end field.
        assertEquals("", text(route, R.id.tv_start_search));
        assertEquals("광주시청", text(route, R.id.tv_end_search));
        // Picking that same stop as start is refused with a toast, and the trip screen stays on
        // top.
        pick(R.id.tv_start_search, "광주시청", "2015");
        assertEquals("출발 정류소와 도착 정류소가 같습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(route, host.top());

        clearBoth();
        // No line joins these two stops: the error area shows with no reload button.
        Act_Transfer_Search_Result none = search("풍암호수공원", "2017", "광주역", "2013");
        host.runUntil(() -> none.findViewById(R.id.include_layout_error_content).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("검색 결과가 없습니다.", text(none, R.id.tv_error_msg));
        assertEquals(View.GONE, none.findViewById(R.id.btn_reload).getVisibility());
        back(none);

        clearBoth();
        // The property makes the trip list request fail; the finally clears it, so a failed
        // assertion does not leave it set.
        System.setProperty("stub.fail_path", "/app/xml/xml_trans_list.html");
        try {
            Act_Transfer_Search_Result failed = search("광주공항", "2001", "유스퀘어", "2014");
            host.runUntil(() -> failed.findViewById(R.id.include_layout_error_content).getVisibility() == View.VISIBLE, 10_000);
            assertEquals("검색에 실패하였습니다.", text(failed, R.id.tv_error_msg));
            // Cleared before the reload, so the retried request succeeds, both transfer trips
            // appear and the error area hides.
            System.clearProperty("stub.fail_path");
            failed.findViewById(R.id.btn_reload).performClick();
            host.runUntil(() -> resultRows(failed).size() == 2, 10_000);
            assertEquals(View.GONE, failed.findViewById(R.id.include_layout_error_content).getVisibility());
        } finally {
            System.clearProperty("stub.fail_path");
        }
    }

    // ---- a person's steps

    private void openRoute() {
        // Performs the drawer's trip item on a fresh Home and keeps the opened trip screen in
        // route for every other helper.
        Act_Home home = host.openHome();
        ((NavigationView) home.findViewById(R.id.act_home_nav_view)).getMenu().performIdentifierAction(R.id.nav_rotate, 0);
        route = host.runUntil(Act_Search_Transfer_Route.class, 5000);
    }

    private Act_Transfer_Search_Result search(String from, String fromId, String to, String toId) {
        pick(R.id.tv_start_search, from, fromId);
        // The start must read back as the stop name before the end is picked; picking the end
        // completes the pair and opens the results.
        assertEquals(from, text(route, R.id.tv_start_search));
        pick(R.id.tv_end_search, to, toId);
        return host.runUntil(Act_Transfer_Search_Result.class, 5000);
    }

    /** Taps a field of the trip screen, finds the stop by name in the finder and taps its row. */
    private void pick(int field, String query, String stopId) {
        route.findViewById(field).performClick();
        Act_Personal_Item_Find find = PersonalRouteTest.findStop(host, query, stopId);
        // Waits until the finder is no longer on top, then steps once more so the trip screen
        // handles the returned stop.
        host.runUntil(() -> host.top() != find, 5000);
        host.step();
    }

    private void clearBoth() {
        // Both delete buttons empty their fields, so the next pick starts a new pair.
        route.findViewById(R.id.btn_start_txt_delete).performClick();
        route.findViewById(R.id.btn_end_txt_delete).performClick();
    }

    private void back(Activity screen) {
        // Goes up through the toolbar home item, waits until route is on top and steps once so it
        // can refresh.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        host.runUntil(() -> host.top() == route, 5000);
        host.step();
    }


    // ---- what a person sees

    /** Each row of the result list as its visible texts. */
    private List<String> resultRows(Act_Transfer_Search_Result result) {
        ListView list = result.findViewById(R.id.lv_search_result);
        // Waits up to 10_000 for rows; each row is built with no recycled view, so its texts come
        // from that row alone.
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10_000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's text list is stored through List.toString, which gives the bracketed,
            // comma-separated form the tests compare.
            rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return rows;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
