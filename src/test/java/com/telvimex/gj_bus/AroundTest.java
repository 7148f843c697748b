/*
 * Drives the nearby-stops screen end to end through AppHost: each test opens it from the home
 * drawer, then acts on the map, the list, the toolbar menu or the location manager. Each test
 * waits for the list adapter to be replaced, which marks a finished search. Results are compared
 * as "stop id:distance" strings, the red pin marks the searched place, and the camera target is
 * checked to within 1e-9 degrees. Location fixes and provider states go in through Robolectric's
 * LocationManager shadow, and intents sent outside the app are read from host.outside. The last
 * test calls NavigationHelper directly to fix the radius, re-search threshold and ordering rules.
 */
package com.telvimex.gj_bus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.telvimex.gj_bus.Activitys.*;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;
import com.telvimex.util.NavigationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static com.telvimex.gj_bus.LineScreensTest.field;
import static com.telvimex.gj_bus.LineScreensTest.icon;
import static com.telvimex.gj_bus.LineScreensTest.tapMarker;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16-J18 (issue 8): stops near a place on the map or list, locate me, place search by text or voice. */
@RunWith(HostRunner.class)
public class AroundTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host and
     * nothing carries over between tests.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by openAround and read by every helper below, so each test must call openAround before
     * using them.
     */
    private Act_Search_Around_ToolBar around;
    private GoogleMap map;
    private ListView list;

    /** Home drawer → "주변 정류장", until the first nearby search has filled the list. */
    private void openAround() {
        Act_Home home = host.openHome();
        ((NavigationView) home.findViewById(R.id.act_home_nav_view)).getMenu().performIdentifierAction(R.id.nav_around, 0);
        // Returns the activity instance once it is running, or gives up after 10 000 ms.
        around = host.runUntil(Act_Search_Around_ToolBar.class, 10_000);
        map = ((SupportMapFragment) around.getSupportFragmentManager().findFragmentById(R.id.map_fragment_around)).getMap();
        // The list is inside an included layout, so it is found through the include's root rather
        // than directly on the activity.
        list = around.findViewById(R.id.include_layout_list).findViewById(R.id.lv_search_result);
        // A null adapter means the first search has not finished yet. After this wait,
        // nextResult(null) returns the current result at once, because the adapter is already
        // non-null.
        host.runUntil(() -> list.getAdapter() != null, 10_000);
    }

    private void menu(int id) {
        // Hands the toolbar's own menu item straight to onOptionsItemSelected, which skips the
        // toolbar's click handling.
        around.onOptionsItemSelected(((Toolbar) around.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    /** Runs until a new search result fills the list; returns its stops in list order as "busstop id:distance". */
    private List<String> nextResult(Object old) {
        // Every finished search installs a new adapter, so a change of identity (not of contents)
        // marks the new result. Pass the adapter seen before the action, or null to accept
        // whatever is current.
        host.runUntil(() -> list.getAdapter() != old, 10_000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StationInfo_Bean s = (StationInfo_Bean) list.getAdapter().getItem(i);
            // For example, stop 2015 at 85 m becomes "2015:85".
            out.add(s.getBusStopId() + ":" + s.getDistance());
        }
        return out;
    }

    /** The red pin's title, or null. */
    private String pin() {
        // Only the first marker with the map_pin_red icon counts; the stop markers use other
        // icons, so they are skipped.
        for (Marker m : PersonalRouteTest.markers(map)) if (icon(m) == R.drawable.map_pin_red) return m.getTitle();
        return null;
    }

    private void assertCentre(double lat, double lng) {
        // A tolerance of 1e-9 degrees means the camera must sit on the exact point, not just near
        // it.
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
    }

    /** A finger drag across the middle of the map, as the window dispatches it. */
    private void drag(float dx) {
        View v = around.getSupportFragmentManager().findFragmentById(R.id.map_fragment_around).getView();
        int[] at = new int[2];
        // The event goes to the root view, so the centre is taken in window coordinates rather
        // than in the map view's own coordinates.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Four events 20 ms apart. For dx = -300: DOWN at x, MOVE at x-150, MOVE at x-300, then UP
        // at x-300, because Math.min(i, 2) stops the movement after the second step.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x + dx * Math.min(i, 2) / 2, y, 0));
        }
    }

    private static LocationManager locations() {
        // This is the application's LocationManager, whose Robolectric shadow the tests use to
        // switch providers, set a last known fix and deliver new fixes.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time so it carries a real time instead of zero.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void j16StopsNearTheCityCentreOnMapAndList() {
        openAround();
        // no saved place: the city centre without a pin, the stops within 1200 m, nearest first
        assertCentre(MapConstants.cityCenter.latitude, MapConstants.cityCenter.longitude);
        assertNull(pin());
        // Each distance is no larger than the one after it, and none is over 1200.
        assertEquals(Arrays.asList("2015:85", "2016:128", "2006:769", "2005:802", "2008:1192"), nextResult(null));
        // One marker per listed stop: five rows, five markers.
        assertEquals(5, PersonalRouteTest.markers(map).size());

        // a drag east past 80% of the radius searches again around the new centre, in the radius of the zoom (~750 m)
        Object before = list.getAdapter();
        // The map view is far wider than 300 px on neither side of the check, but this drag moves
        // the centre past 80% of the radius, so a new search starts; the list shows only its two
        // stops.
        drag(-300);
        assertEquals(Arrays.asList("2008:603", "2007:636"), nextResult(before));

        // a stop tapped twice shows the lines through it
        Marker stop = PersonalRouteTest.markers(map).get(0);
        tapMarker(map, stop);
        tapMarker(map, stop);
        // The card is filled asynchronously, so the test waits until it is shown before reading
        // it.
        host.runUntil(() -> around.findViewById(R.id.card_view_line_info).isShown(), 10_000);
        // The card's texts in view order: the title first, then one entry per line.
        assertEquals(Arrays.asList("5·18기념공원 경유노선", "급행1", "518"), AppHost.texts(around.findViewById(R.id.card_view_line_info)));

        // map → list; a row opens the stop's arrivals; back, a line of the card opens its stops
        menu(R.id.toggle_list);
        assertTrue(around.findViewById(R.id.layout_list).isShown());
        // The count matches the two stops from the search after the drag.
        assertEquals("2", ((TextView) around.findViewById(R.id.tv_result_cnt)).getText().toString());
        // A null view is enough here: only the position reaches the click listener.
        list.performItemClick(null, 0, 0);
        Act_Arrival_Station arrival = host.runUntil(Act_Arrival_Station.class, 10_000);
        host.runUntil(() -> AppHost.texts(arrival.getWindow().getDecorView()).contains("5·18기념공원"), 10_000);
        // Finishing the arrivals screen brings the nearby screen back to the top, and runUntil
        // waits for that.
        arrival.finish();
        host.runUntil(Act_Search_Around_ToolBar.class, 10_000);
        ((GridView) around.findViewById(R.id.grid_view)).performItemClick(null, 1, 0);
        Act_Line_Station_UpDown line = host.runUntil(Act_Line_Station_UpDown.class, 10_000);
        assertEquals("518", ((TextView) line.findViewById(R.id.tv_line)).getText().toString());
    }

    @Test
    public void j17LocateMe() {
        openAround();
        around.findViewById(R.id.card_view_my_loc).performClick();
        // One step lets the click's posted work run, so the consent dialog exists before it is
        // read.
        host.step();
        Dialog consent = AppHost.latestDialog();
        assertTrue(AppHost.texts(consent.getWindow().getDecorView()).contains("위치 정보 사용 동의"));
        // The adapter is captured before consent, so nextResult waits for the search made from the
        // fix below rather than accepting the first one.
        Object before = list.getAdapter();
        AppHost.clickPositive(consent);
        host.step();
        // The fix is delivered only after consent, once the screen is listening for it.
        shadowOf(locations()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.1540, 126.8650)); // by the 5·18 park
        assertEquals(Arrays.asList("2007:63", "2008:94", "2010:1011", "2009:1044"), nextResult(before));
        assertEquals("현재위치", pin());
        // The camera moves onto the fix itself, not onto a nearby stop.
        assertCentre(35.1540, 126.8650);
    }

    @Test
    public void j18PlaceSearchByTextAndByVoice() {
        ResolveInfo recognizer = new ResolveInfo(); // the device has a speech recognizer
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "Recognizer";
        // Robolectric's package manager answers intent queries from registrations like this one;
        // it is done before openAround so the screen sees a recognizer from the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        openAround();

        menu(R.id.action_search);
        EditText input = around.findViewById(R.id.auto_complete);
        ListView suggestions = around.findViewById(R.id.list_view);
        input.setText("유스퀘어");
        // Typing fetches suggestions asynchronously; the wait lasts until the list is visible and
        // holds exactly one match.
        host.runUntil(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 1, 10_000);
        Object before = list.getAdapter();
        // Picking the suggestion starts a stop search around that place and puts the pin there.
        suggestions.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("2014:33", "2010:995", "2009:1025", "2012:1123", "2011:1169"), nextResult(before));
        assertEquals("유스퀘어 광주종합버스터미널", pin());

        // the mic (empty field) asks the recognizer with request 12345; the words heard go the same way
        menu(R.id.action_search);
        input.setText("");
        around.findViewById(R.id.btn_action).performClick();
        host.step();
        // host.outside records the intents sent outside the app; the last one is the request just
        // made.
        Intent asked = host.outside.get(host.outside.size() - 1);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("ko-KR", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // receiveResult finds the request code from the matching startActivityForResult and calls
        // onActivityResult with this result, just as the recognizer returning would.
        shadowOf(around).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("광주역"))));
        host.runUntil(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 1, 10_000);
        before = list.getAdapter();
        suggestions.performItemClick(null, 0, 0);
        // Only one stop, 13 m away, is near this place.
        assertEquals(Arrays.asList("2013:13"), nextResult(before));
        assertEquals("광주역", pin());
    }

    @Test
    public void noStopNearbyNoLocationAndNoPlace() {
        openAround();
        // a drag west to where no stop is: "no results", count 0, no retry
        drag(300);
        host.runUntil(() -> "0".equals(((TextView) around.findViewById(R.id.tv_result_cnt)).getText().toString()), 10_000);
        assertEquals("검색 결과가 없습니다.", ((TextView) around.findViewById(R.id.tv_error_msg)).getText().toString());
        // An empty result is not a failure: the retry button stays hidden.
        assertEquals(View.GONE, around.findViewById(R.id.btn_reload).getVisibility());

        // location off: the failure dialog; "설정변경" opens the location settings
        LocationManager lm = locations();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the screen has no source for a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        around.findViewById(R.id.card_view_my_loc).performClick();
        host.step();
        AppHost.clickPositive(AppHost.latestDialog()); // consent
        host.step();
        // The consent dialog is gone, so the latest dialog is now the failure dialog.
        Dialog failed = AppHost.latestDialog();
        // Texts in view order: title, message, then the three buttons.
        assertEquals(Arrays.asList("안내", "현재 위치를 찾을수 없습니다.  『위치 정보 사용 환경』을 확인 후 다시 시도해 주십시요.", "설정변경", "취소", "다시 시도"),
                AppHost.texts(failed.getWindow().getDecorView()));
        // The neutral button is "설정변경", which sends the location-settings intent checked below.
        AppHost.clickButton(failed, DialogInterface.BUTTON_NEUTRAL);
        host.step();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());

        // network location on, with a last known fix but no new one: after the 10 s timeout the last known fix
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider stays silent; only this last known fix is there to be used.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 35.1651, 126.9090));
        around.findViewById(R.id.card_view_my_loc).performClick(); // consent given before: no dialog
        // The wait allows 15 s so that it outlasts the screen's 10 s timeout for a new fix.
        host.runUntil(() -> "현재위치".equals(pin()), 15_000);
        assertCentre(35.1651, 126.9090);

        // a place text nothing matches: no suggestions
        menu(R.id.action_search);
        ((EditText) around.findViewById(R.id.auto_complete)).setText("없는장소");
        // There is no event to wait for when nothing appears, so the test runs a fixed 20 steps
        // before checking that no suggestions are shown.
        for (int i = 0; i < 20; i++) host.step();
        assertFalse(around.findViewById(R.id.list_view).isShown());
    }

    @Test
    public void searchRadiusFromZoomWithinDistanceAndOrder() {
        NavigationHelper helper = new NavigationHelper();
        SupportMapFragment fragment = new SupportMapFragment();
        // The view is laid out at 1000×1000 px so the map has a width for the width-based radius.
        fragment.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null).layout(0, 0, 1000, 1000);
        GoogleMap m = fragment.getMap();
        // zoom 12 or less: 3000 m; above 16: 500 m; between: 60% of the width the map shows (1000 px at zoom 15: ~3.9 km)
        double[] radius = new double[3];
        for (int i = 0; i < 3; i++) {
            // Index 0 uses zoom 12, index 1 uses 16.5, and index 2 uses 15.
            m.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(MapConstants.cityCenter, new float[]{12f, 16.5f, 15f}[i])));
            radius[i] = helper.calcSearchDistance(m, 1200);
        }
        assertEquals(3000, radius[0], 0);
        assertEquals(500, radius[1], 0);
        // At zoom 15 the 1000 px width covers about 3900 m; 60% of that is about 2340 m, within
        // 2250–2450.
        assertTrue(String.valueOf(radius[2]), radius[2] > 2250 && radius[2] < 2450);

        // the map is searched again once its centre has moved 80% of the radius
        LatLng c = MapConstants.cityCenter;
        // With a radius of 1000 the threshold is 800 m. Moving 0.0070 degrees of latitude (about
        // 778 m) stays under it and gives false; 0.0074 (about 823 m) passes it and gives true.
        assertFalse(helper.isWithinSearchDistance(1000, c, new LatLng(c.latitude + 0.0070, c.longitude))); // ~778 m
        assertTrue(helper.isWithinSearchDistance(1000, c, new LatLng(c.latitude + 0.0074, c.longitude))); // ~823 m

        // nearest first; equal distances keep their order
        List<StationInfo_Bean> stops = new ArrayList<>();
        // This builds s0..s3 with distances 300, 100, 200 and 100.
        for (int d : new int[]{300, 100, 200, 100}) {
            stops.add(new StationInfo_Bean());
            stops.get(stops.size() - 1).setDistance(d);
            stops.get(stops.size() - 1).setBusStopId("s" + (stops.size() - 1));
        }
        Collections.sort(stops, NavigationHelper.stationOrderComparator);
        // s1 and s3 are both 100 m and keep their input order, because Collections.sort is stable.
        // Then come s2 (200 m) and s0 (300 m).
        assertEquals("s1 s3 s2 s0", stops.stream().map(StationInfo_Bean::getBusStopId).reduce((a, b) -> a + " " + b).get());
    }
}
