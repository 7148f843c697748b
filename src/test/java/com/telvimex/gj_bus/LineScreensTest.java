/*
 * Exercises the screens of one line, reached from the Home drawer's line search. It checks the
 * direction tabs, the stop list of each direction and the bus plates, then a pull-to-refresh
 * reload. It also checks the map's stop markers, bus markers and route polyline, plus the line
 * details screen and its timetable for a chosen date. One test sets a system property before
 * loading and expects the stops to remain while the timetable shows its error state. A plain unit
 * test checks how NavigationHelper splits stops into direction sections and joins bus positions
 * onto them. Map and marker internals are read through the reflective helper field.
 */
package com.telvimex.gj_bus;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telvimex.View.PullToRefresh.PullToRefreshViewPager;
import com.telvimex.gj_bus.Activitys.*;
import com.telvimex.gj_bus.Bean.*;
import com.telvimex.gj_bus.fragment.LineSearchFragment;
import com.telvimex.gj_bus.fragment.LineStationListFragment;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;
import com.telvimex.util.NavigationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;

/** J13-J15 (issue 7): a line's stops by direction, the line on the map, its details and timetable. */
@RunWith(HostRunner.class)
public class LineScreensTest {
    /**
     * JUnit creates a new test instance per method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so a failure path set by one test never
        // carries over to the next.
        System.clearProperty("stub.fail_path");
    }

    /** Home drawer → line search → the name typed → the first row; returns the line screen once its stops show. */
    private Act_Line_Station_UpDown openLine(String name) {
        Act_Home home = host.openHome();
        ((NavigationView) home.findViewById(R.id.act_home_nav_view)).getMenu().performIdentifierAction(R.id.nav_search_line, 0);
        Act_Search_Station_Line search = host.runUntil(Act_Search_Station_Line.class, 10_000);
        // Picks the first fragment that is a LineSearchFragment; get() throws
        // NoSuchElementException when there is none.
        View page = search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LineSearchFragment).findFirst().get().getView();
        ((EditText) page.findViewById(R.id.et_search)).setText(name);
        ListView rows = page.findViewById(R.id.lv_search_result);
        host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10_000);
        // Clicks position 0 with no row view and id 0, so the list's listener must act on the
        // position alone.
        rows.performItemClick(null, 0, 0);
        Act_Line_Station_UpDown line = host.runUntil(Act_Line_Station_UpDown.class, 10_000);
        // The direction tabs appear only after the stops have loaded, hence the longer 20 s wait.
        host.runUntil(() -> ((TabLayout) line.findViewById(R.id.tabs)).getTabCount() > 0, 20_000);
        return line;
    }

    /** The stop list of each direction page. */
    private static List<ListView> pages(Act_Line_Station_UpDown line) {
        List<ListView> out = new ArrayList<>();
        for (Fragment f : line.getSupportFragmentManager().getFragments())
            if (f instanceof LineStationListFragment) out.add(f.getView().findViewById(R.id.list_view));
        return out;
    }

    private static List<String> names(ListView page) {
        List<String> out = new ArrayList<>();
        // Reads every adapter item, not only the visible rows, and casts each to
        // LineStationLocItem_Bean.
        for (int i = 0; i < page.getAdapter().getCount(); i++) out.add(((LineStationLocItem_Bean) page.getAdapter().getItem(i)).getStationName());
        return out;
    }

    private static boolean busesShown(Act_Line_Station_UpDown line) {
        // All texts on the screen are joined and searched for the plate prefix that the bus data
        // carries.
        return String.join(",", AppHost.texts(line.getWindow().getDecorView())).contains("광주70 자");
    }

    @Test
    public void j13LineSearchShowsStopsByDirectionAndOpensAStop() {
        Act_Line_Station_UpDown line = openLine("518");
        assertEquals("518", ((TextView) line.findViewById(R.id.tv_line)).getText().toString());
        assertEquals("광주시청 ~ 유스퀘어", ((TextView) line.findViewById(R.id.tv_first_last_station)).getText().toString());
        TabLayout tabs = line.findViewById(R.id.tabs);
        assertEquals("광주시청 → 유스퀘어", tabs.getTabAt(0).getText().toString());
        assertEquals("화정역 → 광주시청", tabs.getTabAt(1).getText().toString());
        List<ListView> pages = pages(line);
        // Five up stops and four down stops make the 9 stop markers counted on the map later.
        assertEquals(Arrays.asList("광주시청", "상무역", "5·18기념공원", "화정역", "유스퀘어"), names(pages.get(0)));
        assertEquals(Arrays.asList("화정역", "5·18기념공원", "상무역", "광주시청"), names(pages.get(1)));
        assertTrue(busesShown(line)); // 08:30: buses are under way, shown by their plates
        // a scrolled list binds the last stop's row view to the first stop and the reverse: each keeps its other line
        ListView up = pages.get(0);
        // The second getView argument is the recycled convertView. The row built for index 4 is
        // reused for index 0, and the next assertion swaps the two.
        assertEquals(View.VISIBLE, up.getAdapter().getView(0, up.getAdapter().getView(4, null, up), up).findViewById(R.id.tv_b_type2).getVisibility());
        assertEquals(View.VISIBLE, up.getAdapter().getView(4, up.getAdapter().getView(0, null, up), up).findViewById(R.id.tv_b_type1).getVisibility());

        // a pull down on the list loads the stops and buses again
        PullToRefreshViewPager pull = line.findViewById(R.id.pull_refresh_viewpager);
        long t = SystemClock.uptimeMillis();
        // Events are 40 ms apart: y 0 is DOWN, 40 to 400 are MOVE, and 440 is UP, since only it
        // exceeds 400. With the +10 offset, the finger travels from y 10 to y 450 at x 100.
        for (int y = 0; y <= 440; y += 40)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : y > 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y + 10, 0));
        // The refresh must have started by the time the finger lifts.
        assertTrue(pull.isRefreshing());
        host.runUntil(() -> !pull.isRefreshing(), 10_000);
        // the map shows each stop and the route once after the reload
        GoogleMap map = ((SupportMapFragment) line.getSupportFragmentManager().findFragmentById(R.id.map_line_station_map)).getMap();
        // The map's own list is held by reference, so markers and polylines added later show up in
        // it.
        List<?> polylines = field(map, "polylines");
        host.runUntil(() -> !polylines.isEmpty(), 10_000);
        // Steps the host for a full wall-clock second, so any duplicate drawing after the reload
        // would have happened before the counts.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) host.step();
        List<Marker> markers = field(map, "markers");
        // Bus markers are excluded; the remaining 9 are the 5 up and 4 down stops, each drawn
        // once.
        assertEquals(9, markers.stream().filter(m -> icon(m) != R.drawable.bus_marker).count());
        assertEquals(1, polylines.size());

        CheckBox favourite = line.findViewById(R.id.ch_favorite);
        favourite.performClick();
        // Only the latest toast is compared, so an older toast with the same text cannot pass
        // alone.
        host.runUntil(() -> "등록 되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertTrue(favourite.isChecked());

        // Row 1 of the up page is the second stop, which the arrival screen must then show.
        pages(line).get(0).performItemClick(null, 1, 0);
        Act_Arrival_Station arrival = host.runUntil(Act_Arrival_Station.class, 10_000);
        host.runUntil(() -> AppHost.texts(arrival.getWindow().getDecorView()).contains("상무역"), 10_000);
    }

    @Test
    public void j14LineOnTheMapWithRouteAndBuses() {
        Act_Line_Station_UpDown line = openLine("518");
        GoogleMap map = ((SupportMapFragment) line.getSupportFragmentManager().findFragmentById(R.id.map_line_station_map)).getMap();
        List<Marker> markers = field(map, "markers");
        List<?> polylines = field(map, "polylines");
        // More than 9 markers means at least one bus marker is present beyond the 9 stops.
        host.runUntil(() -> markers.size() > 9 && !polylines.isEmpty(), 10_000);

        // The toolbar's edit_toggle item switches from the list to the map.
        line.onOptionsItemSelected(((Toolbar) line.findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit_toggle));
        assertTrue(line.findViewById(R.id.layout_map).isShown());
        assertFalse(line.findViewById(R.id.layout_list).isShown());
        // 9 stops, up blue and down green, then the buses; the route through the 9 stops
        for (int i = 0; i < markers.size(); i++)
            assertEquals(i < 5 ? R.drawable.map_busstop_blue : i < 9 ? R.drawable.map_busstop_green : R.drawable.bus_marker, icon(markers.get(i)));
        // The polyline keeps its points inside its options object, so two reflective reads are
        // needed.
        List<LatLng> route = field(field(polylines.get(0), "options"), "points");
        assertEquals(9, route.size());
        // The route starts at the first stop marker, within 1e-6 degrees.
        assertEquals(markers.get(0).getPosition().latitude, route.get(0).latitude, 1e-6);
        Marker bus = markers.get(9);
        tapMarker(map, bus);
        assertTrue(bus.isInfoWindowShown()); // the map's own window with the bus's stop (title) and next stop

        // a stop tapped twice: its balloon, then the lines-at-stop card; the balloon opens the stop's arrivals
        Marker stop = markers.get(3); // 화정역 (up)
        tapMarker(map, stop);
        // The map's info window view holds the stop name, its number in brackets and the
        // direction.
        assertEquals(Arrays.asList("화정역", "(11041)", "→ 유스퀘어 방향"), AppHost.texts(field(map, "infoWindow")));
        // A second tap on the same stop opens the card of lines at that stop.
        tapMarker(map, stop);
        host.runUntil(() -> line.findViewById(R.id.card_view_line_info).isShown(), 10_000);
        assertEquals(2, ((GridView) line.findViewById(R.id.grid_view)).getAdapter().getCount()); // 518, 풍암61
        ((GoogleMap.OnInfoWindowClickListener) field(map, "infoWindowClickListener")).onInfoWindowClick(stop);
        Act_Arrival_Station arrival = host.runUntil(Act_Arrival_Station.class, 10_000);
        host.runUntil(() -> AppHost.texts(arrival.getWindow().getDecorView()).contains("화정역"), 10_000);
    }

    @Test
    public void j15LineDetailsAndTimetableForADate() {
        // iv_line_info opens Act_Line_Information.
        openLine("518").findViewById(R.id.iv_line_info).performClick();
        Act_Line_Information info = host.runUntil(Act_Line_Information.class, 10_000);
        ListView rows = info.findViewById(R.id.lv_search_result);
        host.runUntil(() -> rows.getAdapter() != null, 10_000);
        List<String> texts = AppHost.texts(info.getWindow().getDecorView());
        // texts.toString() is the failure message, so a miss prints everything that was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("간선", "광주시청", "유스퀘어", "05:20", "22:40", "10 분")));
        // today's runs: 05:20-22:40 every 10 min on weekdays, every 15 min at weekends
        boolean weekend = java.time.LocalDate.now().getDayOfWeek().getValue() >= 6;
        // From 05:20 to 22:40 is 1040 minutes. Every 10 min gives 104 gaps plus the first run, 105
        // rows. Every 15 min gives 69 whole gaps plus the first run, 70 rows, the last at 22:35.
        assertEquals(weekend ? 70 : 105, rows.getAdapter().getCount());

        TextView date = info.findViewById(R.id.tv_schedule_date);
        date.performClick();
        host.step();
        Dialog picker = AppHost.latestDialog();
        // DatePicker months are zero-based, so 11 appears as month 12 in the date text.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 11, 19); // a Saturday
        AppHost.clickPositive(picker);
        // 70 rows means the weekend timetable was loaded for the picked day.
        host.runUntil(() -> rows.getAdapter().getCount() == 70, 10_000);
        assertEquals("2026-12-19", date.getText().toString());
    }

    @Test
    public void serverFailuresLeaveTheStopsAndEmptyTheTimetable() {
        // Set before the line opens, so the very first load already sees it.
        System.setProperty("stub.fail_path", "/xml/busLocationInfo");
        Act_Line_Station_UpDown line = openLine("518");
        // no bus positions: the stops of the DB alone
        assertEquals(9, names(pages(line).get(0)).size() + names(pages(line).get(1)).size());
        assertFalse(busesShown(line));

        // Switched before the details screen opens, so its timetable load sees the new path.
        System.setProperty("stub.fail_path", "/app/json/bus_time_table.html");
        line.findViewById(R.id.iv_line_info).performClick();
        Act_Line_Information info = host.runUntil(Act_Line_Information.class, 10_000);
        host.runUntil(() -> info.findViewById(R.id.include_layout_error_content).isShown(), 10_000);
        assertEquals("검색 결과가 없습니다.", ((TextView) info.findViewById(R.id.tv_error_msg)).getText().toString());
        // In this error state the reload button stays hidden.
        assertFalse(info.findViewById(R.id.btn_reload).isShown());
    }

    /**
     * Builds one bean per character: the id is the index, the name is "S" plus the index, and the
     * point type is the character. For example, "131" gives ids 0, 1 and 2 with types 1, 3 and 1.
     */
    private static ArrayList<LineStationLocItem_Bean> stops(String types) {
        ArrayList<LineStationLocItem_Bean> out = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            LineStationLocItem_Bean s = new LineStationLocItem_Bean();
            s.setStationId(String.valueOf(i));
            s.setStationName("S" + i);
            s.setPointType(types.substring(i, i + 1));
            out.add(s);
        }
        return out;
    }

    @Test
    public void directionSplitTurnAroundStopAndStopRanges() {
        NavigationHelper helper = new NavigationHelper();
        // the first type-3 stop turns the line around and ends the up section
        LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>> split = helper.groupByRouteSection(stops("11311"));
        List<HttpParam> keys = new ArrayList<>(split.keySet());
        assertEquals(Arrays.asList("S0 → S2 상행 3", "S3 → S4 하행 2"), Arrays.asList(keys.get(0).getName() + " " + keys.get(0).getCode() + " "
                + split.get(keys.get(0)).size(), keys.get(1).getName() + " " + keys.get(1).getCode() + " " + split.get(keys.get(1)).size()));
        // no type-3 stop, one first, or a type-4 stop right after it: one circular section
        for (String types : new String[]{"111", "311", "134"}) {
            // In each case all 3 stops land in the single circular section.
            LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>> one = helper.groupByRouteSection(stops(types));
            assertEquals("순환 노선", one.keySet().iterator().next().getName());
            assertEquals(3, one.values().iterator().next().size());
        }

        // bus positions join the stops by stop id
        Station_Item_Bean bus = new Station_Item_Bean();
        // stops("111") has ids "0", "1" and "2", so only the middle stop gets this bus.
        bus.setCurrStopId("1");
        bus.setCarNo("광주70 자1");
        bus.setLowFlag("1");
        Station_List_Bean buses = new Station_List_Bean();
        buses.setBuses(new ArrayList<>(Arrays.asList(bus)));
        LineInfo_Bean2 merged = helper.buildStationListResult(stops("111"), buses);
        assertEquals("SUCCESS", merged.getResultCode());
        assertEquals(Arrays.asList(null, "광주70 자1", null), Arrays.asList(merged.getStations().get(0).getBusInfo(),
                merged.getStations().get(1).getBusInfo(), merged.getStations().get(2).getBusInfo()));
        assertEquals("1", merged.getStations().get(1).getLowFlag());
        // With no stops to join, the result is null instead of a bean.
        assertNull(helper.buildStationListResult(new ArrayList<>(), buses));
    }

    // ---------------------------------------------------------------- helpers

    /** What the map does on a tap on a marker: its click listener first, then, unless that took the tap, the marker's window. */
    static void tapMarker(GoogleMap map, Marker m) {
        // The listener is read from the map's private field, because GoogleMap has no getter for
        // it.
        GoogleMap.OnMarkerClickListener l = field(map, "markerClickListener");
        // A listener that returns true consumes the tap, and the info window is then left closed.
        if (l == null || !l.onMarkerClick(m)) m.showInfoWindow();
    }

    /**
     * Returns the drawable resource id held in the marker's icon, read with two reflective
     * lookups.
     */
    static int icon(Marker m) {
        return field(field(m, "icon"), "resourceId");
    }

    static <T> T find(View v, Class<T> type) {
        // Depth-first and pre-order: v itself is checked first, then each child subtree in order,
        // and the first match wins. Returns null when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Reads what the map stand-in keeps (markers, polylines, icons, listeners), which the real API does not hand out. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses. A
            // missing field surfaces as IllegalStateException wrapping NoSuchFieldException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked; a wrong T fails later with ClassCastException where the
            // caller uses the value.
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
