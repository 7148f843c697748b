/*
 * Drives the app's start through the host: each test launches the intro screen, waits for the
 * dialog it expects, taps a button and follows the screens that come next, checking toasts, stored
 * DB info, dialogs and the intents that leave the app. Dialog waits go through nextDialog, which
 * keeps the last matched dialog in seen so the next wait skips it. click steps the host once after
 * a tap so the app can react. System properties set in a test choose the version code and a server
 * path that fails, and tearDown clears both.
 */
package com.telvimex.gj_bus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Intro;
import com.telvimex.gj_bus.Activitys.Act_Tutorial;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J4: the start (DB download, tutorial, Home), its error dialogs, the update prompt and links. */
@RunWith(HostRunner.class)
public class StartTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host and
     * shares no launched screens with another.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Runs after every test, also a failing one, so a fail path or version code set by one
        // test never reaches the next.
        System.clearProperty("stub.app_version_code");
        System.clearProperty("stub.fail_path");
    }

    /**
     * The dialog last matched by nextDialog, and null before the first match; waits ignore it, so
     * a dialog still on screen is never taken twice.
     */
    private Dialog seen;

    /** Runs until a dialog not seen before shows, checks its message and returns it. */
    private Dialog nextDialog(String message) {
        // Waits, within the 60_000 limit, for a latest dialog other than seen; the assignment on
        // the next line then makes it the new seen before its texts are read.
        host.runUntil(() -> AppHost.latestDialog() != null && AppHost.latestDialog() != seen, 60_000);
        String texts = String.join("\n", AppHost.texts((seen = AppHost.latestDialog()).getWindow().getDecorView()));
        // The joined texts are the assertion message, so a wrong dialog reports everything it
        // shows.
        assertTrue(texts, texts.contains(message));
        return seen;
    }

    /** Taps a button of the dialog and lets the app handle it. */
    private void click(Dialog d, int which) {
        AppHost.clickButton(d, which);
        // One step lets the app run the button's handler before the test reads the result.
        host.step();
    }

    private Activity launchIntro() {
        // READ_PHONE_STATE is granted before the launch, so the intro screen starts already
        // holding it; the launched activity is returned.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return host.launch();
    }

    @Test
    public void startDownloadsTheBusDbShowsTheTutorialAndOpensHome() {
        launchIntro();
        // With no DB yet, the intro asks to download; the positive button starts the download,
        // which ends on the tutorial screen with a completion toast.
        Dialog d = nextDialog("지금 다운 받으시겠습니까?");
        click(d, DialogInterface.BUTTON_POSITIVE);
        Act_Tutorial tutorial = host.runUntil(Act_Tutorial.class, 60_000);
        assertTrue(ShadowToast.showedToast("DB 다운로드 완료."));

        View start = tutorial.findViewById(R.id.layout_start);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // The start button stays hidden until the last tutorial page is current; moving the pager
        // there shows it.
        assertTrue(start.getVisibility() != View.VISIBLE);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Act_Home home = host.runUntil(Act_Home.class, 10_000);

        // The name "x" only serves to find the database directory, where exactly one bus_db_ file
        // must exist after the download.
        File[] dbs = home.getDatabasePath("x").getParentFile().listFiles((dir, name) -> name.startsWith("bus_db_"));
        assertEquals(1, dbs.length);
        // The downloaded file must be at least the size recorded in the stored DB info, and the
        // stored URL must end with that file's name.
        assertTrue(dbs[0].length() >= new PrefsStore().getDbInfo(home).getSize());
        assertEquals("http://www.transit.example/app/db/" + dbs[0].getName(), new PrefsStore().getDbInfo(home).getUrl());
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("즐겨찾기", tabs.getTabAt(0).getText().toString());
        assertEquals("+ 경로 추가", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        assertTrue(!new PrefsStore().isTutorialShown(home));
        assertEquals("Y", com.telvimex.gj_bus.GCM.PushPrefs.getPushState(home));
    }

    @Test
    public void newerAppVersionOffersTheUpdateThatOpensTheStore() {
        // With the version code property at 2, the intro shows the update dialog instead of the
        // download prompt; its positive button must send a view intent to the market page of this
        // package and close the intro.
        System.setProperty("stub.app_version_code", "2");
        Activity intro = launchIntro();
        Dialog d = nextDialog("신규 버전이 등록 되었습니다.");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Intents that leave the app are collected in host.outside; the wait ends when the first
        // one arrives.
        host.runUntil(() -> !host.outside.isEmpty(), 5_000);
        Intent store = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telvimex.gj_bus", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introErrorDialogsRetryReloadAndExit() throws Exception {
        // a failed DB version check: retry, then the exit button of the next dialog
        System.setProperty("stub.fail_path", "/app/xml/database_ver.html");
        Activity intro = launchIntro();
        Dialog d = nextDialog("버스 DB 버전 확인에 실패하였습니다.");
        // The property is cleared before the retry, so the retried check succeeds and the download
        // prompt follows; its negative button exits the start.
        System.clearProperty("stub.fail_path");
        click(d, DialogInterface.BUTTON_POSITIVE);
        d = nextDialog("지금 다운 받으시겠습니까?");
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(intro.isFinishing());
        // One more step lets the finishing intro go before Home is opened.
        host.step();

        // a DB file shorter than the server's: the RELOAD dialog downloads it again
        Act_Home home = host.openHome();
        // The DB file is cut to 1000 bytes, so on the next launch it is shorter than the stored
        // size and the reload dialog appears; after the reload the file must again reach that
        // size.
        File db = home.getDatabasePath(new PrefsStore().getDbInfo(home).getDbName());
        long size = new PrefsStore().getDbInfo(home).getSize();
        try (RandomAccessFile f = new RandomAccessFile(db, "rw")) {
            f.setLength(1000);
        }
        host.launch();
        d = nextDialog("버스 정보 DB가 정상적이지 않습니다.");
        click(d, DialogInterface.BUTTON_POSITIVE);
        host.runUntil(Act_Home.class, 60_000);
        assertTrue(db.length() >= size);

        // no network: the only button exits
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the network list and the active network info are emptied, so the intro finds no
        // connection at all.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        intro = host.launch();
        d = nextDialog("네트워크 연결 오류");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
    }

    /** Leaving the start while the DB downloads ends it quietly: no dialog follows on the closing screen. */
    @Test
    public void leavingTheStartDuringTheDownloadAsksNothingMore() {
        Activity intro = launchIntro();
        AppHost.clickButton(nextDialog("지금 다운 받으시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the tap reaches the screen: the download starts
        // The number of dialogs shown so far, taken while the progress dialog is up; after back
        // and a second of steps it must not have grown.
        int shown = ShadowDialog.getShownDialogs().size();
        assertNotNull(AppHost.latestDialog().findViewById(R.id.circle_progressbar));
        intro.onBackPressed();
        // Steps the host for about one second of wall time so the download's pending work can run.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) host.step();
        assertTrue(intro.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void linksOpenTheStopTheStopsLineOrTheLine() {
        Act_Home home = host.openHome();
        String[][] links = {{"TYPE=s&BUSSTOP_ID=2015", "Act_Arrival_Station", "광주시청"},
                {"TYPE=sb&BUSSTOP_ID=2015&LINE_ID=5180", "Act_Arrival_Station_Line", "518"},
                {"TYPE=b&LINE_ID=5180", "Act_Line_Station_UpDown", "광주시청 ~ 유스퀘어"}};
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gjbus://open?" + link[0]));
            ResolveInfo target = home.getPackageManager().resolveActivity(view, 0);
            // Every link resolves to the intro screen first; the explicit class name sends the
            // launch there, and the intro must forward to the row's screen.
            assertEquals(Act_Intro.class.getName(), target.activityInfo.name);
            view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            host.launch(view);
            host.runUntil(() -> host.top().getClass().getSimpleName().equals(link[1]), 20_000);
            Activity shown = host.top();
            host.runUntil(() -> AppHost.texts(shown.getWindow().getDecorView()).contains(link[2]), 20_000);
            // All three screens are also expected to show 광주시청, besides the row's own text.
            assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains("광주시청"));
        }
    }
}
