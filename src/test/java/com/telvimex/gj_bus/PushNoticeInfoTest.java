/*
 * Drives the app inside a Robolectric host to check push registration and delivery, the push
 * on/off switch, the new-notice popup and the drawer's "New" mark, the list of other apps on the
 * information screen, the feedback mail chooser and the home banners. Each test opens Home through
 * AppHost, then polls with runUntil until an activity, dialog, preference or notification appears,
 * because that work finishes asynchronously. deliverPush broadcasts a receive intent, finds the
 * service Android started for it and runs GCMListenerService on that intent. notification() reads
 * whatever is posted under one fixed id. Server failures are forced through the system property
 * stub.fail_path, which every test clears in a finally block so later tests see a working server.
 */
package com.telvimex.gj_bus;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.telvimex.gj_bus.Activitys.Act_App_Information;
import com.telvimex.gj_bus.Activitys.Act_Arrival_Station_Line;
import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Activitys.Act_Intro;
import com.telvimex.gj_bus.Activitys.Act_Message;
import com.telvimex.gj_bus.Activitys.Act_Mobile_Web;
import com.telvimex.gj_bus.Activitys.Act_Mobile_Web_Notice;
import com.telvimex.gj_bus.Activitys.Act_Search_Station_Line;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.GCM.GCMListenerService;
import com.telvimex.gj_bus.GCM.GCMRegistrationIntentService;
import com.telvimex.gj_bus.GCM.PushPrefs;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;
import com.telvimex.util.RemoteClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28–J33: push messages, notices, app information, feedback mail and the bottom banner. */
@RunWith(HostRunner.class)
public class PushNoticeInfoTest {

    /**
     * The notice screen, the push detail button and every banner are expected to load exactly this
     * URL; the tests compare it with the web view's last loaded URL.
     */
    private static final String NOTICE_URL = "http://mobile.example/mobile/notice/";

    /**
     * The single Robolectric application; its shadow supplies the started-service queue, the
     * notification manager and the package manager that the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Google's part: broadcasts a push message; Android runs the service the GCM receiver starts for it. */
    private void deliverPush(String uid, String title, String msg, String url, String bigImage) {
        // Only type and the topic sender are fixed; uid, url and big_image_url may be null, as the
        // closed-app test passes them, which yields a message with no detail button and no
        // picture.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/global").putExtra("type", "1")
                .putExtra("uid", uid).putExtra("title", title).putExtra("msg", msg).putExtra("url", url).putExtra("big_image_url", bigImage);
        app.sendBroadcast(push);
        // Idling the main looper lets the receiver handle the broadcast and start its service
        // before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier services, such as Home's registration service, may still be queued, so entries
        // are popped until one carries the push's action; the loop assumes such a service was
        // started.
        Intent started = shadowOf(app).getNextStartedService();
        while (!push.getAction().equals(started.getAction())) started = shadowOf(app).getNextStartedService();
        // The service is built from the receiver's own intent, so it sees the same extras, and
        // startCommand hands that intent to it as one start request.
        Robolectric.buildService(GCMListenerService.class, started).create().startCommand(0, 1);
    }

    private Notification notification() {
        // Returns null when nothing is posted under this id, which the tests use both to wait for
        // the notification and to check that it was cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1200);
    }

    /**
     * performIdentifierAction runs the item's selection handler as if the user had picked it,
     * without opening the drawer.
     */
    private static void openDrawerItem(Act_Home home, int id) {
        ((NavigationView) home.findViewById(R.id.act_home_nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The tests expect this title to end in "New" while a notice is unread and to lose the suffix
     * once the notices have been opened.
     */
    private static String noticeMenuTitle(Act_Home home) {
        return ((NavigationView) home.findViewById(R.id.act_home_nav_view)).getMenu().findItem(R.id.nav_sub_notice).getTitle().toString();
    }

    /**
     * Act_Mobile_Web_Notice is also passed here, so it must extend Act_Mobile_Web; both screens
     * use the same web view id.
     */
    private static String loadedUrl(Act_Mobile_Web web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static List<String> dialogTexts(AppHost host) {
        // Waits up to ten seconds for a dialog, then gathers every text under its decor view,
        // including button labels.
        host.runUntil(() -> AppHost.latestDialog() != null, 10_000);
        return AppHost.texts(AppHost.latestDialog().getWindow().getDecorView());
    }

    /** J28: Home registers the device for push; a message while the app is up opens its dialog, and its detail button the page. */
    @Test
    public void pushRegistrationAndAMessageReadWhileTheAppIsUp() throws Exception {
        AppHost host = new AppHost();
        Act_Home home = host.openHome();

        // Android runs the registration service Home started (push turned off on this device).
        PushPrefs.setPushState(home, "N");
        // Services are popped by component class until the registration service Home started is
        // found; any other queued services are skipped.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GCMRegistrationIntentService.class.getName()));
        Robolectric.buildService(GCMRegistrationIntentService.class, started).create().startCommand(0, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored appVersion key is what the test takes as the sign that registration has
        // finished; only then are the other keys read.
        host.runUntil(() -> prefs.contains("appVersion"), 30_000);
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        // Only the token's prefix is checked, because the rest of the token varies.
        assertTrue(prefs.getString("registration_id", "").startsWith("APA91b"));
        // The topic subscription is stored in the gcm_pubsub preferences under the topic name,
        // with the same token as its value.
        assertEquals(prefs.getString("registration_id", ""), app.getSharedPreferences("gcm_pubsub", 0).getString("/topics/global", null));
        // the https registration reached the push server with push off: it now reports the device's push as disabled
        ArrayList<HttpParam> device = new ArrayList<>(Arrays.asList(new HttpParam("device_id", My_Application.getAppDeviceId())));
        // The status check is posted as multipart with the device id and an EUC-KR text type, and
        // its plain answer is compared.
        assertEquals("disable", new RemoteClient().postMultipart("http://www.transit.example/app/push_status_check.html", device, RemoteClient.euckrTextType));

        String image = "http://mbus.company.example/app/img/com.telvimex.gj_subway.png";
        // The message carries HTML bold tags; the dialog is expected to show the text with the
        // tags removed, as the next check shows.
        deliverPush("77", "운행 안내", "급행1번이 <b>우회</b> 운행합니다.", NOTICE_URL, image);
        // While the app is running, an incoming push opens Act_Message at once instead of waiting
        // for a tap on the notification.
        host.runUntil(Act_Message.class, 20_000);
        assertTrue(dialogTexts(host).containsAll(Arrays.asList("운행 안내", "급행1번이 우회 운행합니다.", "자세히 보기", "닫기")));
        host.runUntil(() -> notification() != null, 10_000);
        assertEquals("운행 안내", notification().extras.getString(Notification.EXTRA_TITLE));
        // A picture extra is present only when a big-picture style was built from the image URL
        // sent with the push.
        assertNotNull(notification().extras.get(Notification.EXTRA_PICTURE));

        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) host.step(); // the user reads it
        // Because this push has a url, the positive button is the detail button rather than close.
        AppHost.clickPositive(AppHost.latestDialog());
        Act_Mobile_Web web = host.runUntil(Act_Mobile_Web.class, 10_000);
        assertEquals(NOTICE_URL, loadedUrl(web));
        assertEquals("상세 보기", web.getSupportActionBar().getTitle().toString());
        // Opening the detail page is expected to cancel the push's notification.
        assertNull(notification());
        // The view count is looked up by the uid this push was sent with.
        assertEquals("2", new RemoteClient().fetchText("http://push.transit.example/push/view_count.html?uid=77"));

        // The up button on the web screen is expected to return to Home.
        web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        host.runUntil(Act_Home.class, 5_000);
    }

    /** J28 error path: a registration the push server fails is not kept as sent, nor its token. */
    @Test
    public void aFailedPushRegistrationIsNotKeptAsSent() {
        AppHost host = new AppHost();
        host.openHome();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GCMRegistrationIntentService.class.getName()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The failure path is set before the service starts, so its device_register request fails;
        // the finally block clears it even if the wait times out.
        System.setProperty("stub.fail_path", "/app/device_register.html");
        try {
            Robolectric.buildService(GCMRegistrationIntentService.class, started).create().startCommand(0, 1);
            // The wait needs the key to be present, so a failed registration must still store
            // sentTokenToServer, with the value false.
            host.runUntil(() -> prefs.contains("sentTokenToServer"), 30_000);
        } finally {
            System.clearProperty("stub.fail_path");
        }
        // The default of true makes the check pass only when false was actually stored.
        assertFalse(prefs.getBoolean("sentTokenToServer", true));
        assertFalse(prefs.contains("registration_id"));
    }

    /** J28: a message arriving while the app is closed waits as a notification; tapping it opens the app and the message. */
    @Test
    public void aPushTappedWhileTheAppIsClosedOpensThroughTheStart() {
        AppHost host = new AppHost();
        host.openHome();
        // With the popup flag cleared, the app is treated as not running, so the push is expected
        // to stay a notification rather than open a dialog.
        My_Application.setPopupShown(false); // the app has been left (exitApp clears it)

        // No uid, url or image is sent, so the notification has no picture and the message later
        // shows no detail button.
        deliverPush(null, "시간표 변경", "518번 첫차가 05:40으로 바뀝니다.", null, null);
        host.runUntil(() -> notification() != null, 10_000);
        Notification n = notification();
        // The full message text is expected in the big-text style of the notification.
        assertEquals("518번 첫차가 05:40으로 바뀝니다.", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Relaunching the intent saved in the notification's PendingIntent stands for the user
        // tapping it.
        host.launch(shadowOf(n.contentIntent).getSavedIntent());
        // The allowance is long because the tap starts the app from its start screen before the
        // message appears.
        host.runUntil(Act_Message.class, 60_000);
        List<String> texts = dialogTexts(host);
        assertTrue(texts.contains("시간표 변경"));
        assertFalse(texts.contains("자세히 보기")); // no url: only a close button
        // With no url, the positive button is the close button, which returns to Home and clears
        // the notification.
        AppHost.clickPositive(AppHost.latestDialog());
        host.runUntil(Act_Home.class, 10_000);
        assertNull(notification());
    }

    /** J29: the push switch on the information screen posts the change and keeps it on success. */
    @Test
    public void pushSwitchTurnsPushOffAndOn() {
        AppHost host = new AppHost();
        openDrawerItem(host.openHome(), R.id.nav_sub_info);
        Act_App_Information info = host.runUntil(Act_App_Information.class, 10_000);
        SwitchCompat push = info.findViewById(R.id.switch_push);
        // Only "Y" counts as on; any other stored value, null included, is taken as off.
        boolean on = "Y".equals(PushPrefs.getPushState(app)); // as the start synced it from the server
        assertEquals(on, push.isChecked());

        // Two clicks flip the state and then flip it back, so each direction of the change is
        // posted once and the test ends in the starting state.
        for (int i = 0; i < 2; i++) {
            push.performClick();
            on = !on;
            // A fresh local is needed in each pass because the lambda can capture only an
            // effectively final value.
            String expected = on ? "Y" : "N";
            // Waits for the stored state to match and for no dialog to be showing, so the next
            // click is not made while a change is still pending.
            host.runUntil(() -> expected.equals(PushPrefs.getPushState(app)) && AppHost.latestDialog() == null, 10_000);
            assertEquals(on, push.isChecked());
        }
    }

    /** J29 error path: when the server fails the change, the switch turns back, tells so, and the stored state stays. */
    @Test
    public void pushSwitchTurnsBackWhenTheChangeFails() {
        AppHost host = new AppHost();
        openDrawerItem(host.openHome(), R.id.nav_sub_info);
        Act_App_Information info = host.runUntil(Act_App_Information.class, 10_000);
        SwitchCompat push = info.findViewById(R.id.switch_push);
        boolean on = push.isChecked();
        String stored = PushPrefs.getPushState(app);
        // The toast count is taken first, so the final check can tell that exactly one toast was
        // added.
        int toasts = ShadowToast.shownToastCount();

        System.setProperty("stub.fail_path", "/app/push_status_change.html");
        try {
            push.performClick();
            // The failure toast text is the signal that the failed change has been handled.
            host.runUntil(() -> "설정변경에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()), 20_000);
            // Stepping one more second after the toast gives a switch that turned back and posted
            // again time to produce a second toast before the checks run.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) host.step();
        } finally {
            System.clearProperty("stub.fail_path");
        }
        assertEquals(on, push.isChecked());
        assertEquals(stored, PushPrefs.getPushState(app));
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // turned back once, no further change posted
    }

    /** J30: the new notice at start: Home's popup and the "New" mark; the notice screen shows the notices and clears the mark. */
    @Test
    public void newNoticePopupOpensTheNoticesAndClearsTheMark() {
        AppHost host = new AppHost();
        Act_Home home = host.openHome();
        // A new notice at start makes Home show the confirm popup and mark the drawer's notice
        // item.
        assertTrue(dialogTexts(host).contains("새로운 공지사항이 있습니다. 지금 확인하시겠습니까?"));
        assertEquals("공지사항New", noticeMenuTitle(home));

        // Confirming the popup opens the notice screen on the notice URL.
        AppHost.clickPositive(AppHost.latestDialog());
        Act_Mobile_Web_Notice notice = host.runUntil(Act_Mobile_Web_Notice.class, 10_000);
        assertEquals(NOTICE_URL, loadedUrl(notice));
        assertEquals("공지사항", notice.getSupportActionBar().getTitle().toString());
        // Going back to Home is expected to clear the mark, since the notices have now been seen.
        notice.onBackPressed();
        host.runUntil(Act_Home.class, 5_000);
        assertEquals("공지사항", noticeMenuTitle(home));
    }

    /** J30: a new notice the server sends without its popup field gets the "New" mark and no popup. */
    @Test
    public void aNewNoticeWithoutItsPopupFieldIsMarkedWithoutAPopup() {
        AppHost host = new AppHost();
        PrefsStore prefs = new PrefsStore();
        // Uid 3 is the newest notice that the start has stored.
        host.runUntil(() -> prefs.getNoticeInfo(app).getUid() == 3, 10_000); // the app's start has checked the notices
        // Pipe-separated fields: uid 4, a date, an empty popup field, a title and a body.
        System.setProperty("stub.notice_added", "4|2025-03-10||정류장 이름 변경|3월 17일부터 일부 정류장 이름이 바뀝니다.");
        try {
            ((My_Application) app).onCreate(); // the app's process starts again while the server has this notice
            // The stored uid moving to 4 shows that the new notice was recorded even without its
            // popup field.
            host.runUntil(() -> prefs.getNoticeInfo(app).getUid() == 4, 10_000);
            Act_Home home = host.openHome();
            assertEquals("공지사항New", noticeMenuTitle(home));
            assertNull(AppHost.latestDialog());
        } finally {
            System.clearProperty("stub.notice_added");
        }
    }

    /** J30 branches: closing the popup keeps the mark on every drawer screen until the notices are opened from a drawer. */
    @Test
    public void closingThePopupKeepsTheMarkUntilTheNoticesAreOpened() {
        AppHost host = new AppHost();
        Act_Home home = host.openHome();
        // Called only to wait for the popup; its texts are not checked.
        dialogTexts(host);
        assertEquals(3, new PrefsStore().getNoticeInfo(home).getUid()); // the newest notice is kept: it is not new at the next start
        // The negative button closes the popup without opening the notices.
        AppHost.clickButton(AppHost.latestDialog(), Dialog.BUTTON_NEGATIVE);
        // One step lets the dismissal handling run before the title is read.
        host.step();
        assertEquals("공지사항New", noticeMenuTitle(home));

        openDrawerItem(home, R.id.nav_search_station);
        Act_Search_Station_Line search = host.runUntil(Act_Search_Station_Line.class, 10_000);
        NavigationView searchDrawer = search.findViewById(R.id.act_nav_sl_view);
        // The mark is shared state, so the search screen's own drawer shows it too.
        assertEquals("공지사항New", searchDrawer.getMenu().findItem(R.id.nav_sub_notice).getTitle().toString());
        searchDrawer.getMenu().performIdentifierAction(R.id.nav_sub_notice, 0);
        // Finishing the notice screen returns to the search screen, whose drawer is then expected
        // to drop the mark.
        host.runUntil(Act_Mobile_Web_Notice.class, 10_000).finish();
        host.runUntil(Act_Search_Station_Line.class, 5_000);
        assertEquals("공지사항", searchDrawer.getMenu().findItem(R.id.nav_sub_notice).getTitle().toString());
        search.finish();
        host.runUntil(Act_Home.class, 5_000);
        // Home's drawer is expected to drop the mark on its return as well, though the notices
        // were opened from another screen.
        assertEquals("공지사항", noticeMenuTitle(home));
    }

    /** J31: app information, DB version and the company's other apps; an installed one opens, another its store page. */
    @Test
    public void appInformationShowsTheCompanyAppsAndOpensThem() {
        // One of the listed apps is installed by hand so the screen can show both an installed and
        // an uninstalled entry.
        String installed = "com.telvimex.gj_subway";
        PackageInfo subway = new PackageInfo();
        subway.packageName = installed;
        subway.applicationInfo = new ApplicationInfo();
        subway.applicationInfo.packageName = installed;
        shadowOf(app.getPackageManager()).installPackage(subway);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed;
        launcher.activityInfo.name = installed + ".Main";
        launcher.activityInfo.applicationInfo = subway.applicationInfo;
        // The launcher resolve info is keyed to a MAIN/LAUNCHER intent limited to the package, so
        // a launch intent for that package resolves to the Main activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed), launcher);

        AppHost host = new AppHost();
        openDrawerItem(host.openHome(), R.id.nav_sub_info);
        Act_App_Information info = host.runUntil(Act_App_Information.class, 10_000);
        ViewGroup apps = info.findViewById(R.id.layout_app);
        // The app rows are filled asynchronously from the server, so the test waits for the first
        // child.
        host.runUntil(() -> apps.getChildCount() > 0, 10_000);
        List<String> texts = AppHost.texts(info.getWindow().getDecorView());
        // The list of texts is given as the failure message, so a failing check shows everything
        // the screen displayed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("현재 버전 : 20250301", "광주 지하철", "전남 시외버스", "광주 주차장 찾기")));
        // Apps are laid out in rows; child 0 of the first row is the installed app and child 1 is
        // one that is not installed.
        ViewGroup row = (ViewGroup) apps.getChildAt(0);
        ImageView icon = row.getChildAt(0).findViewById(R.id.iv_app_image);
        host.runUntil(() -> icon.getDrawable() != null, 10_000);
        assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth()); // the server's icon

        // The download mark is hidden for an installed app and shown for one that is not.
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.iv_app_download).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.iv_app_download).getVisibility());
        row.getChildAt(0).findViewById(R.id.layout_root).performClick();
        host.step();
        // host.outside records intents that leave the app; the last entry is the launch of the
        // installed app's Main activity.
        assertEquals(installed + ".Main", host.outside.get(host.outside.size() - 1).getComponent().getClassName());

        row.getChildAt(1).findViewById(R.id.layout_root).performClick();
        host.step();
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // An app that is not installed opens its store details page, keyed by its package name.
        assertEquals("market://details?id=com.telvimex.jn_intercity", store.getDataString());
    }

    /** J32: the drawer's feedback item offers the mail apps with the feedback address. */
    @Test
    public void feedbackOpensAMailChooser() {
        AppHost host = new AppHost();
        openDrawerItem(host.openHome(), R.id.nav_sub_message);
        host.step();
        // The feedback item sends a chooser that wraps the real mail intent.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** J33: Home's bottom banner flips through the banners; a tap opens the banner's link. */
    @Test
    public void bannerOnHomeOpensItsLink() {
        AppHost host = new AppHost();
        Act_Home home = host.openHome();
        ViewFlipper flipper = home.findViewById(R.id.m_banner_flipper);
        // Home is expected to hold three banners and to flip through them on its own.
        assertEquals(3, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
        assertTrue(AppHost.texts(flipper.getCurrentView()).contains("광주 시내버스 실시간 도착정보를 확인하세요"));

        // Tapping whichever banner is showing opens its link in the web screen.
        flipper.getCurrentView().performClick();
        Act_Mobile_Web web = host.runUntil(Act_Mobile_Web.class, 10_000);
        assertEquals(NOTICE_URL, loadedUrl(web));
        web.finish();

        // the stop+line screen, opened by a link to stop 2015 and line 518, shows the same banner
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gjbus://open?TYPE=sb&BUSSTOP_ID=2015&LINE_ID=5180"));
        // The link is aimed at Act_Intro so that it goes through the start's link handling, which
        // is expected to open the stop-and-line screen.
        link.setClassName(home, Act_Intro.class.getName());
        host.launch(link);
        // Reaching the stop-and-line screen takes a longer allowance because it loads arrival
        // data.
        Act_Arrival_Station_Line stopLine = host.runUntil(Act_Arrival_Station_Line.class, 20_000);
        ViewFlipper lineFlipper = stopLine.findViewById(R.id.m_banner_flipper);
        assertEquals(3, lineFlipper.getChildCount());
        lineFlipper.getCurrentView().performClick();
        assertEquals(NOTICE_URL, loadedUrl(host.runUntil(Act_Mobile_Web.class, 10_000)));
    }
}
