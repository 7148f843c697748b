/*
 * Follows personal routes through Home's ViewPager tabs: each is registered from the last tab,
 * shown as its own tab, edited, renamed, reordered and deleted. Stops are picked either from the
 * finder's search list or on its map. The map path covers voice search, the location permission
 * flow and two taps on a marker's balloon. openRegister sets the home field that tabTitles,
 * tabView and routeTab read, so every test must reach it first, directly or through makeRoute. The
 * package-visible static helpers findStop, toggle, alert, tap and markers take the host as an
 * argument.
 */
package com.telvimex.gj_bus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Line_Station_UpDown;
import com.telvimex.gj_bus.Activitys.Act_Personal_Item_Find;
import com.telvimex.gj_bus.Activitys.Act_Personal_Route_Edit;
import com.telvimex.gj_bus.Activitys.Act_Personal_Route_Register;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.adapter.TabPagerAdapter;
import com.telvimex.gj_bus.fragment.StationSearchMapFragment;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;
import com.telvimex.util.AppDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J27: personal routes made, shown, edited and deleted from Home's tabs. */
@RunWith(HostRunner.class)
public class PersonalRouteTest {

    /**
     * JUnit creates a new test instance per method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();
    /**
     * Null until openRegister runs.
     */
    private Act_Home home;

    @Test
    public void j24RouteMadeFromHomeShowsAsNewTab() {
        // makeRoute returns Home's tab titles from before the new route was added.
        List<String> tabs = makeRoute("출근길", "상무역", "2005", "518");
        assertEquals("경로가 추가 되었습니다.", ShadowToast.getTextOfLatestToast());
        // The new route's tab is expected just before the last tab, which keeps the register
        // button.
        tabs.add(tabs.size() - 1, "출근길");
        assertEquals(tabs, tabTitles());
    }

    @Test
    public void j25StopPickedOnTheMapAndItsLine() {
        Act_Personal_Route_Register reg = openRegister();
        reg.findViewById(R.id.btn_add_personal_path).performClick();
        // the finder as a rotation leaves it: its map and search bar still take the voice result and the pick
        Act_Personal_Item_Find find = (Act_Personal_Item_Find) host.recreate(host.runUntil(Act_Personal_Item_Find.class, 5000));
        toggle(find);
        host.step();
        assertEquals(View.VISIBLE, find.findViewById(R.id.layout_map).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.layout_list).getVisibility());

        Fragment mapHost = find.getSupportFragmentManager().findFragmentById(R.id.layout_map);
        GoogleMap map = ((SupportMapFragment) mapHost.getChildFragmentManager().findFragmentById(R.id.layout_map)).getMap();
        View wrapper = find.findViewById(R.id.layout_map_wrapper);
        // Waits until the map wrapper has a height and the camera has reached zoom 15, so screen
        // projections are meaningful.
        host.runUntil(() -> wrapper.getHeight() > 0 && map.getCameraPosition().zoom == 15f, 5000);
        assertEquals(5, markers(map).size()); // the stops within 1200 m of the city centre: 광주시청 ×2, 상무역 ×2, 5·18기념공원

        // a place said to the search bar's mic (request 2345, handed on by the activity): its pin and stops
        ViewGroup bar = ((StationSearchMapFragment) mapHost).getSearchBarView();
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        host.step();
        // host.outside records intents sent outside the app; the last one must be the speech
        // request.
        Intent asked = host.outside.get(host.outside.size() - 1);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The recognised phrase is handed back as RESULT_OK with the EXTRA_RESULTS list the
        // recognizer uses.
        shadowOf(find).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("유스퀘어"))));
        // The bar's second child is the suggestion list; exactly one suggestion is expected.
        ListView suggestions = (ListView) bar.getChildAt(1);
        host.runUntil(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 1, 10_000);
        suggestions.performItemClick(null, 0, 0);
        // The picked place's pin is the first marker, and the stops near it follow it.
        host.runUntil(() -> markers(map).size() > 1 && "유스퀘어 광주종합버스터미널".equals(markers(map).get(0).getTitle()), 10_000);

        // locate me before the permission is given: agree to the use of the location, grant the permission
        // when asked, and the device reports where it is
        shadowOf(find.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        find.findViewById(R.id.card_view_my_loc).performClick();
        // The first dialog is the agreement to use the location.
        AppHost.clickPositive(alert(host));
        host.step();
        // The shadow records the permission request without answering it.
        ShadowActivity.PermissionsRequest request = shadowOf(find).getLastRequestedPermission();
        shadowOf(find.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The request is answered by calling the activity's callback directly with the recorded
        // code and permissions.
        find.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("권한 사용이 허용되었습니다.", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.1590);
        here.setLongitude(126.8520);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) find.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The current-location marker comes first, followed by stop markers around it.
        host.runUntil(() -> !markers(map).isEmpty() && "현재위치".equals(markers(map).get(0).getTitle()) && markers(map).size() > 1, 5000);
        // The camera is centred on the reported position, within 1e-6 degrees.
        assertEquals(here.getLatitude(), map.getCameraPosition().target.latitude, 1e-6);

        // The projection turns the stop's coordinates into a point in the wrapper's pixels.
        Point stop = map.getProjection().toScreenLocation(new LatLng(35.1601543, 126.8514036)); // 광주시청 2016
        // The first tap lands 10 px above the point, on the marker, and opens its balloon.
        tap(host, wrapper, stop.x, stop.y - 10);
        // the balloon opens over the marker; a tap on it (its select button sits at its foot) picks the stop
        tap(host, wrapper, stop.x, stop.y - Math.round(58 * find.getResources().getDisplayMetrics().density) - 5);
        // Lets 200 ms of looper time pass so the line-choice dialog can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chooseLine(alert(host), "마을77");
        AlertDialog confirm = alert(host);
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).toString().contains("정류장 : 광주시청"));
        AppHost.clickPositive(confirm);
        host.runUntil(Act_Personal_Route_Register.class, 5000);
        host.step();
        // The register screen now lists the stop picked on the map.
        assertEquals(1, listOf(reg).getAdapter().getCount());
    }

    @Test
    public void j26RouteTabShowsFirstAndNextBus() {
        makeRoute("출근길", "상무역", "2005", "518");
        // a route without items shows the empty layout, whose button opens the route's editor
        routeTab(1).findViewById(R.id.btn_register_item).performClick();
        Act_Personal_Route_Edit empty = host.runUntil(Act_Personal_Route_Edit.class, 5000);
        assertEquals("출근하기", ((TextView) empty.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(empty).clickMenuItem(android.R.id.home);
        host.runUntil(Act_Home.class, 5000);

        // The route just made sits second to last, before the register tab.
        View tab = routeTab(tabTitles().size() - 2);
        // the next bus is looked up at the first bus's stop: a bus or the server's "none" there
        host.runUntil(() -> text(tab, R.id.tv_second_min).length() > 0 || text(tab, R.id.tv_second_notice).equals("도착 정보가 없습니다."), 15_000);
        assertEquals("518", text(tab, R.id.tv_text1));
        assertEquals("광주시청", text(tab, R.id.tv_first_station));
        assertTrue(text(tab, R.id.tv_first_min).matches("약 \\d+ 분"));
        assertTrue(text(tab, R.id.tv_first_station_num).matches("\\( \\d+ 정류장 전 \\)"));
        tab.findViewById(R.id.btn_reload).performClick();
        // The refresh time is cleared on the click, before the new load fills it again.
        assertEquals("", text(tab, R.id.tv_refresh_time));
        host.runUntil(() -> text(tab, R.id.tv_refresh_time).length() > 0, 15_000);
        // A tap on the title opens the line's stop screen.
        tab.findViewById(R.id.layout_title).performClick();
        host.runUntil(Act_Line_Station_UpDown.class, 5000);
    }

    @Test
    public void j27RouteRenamedExtendedAndDeleted() {
        List<String> before = makeRoute("출근길", "상무역", "2005", "518");
        routeTab(tabTitles().size() - 2).findViewById(R.id.btn_edit).performClick();
        Act_Personal_Route_Edit first = host.runUntil(Act_Personal_Route_Edit.class, 5000);
        // Waits until the route's single item has loaded into the editor list.
        host.runUntil(() -> listOf(first).getAdapter() != null && listOf(first).getAdapter().getCount() == 1, 5000);
        first.findViewById(R.id.btn_txt_change).performClick();
        AlertDialog prompt = alert(host);
        ArrayList<View> field = new ArrayList<>();
        // The rename dialog's field is found by the old name it already shows.
        prompt.getWindow().getDecorView().findViewsWithText(field, "출근길", View.FIND_VIEWS_WITH_TEXT);
        EditText input = (EditText) field.get(0);
        input.setText("퇴근길");
        AppHost.clickPositive(prompt);
        host.runUntil(() -> "퇴근길".contentEquals(((TextView) first.findViewById(R.id.tv_title)).getText()), 5000);
        Act_Personal_Route_Edit edit = (Act_Personal_Route_Edit) host.recreate(first); // a rotation keeps the new name
        assertEquals("퇴근길", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        pickByList(edit, "화정역", "2009", "풍암61");
        host.runUntil(() -> listOf(edit).getAdapter().getCount() == 2, 5000);
        // drop(1, 0) moves the row at index 1 to index 0.
        edit.drop(1, 0); // the new row dragged to the top
        edit.findViewById(R.id.btn_confirm).performClick();
        // Waits until Home is back on top and the second-to-last tab shows the new name.
        host.runUntil(() -> host.top() == home && tabTitles().get(tabTitles().size() - 2).equals("퇴근길"), 5000);
        View tab = routeTab(tabTitles().size() - 2);
        assertEquals("풍암61", text(tab, R.id.tv_text1)); // the route's first item is now 화정역/풍암61

        tab.findViewById(R.id.btn_edit).performClick();
        Act_Personal_Route_Edit again = host.runUntil(Act_Personal_Route_Edit.class, 5000);
        host.runUntil(() -> listOf(again).getAdapter() != null && listOf(again).getAdapter().getCount() == 2, 5000);
        // remove(0) drops the top row, leaving one item.
        again.remove(0); // swiped away
        assertEquals(1, listOf(again).getAdapter().getCount());
        shadowOf(again).clickMenuItem(R.id.action_delete);
        AppHost.clickPositive(alert(host));
        // Deleting the route brings the tab count back to what it was before the route was made.
        host.runUntil(() -> host.top() == home && tabTitles().size() == before.size(), 5000);
        assertEquals(before, tabTitles());
    }

    /** Rules of the register screen: empty name refused, name cut to 5, at most 3 items, the list's order saved. */
    @Test
    public void registerRulesNameLengthItemLimitAndOrder() {
        Act_Personal_Route_Register reg = openRegister();
        pickByList(reg, "상무역", "2005", "518");
        reg.findViewById(R.id.btn_confirm).performClick();
        // With no name, confirm only shows a toast and the register screen stays on top.
        assertEquals("경로 이름을 입력해 주십시요.", ShadowToast.getTextOfLatestToast());
        assertEquals(reg, host.top());

        EditText title = reg.findViewById(R.id.et_title);
        title.setText("아침출근길버스");
        // Seven characters were typed and only the first five are kept.
        assertEquals("아침출근길", title.getText().toString());

        // a rotation while the finder is open: the screen comes back with its title and items and takes the pick
        reg.findViewById(R.id.btn_add_personal_path).performClick();
        host.runUntil(Act_Personal_Item_Find.class, 5000);
        // The register screen is rebuilt while the finder is above it; the pick must then reach
        // the new instance.
        Act_Personal_Route_Register turned = (Act_Personal_Route_Register) host.recreate(reg);
        findStop(host, "화정역", "2009");
        chooseLine(alert(host), "풍암61");
        AppHost.clickPositive(alert(host));
        // The recreated instance, not the old one, must be back on top.
        host.runUntil(() -> host.top() == turned, 5000);
        host.step();
        assertEquals("아침출근길", ((EditText) turned.findViewById(R.id.et_title)).getText().toString());
        assertEquals(2, listOf(turned).getAdapter().getCount());
        // With two items the add button is still shown.
        assertEquals(View.VISIBLE, turned.findViewById(R.id.btn_add_personal_path).getVisibility());
        pickByList(turned, "광주시청", "2015", "마을77");
        // The third item hides the add button, which caps a route at 3 items.
        assertEquals(View.GONE, turned.findViewById(R.id.btn_add_personal_path).getVisibility());

        // Before the drop the order is 2005, 2009, 2015. Moving the first row under the last one
        // gives 2009, 2015, 2005, the order asserted below.
        turned.drop(0, 2); // the drag of the first row under the last one
        turned.findViewById(R.id.btn_confirm).performClick();
        host.runUntil(Act_Home.class, 10_000);
        AppDataManager store = AppDataManager.getInstance(home);
        ArrayList<Personal_Route_Title_Bean> titles = store.getPersonalRouteTitles();
        // The route just saved is the last title in the store.
        Personal_Route_Title_Bean saved = titles.get(titles.size() - 1);
        assertEquals("아침출근길", saved.getRouteName());
        List<String> order = new ArrayList<>();
        for (Personal_Route_Item_Bean item : store.getPersonalRouteItems(saved.getRouteId())) {
            order.add(item.getStationId() + "/" + item.getLineId());
        }
        // Each entry is a stop id and a line id, in the saved list order.
        assertEquals(List.of("2009/3061", "2015/4077", "2005/5180"), order);
    }

    // ---- a person's steps

    private Act_Personal_Route_Register openRegister() {
        home = host.openHome();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The last page holds the register button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.step();
        tabView(pager.getAdapter().getCount() - 1).findViewById(R.id.btn_register_item).performClick();
        return host.runUntil(Act_Personal_Route_Register.class, 5000);
    }

    /** Registers a route of one item from Home; returns Home's tabs from before. */
    private List<String> makeRoute(String name, String query, String stopId, String line) {
        Act_Personal_Route_Register reg = openRegister();
        // Captured before confirming, so it excludes the new route.
        List<String> before = tabTitles();
        ((EditText) reg.findViewById(R.id.et_title)).setText(name);
        pickByList(reg, query, stopId, line);
        assertEquals(1, listOf(reg).getAdapter().getCount());
        reg.findViewById(R.id.btn_confirm).performClick();
        host.runUntil(Act_Home.class, 10_000);
        return before;
    }

    /** From a screen with the add button: search the stop by name, tap its row, pick the line, confirm. */
    private void pickByList(Activity from, String query, String stopId, String line) {
        from.findViewById(R.id.btn_add_personal_path).performClick();
        Act_Personal_Item_Find find = findStop(host, query, stopId);
        chooseLine(alert(host), line);
        AppHost.clickPositive(alert(host));
        // Waits until the finder is no longer on top, meaning the pick has reached the screen
        // below.
        host.runUntil(() -> host.top() != find, 5000);
        host.step();
    }

    /** In the stop finder: types the name and taps the row of the stop. */
    static Act_Personal_Item_Find findStop(AppHost host, String query, String stopId) {
        Act_Personal_Item_Find find = host.runUntil(Act_Personal_Item_Find.class, 5000);
        ((EditText) find.findViewById(R.id.et_search)).setText(query);
        ListView rows = find.findViewById(R.id.lv_search_result);
        host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 5000);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every row with a matching id is clicked, with no break. When none matches, nothing
            // is clicked and the caller's wait for the alert times out.
            if (stopId.equals(((StationInfo_Bean) rows.getAdapter().getItem(i)).getBusStopId())) rows.performItemClick(null, i, i);
        }
        return find;
    }

    /** The list / map item of the screen's tool bar. */
    static void toggle(AppCompatActivity screen) {
        // Calls the activity's menu handler with the toolbar's edit_toggle item.
        screen.onOptionsItemSelected(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit_toggle));
    }

    private void chooseLine(AlertDialog dialog, String line) {
        ListAdapter labels = dialog.getListView().getAdapter();
        for (int i = 0; i < labels.getCount(); i++) {
            // Every label equal to the line is clicked; the positive button then confirms the
            // choice.
            if (line.equals(labels.getItem(i).toString())) dialog.getListView().performItemClick(null, i, i);
        }
        AppHost.clickPositive(dialog);
        host.step();
    }

    static AlertDialog alert(AppHost host) {
        // Waits up to 5 s for the latest dialog to be an AlertDialog, then returns that dialog.
        host.runUntil(() -> AppHost.latestDialog() instanceof AlertDialog, 5000);
        return (AlertDialog) AppHost.latestDialog();
    }

    static void tap(AppHost host, View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart and with no move between them, make a plain
        // tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.step();
    }

    // ---- what a person sees

    private List<String> tabTitles() {
        TabLayout tabs = home.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        // Each tab's text becomes one title, in tab order.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    private View tabView(int index) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private View routeTab(int index) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(index);
        host.step();
        return tabView(index);
    }

    private static ListView listOf(Activity a) {
        return a.findViewById(R.id.ds_listview);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The map stand-in keeps its markers to itself: the pins it holds. */
    static List<Marker> markers(GoogleMap map) {
        // Copies the map's list, so markers added later do not change this snapshot.
        return new ArrayList<>(LineScreensTest.<List<Marker>>field(map, "markers"));
    }
}
