/*
 * Drives the Home screen through an AppHost under HostRunner. One test builds two favourites by
 * walking search, then stop, then line. It checks their rows and that each row opens its own
 * screen, then reorders and removes them with synthetic touch gestures in edit mode. The other
 * test walks every drawer entry and the back-button behaviour. The package-visible static helpers
 * tap, drag and settle produce list clicks, touch sequences and a finished drawer slide. Every
 * asynchronous load is polled through host.runUntil with a timeout rather than assumed done.
 */
package com.telvimex.gj_bus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.gj_bus.Activitys.Act_App_Information;
import com.telvimex.gj_bus.Activitys.Act_Arrival_Station;
import com.telvimex.gj_bus.Activitys.Act_Arrival_Station_Line;
import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Mobile_Web_Notice;
import com.telvimex.gj_bus.Activitys.Act_Search_Around_ToolBar;
import com.telvimex.gj_bus.Activitys.Act_Search_Station_Line;
import com.telvimex.gj_bus.Activitys.Act_Search_Transfer_Route;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;
import com.telvimex.util.AppDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22, J23, J34: Home's favourites (add, open, reorder, remove, empty state) and the drawer. */
@RunWith(HostRunner.class)
public class HomeTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    static void tap(ListView list, int pos) {
        // The row view comes from the adapter, not from the list's visible children, so a row that
        // is not laid out can still be clicked. performItemClick then fires the list's item
        // listener with that position and the adapter's id for it.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    /** A finger pressed on view v, moved to the middle of view 'to', and lifted. */
    static void drag(ListView list, View v, View to) {
        // a, b and l receive the screen coordinates of the source view, the target view and the
        // list.
        int[] a = new int[2], b = new int[2], l = new int[2];
        v.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        list.getLocationOnScreen(l);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN lands at the vertical centre of v, while MOVE and UP both land at the centre of
            // 'to', so the finger jumps in one step. x stays at v's horizontal centre for all
            // three events.
            float y = i == 0 ? a[1] + v.getHeight() / 2f : b[1] + to.getHeight() / 2f;
            // Event times are 0, 50 and 100 ms after a down time of 0, with no meta state.
            MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], a[0] + v.getWidth() / 2f, y, 0);
            // For example, a view centre at screen y 300 in a list whose top is at screen y 100 is
            // delivered to the list as local y 200.
            e.offsetLocation(-l[0], -l[1]); // raw coordinates stay on the screen
            list.dispatchTouchEvent(e);
        }
    }

    /** Lets the drawer's slide run to its end: time passes, then a frame is drawn. */
    static void settle(Activity a) {
        // Idling the main looper for a simulated second runs the posted and delayed tasks that
        // step the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = a.getWindow().getDecorView();
        // The decor view must already have a non-zero size, because Bitmap.createBitmap throws for
        // a width or height of 0.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever the draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loaded(ListView list) {
        // Waits up to 20 s for an adapter holding at least one row; an empty result makes the wait
        // time out.
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20_000);
    }

    private void addFavourite(Activity screen) {
        // Clearing the toasts keeps a confirmation left over from an earlier call from satisfying
        // the wait below.
        ShadowToast.reset();
        View check = screen.findViewById(R.id.ch_favorite);
        // The click is made only once the checkbox reports itself clickable.
        host.runUntil(check::isClickable, 10_000);
        check.performClick();
        // Succeeds only when the registration toast has been shown.
        host.runUntil(() -> ShadowToast.showedToast("등록 되었습니다."), 10_000);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads only the laid-out child rows, not every adapter item, and joins each row's texts
        // with single spaces.
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" ", AppHost.texts(list.getChildAt(i))));
        return out;
    }

    @Test
    public void favouritesAreAddedOpenedReorderedAndRemoved() {
        // A fresh Home has no favourites, so the empty layout must be visible.
        Act_Home home = host.openHome();
        View empty = home.findViewById(R.id.layout_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // the empty state's add button opens the stop search; a stop (ARS 11022) and then one of its lines become favourites
        home.findViewById(R.id.btn_add_favorite).performClick();
        Act_Search_Station_Line search = host.runUntil(Act_Search_Station_Line.class, 10_000);
        ((EditText) search.findViewById(R.id.et_search)).setText("11022");
        ListView found = search.findViewById(R.id.lv_search_result);
        loaded(found);
        tap(found, 0);
        Act_Arrival_Station stop = host.runUntil(Act_Arrival_Station.class, 10_000);
        addFavourite(stop);
        ListView arrivals = stop.findViewById(R.id.lv_search_result);
        loaded(arrivals);
        // The line name and next-stop text are read before leaving, so the expected row texts can
        // be built from live data.
        String line = ((ArrivalInfo_Item_Bean) arrivals.getItemAtPosition(0)).getLineName();
        String next = ((TextView) stop.findViewById(R.id.tv_next_stop)).getText().toString();
        tap(arrivals, 0);
        addFavourite(host.runUntil(Act_Arrival_Station_Line.class, 10_000));
        // The line screen is on top; finishing each screen in turn unwinds the stack back to Home.
        host.top().finish();
        host.runUntil(Act_Arrival_Station.class, 5_000).finish();
        host.runUntil(Act_Search_Station_Line.class, 5_000).finish();
        host.runUntil(Act_Home.class, 5_000);
        ListView list = home.findViewById(R.id.ds_listview);
        // Both favourites must be listed before the rows are compared.
        host.runUntil(() -> list.getChildCount() == 2, 10_000);
        // The line, added last, is expected in the first row and the stop in the second.
        List<String> added = Arrays.asList("상무역 " + line + " " + next, "상무역 " + next);
        assertEquals(added, rows(list));

        // each opens by its type: the stop's line, then the stop
        tap(list, 0);
        host.runUntil(Act_Arrival_Station_Line.class, 5_000).finish();
        host.runUntil(Act_Home.class, 5_000);
        tap(list, 1);
        host.runUntil(Act_Arrival_Station.class, 5_000).finish();
        host.runUntil(Act_Home.class, 5_000);

        // edit mode: drag the first row onto the second, then remove both
        home.findViewById(R.id.tbtn_edit).performClick();
        host.step();
        // The first row's drag handle is dropped onto the second row.
        drag(list, list.getChildAt(0).findViewById(R.id.drag_handle), list.getChildAt(1));
        host.step();
        assertEquals(Arrays.asList(added.get(1), added.get(0)), rows(list));
        // The stored list follows the new order: its first entry has type "s", the entry that
        // opened Act_Arrival_Station.
        assertEquals("s", AppDataManager.getInstance(home).getFavoriteList().get(0).getType());
        for (int i = 0; i < 2; i++) {
            // The gesture starts on row 0's remove control and ends on that same row. Because the
            // remaining row then moves up to index 0, two passes empty the list.
            drag(list, list.getChildAt(0).findViewById(R.id.click_remove), list.getChildAt(0));
            host.step();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(AppDataManager.getInstance(home).getFavoriteList().isEmpty());
    }

    @Test
    public void drawerStartsEachSectionHomeAndExit() {
        Act_Home home = host.openHome();
        NavigationView nav = home.findViewById(R.id.act_home_nav_view);
        // On a fresh Home the home entry starts checked.
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
        // Each pair holds a menu id and the activity it must start. The station search and line
        // search entries share one activity class.
        Object[][] items = {{R.id.nav_search_station, Act_Search_Station_Line.class}, {R.id.nav_search_line, Act_Search_Station_Line.class},
                {R.id.nav_around, Act_Search_Around_ToolBar.class}, {R.id.nav_rotate, Act_Search_Transfer_Route.class},
                {R.id.nav_sub_notice, Act_Mobile_Web_Notice.class}, {R.id.nav_sub_info, Act_App_Information.class}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own item.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
        nav.getMenu().performIdentifierAction(R.id.nav_sub_message, 0);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The message entry starts a chooser rather than a screen of the app.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());

        // a section's drawer "home" goes back to Home
        nav.getMenu().performIdentifierAction(R.id.nav_rotate, 0);
        Act_Search_Transfer_Route route = host.runUntil(Act_Search_Transfer_Route.class, 10_000);
        ((NavigationView) route.findViewById(R.id.act_transfer_nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        host.runUntil(Act_Home.class, 5_000);

        // back closes the open drawer, then leaves the app
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // android.R.id.home is the toolbar's navigation button, which opens the drawer here.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer, so Home must not be finishing.
        home.onBackPressed();
        settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // With the drawer closed, back finishes Home.
        assertTrue(home.isFinishing());
    }
}
