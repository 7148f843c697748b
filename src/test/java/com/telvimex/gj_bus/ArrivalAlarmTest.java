/*
 * Checks a stop's arrivals, one line at a stop, favourites and the repeating arrival alarm by
 * driving the app's screens through AppHost and comparing what they show with the arrival server's
 * live answer. Static helpers open a stop by its ARS number, open a line's row, and read numbers
 * and texts from views; other test classes use them too. Bus minutes are compared within one
 * minute, since the app and the test ask the server at slightly different times. The system
 * property stub.fail_path makes requests to the path it names fail. The @After method clears it
 * after each test, so a failed assertion cannot leave it set for the next test.
 */
package com.telvimex.gj_bus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telvimex.gj_bus.Activitys.Act_Alarm_Station_Line;
import com.telvimex.gj_bus.Activitys.Act_Arrival_Station;
import com.telvimex.gj_bus.Activitys.Act_Arrival_Station_Line;
import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Line_Station_UpDown;
import com.telvimex.gj_bus.Activitys.Act_Search_Station_Line;
import com.telvimex.gj_bus.AlarmService.StationLine_Alarm_Service;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.fragment.LineSearchFragment;
import com.telvimex.gj_bus.fragment.SearchStationFragment;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.telvimex.gj_bus.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J12: arrivals at a stop, one line at a stop, favourites, the arrival alarm and its popup. */
@RunWith(HostRunner.class)
public class ArrivalAlarmTest {

    @After
    public void clearKnobs() {
        // clearProperty does nothing harmful when the property was never set, so this runs safely
        // after every test.
        System.clearProperty("stub.fail_path");
    }

    /** Home's drawer → stop search by ARS number → the stop's arrivals, loaded or failed. */
    static Act_Arrival_Station openStop(AppHost host, Act_Home home, String ars) {
        // Opens the search screen on the stop page through the drawer item nav_search_station.
        Act_Search_Station_Line search = StopLineSearchTest.openSearch(host, home, R.id.nav_search_station);
        // Types the ARS number and taps the first match.
        tap(StopLineSearchTest.type(host, StopLineSearchTest.page(search, SearchStationFragment.class), ars), 0);
        Act_Arrival_Station stop = host.runUntil(Act_Arrival_Station.class, 5000);
        // Either outcome ends the wait, whether an error panel or at least one arrival row, so the
        // helper serves both the success and the failure tests; 20 s leaves room for the network.
        host.runUntil(() -> stop.findViewById(R.id.include_layout_error_content).getVisibility() == View.VISIBLE
                || ((ListView) stop.findViewById(R.id.lv_search_result)).getCount() > 0, 20000);
        return stop;
    }

    /** The position of a line's row among a stop's arrivals (soonest first). */
    static int rowOf(ListView arrivals, String lineName) {
        int i = 0;
        while (!AppHost.texts(arrivals.getAdapter().getView(i, null, arrivals)).contains(lineName)) i++;
        return i;
    }

    static Act_Arrival_Station_Line openLine(AppHost host, Act_Arrival_Station stop, String lineName) {
        ListView arrivals = stop.findViewById(R.id.lv_search_result);
        tap(arrivals, rowOf(arrivals, lineName));
        Act_Arrival_Station_Line line = host.runUntil(Act_Arrival_Station_Line.class, 5000);
        // The line screen has loaded once its reload button shows, or has failed once its error
        // panel shows.
        host.runUntil(() -> line.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE
                || line.findViewById(R.id.include_layout_error_content).getVisibility() == View.VISIBLE, 20000);
        return line;
    }

    static int number(View v, int id) {
        // Every non-digit is removed before parsing, so a minutes text with a unit suffix such as
        // "7분" reads as 7.
        return Integer.parseInt(((TextView) v.findViewById(id)).getText().toString().replaceAll("\\D", ""));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The replacement server's answer for a line at a stop: {REMAIN_MIN, CURR_STOP_ID, BUSSTOP_NAME}, or null. */
    static String[] serverArrival(String stopId, String lineId) throws Exception {
        // The \A delimiter makes Scanner return the whole stream as one token, which is the full
        // answer.
        String xml = new Scanner(new URL("http://api.gwangju.go.kr/xml/arriveInfo?BUSSTOP_ID=" + stopId).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        // Non-greedy parts take the first CURR_STOP_ID, BUSSTOP_NAME and REMAIN_MIN after the
        // line's LINE_ID. Without DOTALL, "." does not cross line breaks, so the fields must
        // follow the LINE_ID on the same line.
        Matcher m = Pattern.compile("<LINE_ID>" + lineId + "</LINE_ID>.*?<CURR_STOP_ID>(.*?)<.*?<BUSSTOP_NAME>(.*?)<.*?<REMAIN_MIN>(.*?)<").matcher(xml);
        // Groups are reordered from tag order (stop id, name, minutes) into {minutes, stop id,
        // name}.
        return m.find() ? new String[]{m.group(3), m.group(1), m.group(2)} : null;
    }

    static void assertNear(int expected, int actual) {
        // For example, 5 expected against 6 shown passes, but against 7 it fails.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= 1);
    }

    /**
     * The first and next 518 bus at 광주시청 (2016) on screen against the server's answer now. The app asked a
     * moment earlier; if a minute ticked over since (buses move on that grid), only the minutes are compared.
     */
    static void assertBuses(int firstMin, String firstStop, Integer nextMin, String nextStop) throws Exception {
        String[] first = serverArrival("2016", "5180");
        assertNear(Integer.parseInt(first[0]), firstMin);
        // If the minutes differ by one, the bus may have moved since the app asked, so its stop
        // name is not compared.
        if (Integer.parseInt(first[0]) != firstMin) return;
        assertEquals(first[2], firstStop);
        // the next bus: asked at the first bus's stop, its minutes added to the first bus's
        String[] next = serverArrival(first[1], "5180");
        // The screen shows a next bus exactly when the server has one.
        assertEquals(next == null, nextMin == null);
        if (next != null) {
            // For example, if the first bus is 4 minutes away and the next is 6 minutes behind it,
            // the screen must show 10.
            assertEquals(firstMin + Integer.parseInt(next[0]), (int) nextMin);
            assertEquals(next[2], nextStop);
        }
    }

    @Test
    public void j8_stopShowsArrivalsMiniMapAndItsLines() throws Exception {
        AppHost host = new AppHost();
        Act_Arrival_Station stop = openStop(host, host.openHome(), "11082");

        assertEquals("광주시청", text(stop.getWindow().getDecorView(), R.id.tv_stop_name));
        ListView arrivals = stop.findViewById(R.id.lv_search_result);
        // Rows are ordered by arrival, so the 518 row is found by its text rather than by a fixed
        // position.
        View first = arrivals.getAdapter().getView(rowOf(arrivals, "518"), null, arrivals);
        String[] server = serverArrival("2016", "5180");
        assertNear(Integer.parseInt(server[0]), number(first, R.id.tv_remain_min));
        // The stop name is checked only when the minutes agree; otherwise the bus may already show
        // its next stop.
        assertTrue(text(first, R.id.tv_cur_stop_name).startsWith(server[2]) || Integer.parseInt(server[0]) != number(first, R.id.tv_remain_min));

        SupportMapFragment map = (SupportMapFragment) stop.getSupportFragmentManager().findFragmentById(R.id.map_arrival_station);
        // The map's markers list is read by reflection; the first entry is the stop's own pin.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        Marker pin = ((List<Marker>) markers.get(map.getMap())).get(0);
        assertEquals("광주시청", pin.getTitle());
        // A tolerance of 1e-7 degrees pins the marker to the stop's stored coordinates.
        assertEquals(35.1601543, pin.getPosition().latitude, 1e-7);
        assertEquals(126.8514036, pin.getPosition().longitude, 1e-7);

        Object shown = arrivals.getAdapter();
        stop.findViewById(R.id.fab_btn_reload).performClick();
        // A reload installs a new adapter, so the test waits for a different adapter that has
        // rows.
        host.runUntil(() -> arrivals.getAdapter() != shown && arrivals.getCount() > 0, 20000);

        GridView lines = stop.findViewById(R.id.grid_view_arrival_line);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lines.getCount(); i++) names.add(text(lines.getAdapter().getView(i, null, lines), R.id.tv_line_name));
        // One grid cell per line through the stop, in this order.
        assertEquals(Arrays.asList("518", "마을77", "1000"), names);
        ((CheckBox) stop.findViewById(R.id.ch_line_info)).performClick();
        // Position 1 is "마을77", and tapping it opens that line's stop list.
        lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
        host.runUntil(Act_Line_Station_UpDown.class, 5000);
    }

    @Test
    public void j8_aRecycledRowShowsOnlyItsOwnBusMinutes() {
        AppHost host = new AppHost();
        ListView arrivals = openStop(host, host.openHome(), "11021").findViewById(R.id.lv_search_result); // 상무역: 급행1, 518, 1000
        // an arrival that comes without its minutes, bound to the row view of a bus with minutes (as on scrolling), shows none
        ((ArrivalInfo_Item_Bean) arrivals.getAdapter().getItem(1)).setRemainMin("");
        // Row 0's view is passed as convertView, as a scrolling ListView would reuse it. Row 1
        // must then clear the minutes it inherited, not show row 0's.
        assertEquals("", text(arrivals.getAdapter().getView(1, arrivals.getAdapter().getView(0, null, arrivals), arrivals), R.id.tv_remain_min));
    }

    @Test
    public void j9_oneLineShowsFirstAndNextBus() throws Exception {
        AppHost host = new AppHost();
        Act_Arrival_Station_Line line = openLine(host, openStop(host, host.openHome(), "11082"), "518");

        // containsAll ignores order and any other texts in the panel.
        assertTrue(AppHost.texts(line.findViewById(R.id.info_layout)).containsAll(Arrays.asList("518", "광주시청", "→ 김대중컨벤션센터 방향")));
        ViewGroup firstBus = line.findViewById(R.id.view_arrival_info);
        ViewGroup nextBus = line.findViewById(R.id.view_next_arrival_info);
        // The next-bus container stays empty when the server has no second bus.
        boolean hasNext = nextBus.getChildCount() > 0;
        assertBuses(number(firstBus, R.id.tv_remain_min), text(firstBus, R.id.tv_current_station),
                hasNext ? number(nextBus, R.id.tv_remain_min) : null, hasNext ? text(nextBus, R.id.tv_current_station) : null);
        assertEquals(View.VISIBLE, line.findViewById(R.id.m_banner_flipper).getVisibility());
    }

    /** Home's favourites as a person sees them, one line a row. */
    static List<String> favourites(Act_Home home) {
        List<String> out = new ArrayList<>();
        ListView list = home.findViewById(R.id.ds_listview);
        // While the empty layout is visible, the list's rows are not counted, so an empty list is
        // returned.
        if (home.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE) return out;
        // A row's texts are joined with single spaces, for example "광주시청 518 → 김대중컨벤션센터 방향".
        for (int i = 0; i < list.getCount(); i++) out.add(String.join(" ", AppHost.texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    static List<String> plus(List<String> rows, String... added) {
        // The added rows come first, in the order given, then the existing rows. So plus(before,
        // lineRow, stopRow) is lineRow, stopRow, then before.
        List<String> out = new ArrayList<>(Arrays.asList(added));
        out.addAll(rows);
        return out;
    }

    @Test
    public void j10_favouriteStopAndStopLineShowOnHomeAndAreRemoved() {
        AppHost host = new AppHost();
        Act_Home home = host.openHome();
        Act_Arrival_Station stop = openStop(host, home, "11082");
        // The favourites already on home are the baseline, so each check holds whatever was saved
        // earlier.
        List<String> before = favourites(home);
        String stopRow = "광주시청 → 김대중컨벤션센터 방향", lineRow = "광주시청 518 → 김대중컨벤션센터 방향";
        CheckBox stopStar = stop.findViewById(R.id.ch_favorite);
        assertFalse(stopStar.isChecked());

        stopStar.performClick();
        // The toast comes from saving the favourite, so the test waits for it before reading the
        // star.
        host.runUntil(() -> "등록 되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(stopStar.isChecked());
        host.runUntil(() -> favourites(home).equals(plus(before, stopRow)), 10000);

        Act_Arrival_Station_Line line = openLine(host, stop, "518");
        CheckBox lineStar = line.findViewById(R.id.ch_favorite);
        assertFalse(lineStar.isChecked());
        lineStar.performClick();
        // The newest favourite is listed first, so the line row sits above the stop row.
        host.runUntil(() -> lineStar.isChecked() && favourites(home).equals(plus(before, lineRow, stopRow)), 10000);
        // A second click removes the line favourite and leaves the stop favourite.
        lineStar.performClick();
        host.runUntil(() -> !lineStar.isChecked() && favourites(home).equals(plus(before, stopRow)), 10000);
        // A third click adds it back, so the later visit has something to remove.
        lineStar.performClick();
        host.runUntil(() -> lineStar.isChecked() && favourites(home).equals(plus(before, lineRow, stopRow)), 10000);

        // a later visit removes it: the screen rebuilds the favourite from the bus data
        StopLineSearchTest.back(host, line, Act_Arrival_Station.class);
        // Reopening the line screen reads the saved state, so its star starts checked.
        CheckBox again = openLine(host, stop, "518").findViewById(R.id.ch_favorite);
        assertTrue(again.isChecked());
        again.performClick();
        host.runUntil(() -> !again.isChecked() && favourites(home).equals(plus(before, stopRow)), 10000);

        // host.top() is the line screen reopened just above.
        StopLineSearchTest.back(host, host.top(), Act_Arrival_Station.class);
        // The stop screen's star still shows the saved stop favourite after the line screens
        // close.
        assertTrue(stopStar.isChecked());
        stopStar.performClick();
        host.runUntil(() -> !stopStar.isChecked() && favourites(home).equals(before), 10000);

        // a line favourite, added on one visit of the line screen and removed on the next
        StopLineSearchTest.back(host, stop, Act_Search_Station_Line.class).finish();
        host.runUntil(Act_Home.class, 5000);
        Act_Search_Station_Line search = StopLineSearchTest.openSearch(host, home, R.id.nav_search_line);
        ListView lines = StopLineSearchTest.type(host, StopLineSearchTest.page(search, LineSearchFragment.class), "518");
        // The first pass expects no favourite and adds one (count before+1). The second expects it
        // and removes it (count back to before).
        for (boolean added : new boolean[]{false, true}) {
            tap(lines, 0);
            Act_Line_Station_UpDown lineScreen = host.runUntil(Act_Line_Station_UpDown.class, 5000);
            host.runUntil(() -> ((TabLayout) lineScreen.findViewById(R.id.tabs)).getTabCount() > 0, 20000);
            CheckBox star = lineScreen.findViewById(R.id.ch_favorite);
            assertEquals(added, star.isChecked());
            star.performClick();
            host.runUntil(() -> favourites(home).size() == before.size() + (added ? 0 : 1), 10000);
            assertEquals(!added, star.isChecked());
            // Going back between passes makes the next tap build a fresh line screen that reads
            // the saved state.
            StopLineSearchTest.back(host, host.top(), Act_Search_Station_Line.class);
        }
    }

    /** What Android does when the alarm is due: broadcasts a copy of its intent; the receiver starts the service, which runs. */
    static void fire(AppHost host, ShadowAlarmManager.ScheduledAlarm alarm) {
        // getSavedIntent is the intent wrapped in the alarm's PendingIntent, and a copy of it is
        // broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(shadowOf(alarm.operation).getSavedIntent()));
        // One step lets the receiver run and start the service.
        host.step();
        Intent started;
        // Started services are taken in order until the alarm service's intent comes up, skipping
        // any others.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StationLine_Alarm_Service.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records started services and does not run them, so the service is built
        // and started here with startId 1.
        Robolectric.buildService(StationLine_Alarm_Service.class, started).create().startCommand(0, 1);
    }

    @Test
    public void j11_j12_alarmIsSetFiresShowsTheBusAndIsStopped() throws Exception {
        AppHost host = new AppHost();
        Act_Arrival_Station_Line line = openLine(host, openStop(host, host.openHome(), "11082"), "518");

        line.findViewById(R.id.iv_alarm).performClick();
        host.step();
        AlertDialog choose = (AlertDialog) AppHost.latestDialog();
        assertTrue(AppHost.texts(choose.getWindow().getDecorView()).contains("'광주시청 - 518' 을 알림 등록하시겠습니까?"));
        // Picks the third choice in the alarm dialog's list before confirming.
        tap(choose.getListView(), 2);
        AppHost.clickPositive(choose);
        host.step();

        // J11: a repeating wake-up alarm every 3 minutes, the first in 3 minutes; the icon hides
        ShadowAlarmManager alarms = shadowOf((AlarmManager) line.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(180_000, alarm.getIntervalMs());
        // The trigger time minus now, in seconds, must be 180 within one second.
        assertNear(180, (int) (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000);
        assertEquals(View.INVISIBLE, line.findViewById(R.id.iv_alarm).getVisibility());

        // J12: it fires while the arrival server fails: nothing is shown
        NotificationManager nm = (NotificationManager) line.getSystemService(Context.NOTIFICATION_SERVICE);
        // Setting the property before the alarm fires makes the service's arrival request fail.
        System.setProperty("stub.fail_path", "/xml/arriveInfo");
        fire(host, alarm);
        // There is nothing to wait on when nothing should appear, so 50 steps give the service
        // time to finish.
        for (int i = 0; i < 50; i++) host.step();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // No popup activity opened: the line screen is still on top.
        assertEquals(line, host.top());
        // The property is cleared so the next firing gets a real answer.
        System.clearProperty("stub.fail_path");

        // it fires again: the notification is up before the wake lock goes (the main thread waits meanwhile),
        // and the popup shows the first and next bus
        fire(host, alarm);
        // The latest wake lock is the one this firing of the service took.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wait uses real time with sleeps rather than host steps, since the lock is released
        // off the main thread; it gives up after 20 s.
        for (long end = System.currentTimeMillis() + 20000; wakeLock.isHeld() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertFalse(wakeLock.isHeld());
        // By the time the lock is released, exactly one notification has been posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        View popup = host.runUntil(Act_Alarm_Station_Line.class, 20000).getWindow().getDecorView();
        View secondInfo = popup.findViewById(R.id.layout_second_info);
        // The popup is ready once the first minutes show and either the second bus is visible or
        // its notice no longer says "Loading..".
        host.runUntil(() -> text(popup, R.id.tv_first_min).length() > 0
                && (secondInfo.getVisibility() == View.VISIBLE || !text(popup, R.id.tv_second_notice).equals("Loading..")), 20000);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("버스 알림", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The text must be the line in brackets, then a number of minutes followed by a space and
        // the rest of the message.
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("『 518 』 : \\d+ 후 도착"));
        assertEquals("518", text(popup, R.id.tv_text1));
        assertEquals("광주시청", text(popup, R.id.tv_text1_sub));
        boolean hasNext = secondInfo.getVisibility() == View.VISIBLE;
        assertBuses(number(popup, R.id.tv_first_min), text(popup, R.id.tv_first_station),
                hasNext ? number(popup, R.id.tv_second_min) : null, hasNext ? text(popup, R.id.tv_second_station) : null);
        // With no second bus, the popup shows the no-arrival notice in its place.
        if (!hasNext) assertEquals("도착 정보가 없습니다.", text(popup, R.id.tv_second_notice));

        assertEquals("알림 종료", text(popup, R.id.positiveButton));
        // The "알림 종료" button cancels the repeating alarm and clears the notification, then returns
        // to the line screen.
        popup.findViewById(R.id.positiveButton).performClick();
        host.runUntil(Act_Arrival_Station_Line.class, 5000);
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Returning to the line screen starts a reload; waiting for its dialog to close keeps that
        // work inside this test.
        host.runUntil(() -> AppHost.latestDialog() == null, 20000); // the line screen's reload on return ends within the test
    }

    @Test
    public void arrivalErrorsShowTheMessageAndRetry() {
        AppHost host = new AppHost();
        Act_Home home = host.openHome();
        // a stop where lines only start: the server's message with retry, and the lines panel opened
        Act_Arrival_Station start = openStop(host, home, "11001");
        assertEquals("도착 정보가 없습니다.", ((TextView) start.findViewById(R.id.tv_error_msg)).getText().toString());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_reload).getVisibility());
        // With no arrivals, the screen opens the lines panel by itself.
        assertTrue(((CheckBox) start.findViewById(R.id.ch_line_info)).isChecked());
        // Back from the stop lands on the search screen, and a second back returns to home.
        StopLineSearchTest.back(host, start, Act_Search_Station_Line.class).onBackPressed();
        host.runUntil(Act_Home.class, 5000);

        // a failed request: "검색에 실패하였습니다." and retry, which loads once the server answers
        System.setProperty("stub.fail_path", "/xml/arriveInfo");
        Act_Arrival_Station stop = openStop(host, home, "11082");
        assertEquals("검색에 실패하였습니다.", ((TextView) stop.findViewById(R.id.tv_error_msg)).getText().toString());
        // It is cleared before the retry so that the retry succeeds.
        System.clearProperty("stub.fail_path");
        stop.findViewById(R.id.btn_reload).performClick();
        ListView arrivals = stop.findViewById(R.id.lv_search_result);
        // After the retry, the list is visible again and holds rows.
        host.runUntil(() -> arrivals.getVisibility() == View.VISIBLE && arrivals.getCount() > 0, 20000);

        // one line at the stop: a failed refresh, then retry
        Act_Arrival_Station_Line line = openLine(host, stop, "518");
        View error = line.findViewById(R.id.include_layout_error_content);
        System.setProperty("stub.fail_path", "/xml/arriveInfo");
        // The line screen's own reload button makes a request that fails while the property is
        // set.
        line.findViewById(R.id.btn_reload).performClick();
        host.runUntil(() -> "검색에 실패하였습니다.".equals(text(error, R.id.tv_error_msg)), 20000);
        System.clearProperty("stub.fail_path");
        // The error panel has its own reload button, which retries once the property is cleared.
        error.findViewById(R.id.btn_reload).performClick();
        ViewGroup firstBus = line.findViewById(R.id.view_arrival_info);
        // Success shows in two ways: the first-bus container gets its view, and the arrival layout
        // becomes visible again.
        host.runUntil(() -> firstBus.getChildCount() > 0 && line.findViewById(R.id.layout_arrival_info).getVisibility() == View.VISIBLE, 20000);
    }
}
