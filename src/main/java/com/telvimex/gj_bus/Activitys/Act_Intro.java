/*
 * Runs the app's startup sequence on a splash screen. Once the phone-state permission and a device
 * id are in place, it chains asynchronous checks for network, app version, basic data, bus
 * database version and push status, then routes to the tutorial, a deep-linked screen or home.
 * Each AsyncTask's main-thread callback calls a handle…Result method, which either starts the next
 * task or shows a MaterialDialog. The request code of that dialog is what the button callbacks
 * switch on to retry, skip or exit. Fields such as newDbInfo, dbDownType and updateUrl carry state
 * between steps, and every task is kept in a field so cancelAllTasks can stop it.
 */
package com.telvimex.gj_bus.Activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.AVLoadingIndicator.AVLoadingIndicatorView;
import com.telvimex.View.Custom.CircularProgressBar;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.gj_bus.Bean.Guide_Bean;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.Bean.NameCode_Bean;
import com.telvimex.gj_bus.Bean.Pair_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.Timed_Info_Bean;
import com.telvimex.gj_bus.GCM.PushPrefs;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.callback.IntroHandler;
import com.telvimex.gj_bus.parser.WeatherParser;
import com.telvimex.util.BusDatabase;
import com.telvimex.util.BusDbHelper;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.AppLog;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.RemoteClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the button presses of the dialogs it builds through the DialogCallback methods near the
 * end. Each dialog's request code decides which startup step is retried, skipped or ended.
 */
public class Act_Intro extends AppCompatActivity implements DialogCallback {

    /**
     * Used both as the log tag and as the screen name sent to Analytics in onResume.
     */
    private static final String TAG = Act_Intro.class.getSimpleName( );


    /**
     * Holds this same instance once onCreate runs. It serves as the Context for helpers and is
     * read by the inner task classes.
     */
    private FragmentActivity activity;
    private CommonUtils stringUtil;
    private NavigationHelper navigator;
    /**
     * A PrefsStore kept across launches: screen size, basic-data version, stored DB info and the
     * tutorial flag are read and written through it.
     */
    private PrefsStore busDbManager;

    private Tracker tracker;

    /**
     * Bundle forwarded to the home screen. openDefaultScreen replaces it only with non-null
     * extras, and clearIntentExtras can reset it to null.
     */
    private Bundle intentExtras;

    private String deviceId;

    /**
     * Set from the version response only when a newer app version is reported. It is read by the
     * positive button of dialog 20.
     */
    private String updateUrl;
    /**
     * One of "NEW", "UPDATE" or "RELOAD". handleDbVersionResult sets it before showDbDialog, and
     * the download, retry and cancel dialogs all read it afterwards.
     */
    private String dbDownType;
    /**
     * The server's latest DB description, stored after a successful download; currentDbInfo is the
     * description saved on the device.
     */
    private Timed_Info_Bean newDbInfo;
    private Timed_Info_Bean currentDbInfo;

    /**
     * Each start method overwrites its field with a fresh task, because an AsyncTask instance runs
     * only once. Keeping the latest one lets cancelAllTasks reach whichever is still pending.
     */
    private InitTask initTask;
    private AppVersionTask appVersionTask;
    private BasicDataTask basicDataTask;
    private DbVersionTask dbVersionTask;
    private DbDownloadTask dbDownloadTask;
    private PushStatusTask pushStatusTask;

    /**
     * Both are rebuilt by every startDbDownload call and used by DbDownloadTask from onPreExecute
     * until the dialog is dismissed.
     */
    private Dialog progressDialog;
    private CircularProgressBar progressBar;

    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Built during construction on the main thread, so its messages are handled there. The null
     * check covers a message arriving before any download dialog exists.
     */
    private Handler
            dismissHandler =
            new Handler( ) {
                @Override
                public void handleMessage(Message msg) {
                    if (progressDialog != null) {
                        progressDialog.dismiss( );
                    }
                }
            };

    @Override
    protected void onDestroy() {
        // Cancels pending tasks before the activity is torn down so that none of them reports back
        // to a screen that is going away.
        cancelAllTasks( );

        super.onDestroy( );
    }

    /**
     * Skips tasks never started or already FINISHED. cancel(true) also interrupts the worker
     * thread, and AsyncTask then calls onCancelled instead of onPostExecute for that task.
     */
    private void cancelAllTasks() {
        if (initTask != null && initTask.getStatus( ) != AsyncTask.Status.FINISHED) {
            initTask.cancel(true);
        }
        if (appVersionTask != null && appVersionTask.getStatus( ) != AsyncTask.Status.FINISHED) {
            appVersionTask.cancel(true);
        }
        if (basicDataTask != null && basicDataTask.getStatus( ) != AsyncTask.Status.FINISHED) {
            basicDataTask.cancel(true);
        }
        if (dbVersionTask != null && dbVersionTask.getStatus( ) != AsyncTask.Status.FINISHED) {
            dbVersionTask.cancel(true);
        }
        if (dbDownloadTask != null && dbDownloadTask.getStatus( ) != AsyncTask.Status.FINISHED) {
            dbDownloadTask.cancel(true);
        }
        if (pushStatusTask != null && pushStatusTask.getStatus( ) != AsyncTask.Status.FINISHED) {
            pushStatusTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Tasks are cancelled before exiting so that no callback opens another dialog or screen
        // while the app is shutting down.
        cancelAllTasks( );
        ((My_Application) getApplication( )).exitApp(activity);
    }

    @Override
    protected void onResume() {
        super.onResume( );
        if (tracker != null) {
            // Google Analytics Tracker
            // Set screen name.
            tracker.setScreenName(TAG); // 어떤 액티비티인지 넣어준다.

            // Send a screen view.
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder( ).build( ));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intro);

        // Obtain the shared Tracker instance.
        tracker = ((My_Application) getApplication( )).getTracker( );

        // Must be assigned before anything else in onCreate, since helpers and tasks started
        // afterwards read this field.
        activity = this;
        stringUtil = CommonUtils.getInstance( );
        navigator = new NavigationHelper( );
        busDbManager = new PrefsStore( );

        loadingIndicator = findViewById(R.id.avl_loading);

        My_Application.setPopupShown(true);

        IntroHandler.activity = this;

        // The permission check is the only entry into the startup chain; every later step is
        // reached from a callback of the previous one.
        checkPermissions( );
    }

    /**
     * Only request code 52 clears the stored extras; any other code leaves them. After clearing,
     * openDefaultScreen passes null to the home screen unless the launching intent carries extras.
     */
    public void clearIntentExtras(int requestCode) {
        if (requestCode == 52) {
            intentExtras = null;
        }
    }


    private void checkPermissions() {
        // From API 23 on, READ_PHONE_STATE must be granted at runtime. Both rationale branches
        // send the same request under code 213, which onRequestPermissionsResult answers. When the
        // permission is already held, or on older versions, startup continues directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
                // 사용자 권한 요청
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                        Manifest.permission.READ_PHONE_STATE)) {

                    // 이전에 권한 거부 시
                    ActivityCompat.requestPermissions(this,
                                                      new String[]{Manifest.permission.READ_PHONE_STATE},
                                                      213);

                } else {

                    // 최초 요청 또는 '다시 묻지 않기' 체크 시
                    ActivityCompat.requestPermissions(this,
                                                      new String[]{Manifest.permission.READ_PHONE_STATE},
                                                      213);
                }
            } else {
                // 권한 있음, 실행
                verifyDeviceIdAndStart( );
            }
        } else {
            // 마시멜로 미만 버전 실행
            verifyDeviceIdAndStart( );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only code 213 is handled here. On denial the toast is the only reaction: no task is
        // started and the screen stays as it is.
        switch (requestCode) {
            case 213: {
                // The length check makes an empty result array count as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "권한 사용이 허용되었습니다.", Toast.LENGTH_SHORT)
                        .show( );
                    verifyDeviceIdAndStart( );
                } else {
                    Toast.makeText(activity, "권한 사용을 동의해 주셔야 이용이 가능합니다.", Toast.LENGTH_SHORT)
                        .show( );
                }
                break;
            }
            default:

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * The device id is stored statically on the application, and startPushStatusCheck later reads
     * it back through getAppDeviceId. A null or empty id shows dialog 10, whose only button exits
     * the app.
     */
    private void verifyDeviceIdAndStart() {
        String deviceId = new My_Application( ).loadOrCreateDeviceId(activity);
        if (stringUtil.isNotNullOrEmpty(deviceId)) {
            My_Application.setDeviceId(deviceId);

            startUpdateChecks( );
        } else {
            showErrorDialog(10);
        }
    }


    private void startUpdateChecks() {
        // The screen size is saved before any network step, so it is recorded even when startup
        // stops at an error dialog.
        saveScreenSize( );
        startInitTask( );
    }

    private void saveScreenSize() {
        Pair_Bean screenSize = stringUtil.getScreenSize(activity);
        // When getScreenSize returns null nothing is written, so any previously stored size
        // remains.
        if (screenSize != null) {
            busDbManager.saveScreenSize(activity, screenSize);
        }
    }

    private void startInitTask() {
        initTask = new InitTask( );
        initTask.execute( );
    }

    /**
     * The result is -1 both when the network is unavailable and when InitTask is cancelled, and
     * either shows dialog 1. A 0 continues with animation off, because InitTask already made the
     * indicator visible. Any other value is ignored.
     */
    private void handleInitResult(int result) {
        switch (result) {
            case -1:
                hideLoading( );
                showErrorDialog(1);

                break;
            case 0:
                startAppVersionCheck(false);

                break;
        }
    }

    /**
     * The animation flag decides whether the task's onPreExecute shows the indicator. The first
     * pass uses false because the indicator is still visible from InitTask. Retries from dialogs
     * pass true because the error paths hid it before showing the dialog.
     */
    private void startAppVersionCheck(boolean animation) {
        appVersionTask = new AppVersionTask(animation);
        appVersionTask.execute("http://www.transit.example/app/xml/android_app_ver.html");
    }

    private void handleAppVersionResult(Guide_Bean version) {
        // Only the name "UPDATE" stops the chain. "PASS" and a null result, from a failed fetch or
        // a cancel, both continue to basic data, so an unreachable version server never blocks
        // startup.
        if (version != null) {
            if ("UPDATE".equals(version.getName( ))) {
                hideLoading( );
                updateUrl = version.getMemo( );

                showErrorDialog(20);
            } else {
                startBasicDataCheck(false);
            }
        } else {

            startBasicDataCheck(false);

        }
    }


    private void startBasicDataCheck(boolean animation) {
        basicDataTask = new BasicDataTask(animation);
        basicDataTask.execute( );
    }

    /**
     * FAIL is tolerated when a basic-data version was saved on an earlier launch. For example, if
     * the server is unreachable but a version string is stored, startup continues with the old
     * data. On a first launch the same FAIL shows dialog 4, and a cancel shows dialog 3.
     */
    private void handleBasicDataResult(String result) {
        if (result.equals("SUCCESS")) {
            startDbVersionCheck(false);
        } else if (result.equals("CANCEL")) {
            hideLoading( );
            showErrorDialog(3);
        } else {
            if (stringUtil.isNotNullOrEmpty(busDbManager.getBasicDataVersion(activity))) {
                startDbVersionCheck(false);
            } else {
                hideLoading( );
                showErrorDialog(4);
            }
        }
    }


    private void startDbVersionCheck(boolean animation) {
        dbVersionTask = new DbVersionTask(animation);
        dbVersionTask.execute("http://www.transit.example/app/xml/database_ver.html");
    }

    /**
     * The cases are decided as follows. No stored version gives NEW. A stored version differing
     * from the server's gives UPDATE. Equal versions with a DB file shorter than the server size
     * give RELOAD. Equal and complete goes straight to the push check. Versions are compared as
     * exact strings, so stored "12" against server "13" gives UPDATE, and "13" against "13.0"
     * would too. A null result shows dialog 5.
     */
    private void handleDbVersionResult(Timed_Info_Bean newDbInfo) {
        if (newDbInfo != null) {
            this.newDbInfo = newDbInfo;

            // Kept in a field because isDbFileComplete reads the stored DB name from it.
            currentDbInfo = busDbManager.getDbInfo(activity);
            String currentDbVersion = currentDbInfo.getVersion( );

            if (stringUtil.isNotNullOrEmpty(currentDbVersion)) {
                if (currentDbVersion.equals(this.newDbInfo.getVersion( ))) {
                    if (isDbFileComplete( )) {
                        startPushStatusCheck(false);
                    } else {
                        hideLoading( );
                        dbDownType = "RELOAD";
                        showDbDialog( );
                    }

                } else {
                    hideLoading( );
                    dbDownType = "UPDATE";
                    showDbDialog( );
                }
            } else {
                hideLoading( );
                dbDownType = "NEW";
                showDbDialog( );
            }
        } else {
            hideLoading( );
            showErrorDialog(5);
        }
    }


    /**
     * DB 파일 사이즈를 체크하는 함수.
     */
    private boolean isDbFileComplete() {

        // Looks up the stored DB name in databaseList and compares that file's length with the
        // server's size. For example, a server size of 5,000,000 bytes against 4,200,000 on disk
        // gives false and leads to RELOAD, while 5,000,000 or more gives true. The result is false
        // when the name is not listed or the file is missing, and the loop stops at the first
        // matching name.
        boolean isSufficient = false;

        // The file named in the stored info is measured against the new info's size. That
        // comparison only holds because this method is reached when both versions are equal.
        long serverDbSize = newDbInfo.getSize( );
        String dbName = currentDbInfo.getDbName( );

        String[] dbList = activity.databaseList( );
        if (stringUtil.isNonEmptyArray(dbList)) {
            for (String db : dbList) {
                if (db.equals(dbName)) {
                    File dbFile = activity.getDatabasePath(db);
                    if (dbFile.exists( )) {
                        try {
                            // 서버의 DB 사이즈가 내부에 저장된 파일보다 크면 다운로드가 완료되지 않은 파일이다.
                            if (serverDbSize <= dbFile.length( )) {
                                isSufficient = true;
                            }
                        } catch (Exception e) {
                            AppLog.logException(TAG, "checkPerfectBusDatabaseSize error : ", e);
                        }
                    }
                    break;
                }
            }
        }

        return isSufficient;
    }


    /**
     * Reached after the DB is confirmed, freshly downloaded, or skipped through dialog 9. It needs
     * the device id saved by verifyDeviceIdAndStart, and an empty id ends at dialog 10.
     */
    private void startPushStatusCheck(boolean animation) {

        AppLog.logDebug(TAG, "Start check Push Status");

        String deviceId = My_Application.getAppDeviceId( );
        if (stringUtil.isNotNullOrEmpty(deviceId)) {
            pushStatusTask = new PushStatusTask(animation);
            pushStatusTask.execute(deviceId);
        } else {

            hideLoading( );
            showErrorDialog(10);
        }
    }


    /**
     * Runs when the push check finishes, whatever its outcome. finish() at the end is always
     * reached, so the intro screen leaves the back stack on every route.
     */
    private void goToNextScreen() {
        hideLoading( );

        My_Application.setBackgroundSession(BusDbHelper.getInstance(activity.getApplication( )));
        My_Application.endBackgroundSession( );

        My_Application.setSession(BusDatabase.getInstance(activity.getApplication( )));
        My_Application.endSession( );


        // The tutorial screen is opened when isTutorialShown returns true. Deep links and launch
        // extras are considered only when it returns false.
        if (busDbManager.isTutorialShown(activity)) {
            navigator.startTutorialActivity(activity);
        } else {


            Intent intent = getIntent( );
            String action = intent.getAction( );
            // Handles a view intent by reading the BUSSTOP_ID, LINE_ID and TYPE query parameters,
            // with flag "0" and line type "b" preset. For example, TYPE=S with BUSSTOP_ID=123
            // matches "s" case-insensitively and opens the arrival station screen with station id
            // 123 and no line id. A missing or unknown TYPE falls back to home.
            if (Intent.ACTION_VIEW.equals(action)) {


                Uri uri = intent.getData( );


                Search_Bean searchBean = new Search_Bean( );
                searchBean.setFlag("0");
                searchBean.setLineType("b");

                String stationId = uri.getQueryParameter("BUSSTOP_ID");
                if (stringUtil.isNotNullOrEmpty(stationId)) {
                    searchBean.setStationId(stationId);
                }
                String lineId = uri.getQueryParameter("LINE_ID");
                if (stringUtil.isNotNullOrEmpty(lineId)) {
                    searchBean.setLineId(lineId);
                }

                String type = uri.getQueryParameter("TYPE");
                if (stringUtil.isNotNullOrEmpty(type)) {
                    searchBean.setType(type);


                    if (type.equalsIgnoreCase("sb")) {
                        navigator.startArrivalStationLineActivity(activity, searchBean);

                    } else if (type.equalsIgnoreCase("s")) {

                        navigator.startArrivalStationActivity(activity, searchBean);

                    } else if (type.equalsIgnoreCase("b")) {
                        navigator.startLineStationUpDownActivity(activity, searchBean);
                    } else {

                        openDefaultScreen( );

                    }
                } else {
                    openDefaultScreen( );
                }
            } else {
                openDefaultScreen( );
            }
        }
        finish( );
    }


    /**
     * When the launching intent has no extras, the earlier intentExtras value is kept rather than
     * cleared.
     */
    private void openDefaultScreen() {
        Bundle extras = getIntent( ).getExtras( );
        if (extras != null) {
            intentExtras = extras;
        }
        navigator.startHomeActivityWithBundle(activity, intentExtras);
    }

    /**
     * NEW uses code 7 and RELOAD uses code 8; both offer download or exit. Every other value, in
     * practice UPDATE, uses code 9, whose negative button skips the download and continues with
     * the existing DB. None of the dialogs is cancelable, so a button must be pressed.
     */
    private void showDbDialog() {

        if (dbDownType.equals("NEW")) {
            String msg = "『" + activity.getResources( )
                                        .getString(R.string.srb_bus_name) + "』를 이용하기 위해서는 버스 정보 DB가 필요합니다." +
                         "\n" + "지금 다운 받으시겠습니까?";
            MaterialDialog.createBuilder(activity, getSupportFragmentManager( )).setTitle("안내")
                                                                             .setMessage(msg)
                                                                             .setCancelable(false)
                                                                             .setPositiveButtonText(
                                                                               "다운로드")
                                                                             .setNegativeButtonText(
                                                                               "종료하기")
                                                                             .setRequestCode(7)
                                                                             .show( );


        } else if (dbDownType.equals("RELOAD")) {
            MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
              .setTitle("DB 업데이트 안내")
              .setMessage("버스 정보 DB가 정상적이지 않습니다." +
                       "\n\n" +
                       "원활한 사용을 위해 업데이트하여 주시기 바랍니다.")
              .setCancelable(false)
              .setPositiveButtonText("업데이트")
              .setNegativeButtonText("종료하기")
              .setRequestCode(8)
              .show( );

        } else {
            MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
              .setTitle("DB 업데이트 안내")
              .setMessage("버스 정보 DB가 업데이트 되었습니다." +
                       "\n\n" +
                       "원활한 사용을 위해 업데이트하여 주시기 바랍니다.")
              .setCancelable(false)
              .setPositiveButtonText("업데이트")
              .setNegativeButtonText("건너뛰기")
              .setRequestCode(9)
              .show( );


        }
    }

    /**
     * The dialog and progress bar are built before execute because execute runs onPreExecute at
     * once on this thread, and that shows progressDialog and resets progressBar. The cancel
     * listener turns a back press on the cancelable dialog into a task cancel, which leads to the
     * cancel dialog through onCancelled.
     */
    private void startDbDownload(String downType, Timed_Info_Bean newDbInfo) {
        AppLog.logDebug(TAG,
                        "db_down_type : " +
                        downType + " / " +
                        "new_db_ver : " +
                        newDbInfo.getVersion( ));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        progressDialog = new Dialog(activity, R.style.Dialog_DownLoadProgress);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        View dialogView = inflater.inflate(R.layout.progress_download, null);
        progressBar = dialogView.findViewById(R.id.circle_progressbar);
        // A maximum of 100 matches the percentage that doInBackground publishes.
        progressBar.setMax(100);

        progressDialog.setCancelable(true);
        progressDialog.setContentView(dialogView);

        Window window = progressDialog.getWindow( );

        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

        dbDownloadTask = new DbDownloadTask(downType, newDbInfo);
        dbDownloadTask.execute( );

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener( ) {
            @Override
            public void onCancel(DialogInterface dialog) {
                dbDownloadTask.cancel(true);
            }
        });
    }


    /**
     * On success, old DB files are removed only for UPDATE. newDbInfo is then saved and the push
     * check starts with the indicator on, since it was hidden before the DB dialog. CANCEL asks
     * again. Any other result shows dialog 6, whose retry reuses the current dbDownType and
     * newDbInfo fields.
     */
    private void handleDbDownloadResult(String downType, String result) {
        if (result.equals("SUCCESS")) {
            Toast.makeText(activity, "DB 다운로드 완료.", Toast.LENGTH_SHORT)
                .show( );


            if (downType.equals("UPDATE")) {
                removeOldDbFiles( );
            }
            // Saving only after the write and cleanup means a failed or cancelled download leaves
            // the stored version untouched, so the next launch runs the same decision again.
            busDbManager.saveDbInfo(activity, newDbInfo);

            startPushStatusCheck(true);
        } else if (result.equals("CANCEL")) {
            showDownloadCancelDialog(downType);
        } else {
            showErrorDialog(6);
        }
    }


    private void showDownloadCancelDialog(String downType) {
        // NEW reuses code 7, whose negative button exits, because no DB exists yet. UPDATE and
        // RELOAD use code 9, whose negative button continues to the push check.
        if (downType.equals("NEW")) {
            MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
              .setTitle("다운로드 취소")
              .setMessage("앱 사용을 위해 버스 정보 DB가 필요합니다.\n다시 다운로드 하시겠습니까?")
              .setCancelable(false)
              .setPositiveButtonText("다운로드")
              .setNegativeButtonText("종료하기")
              .setRequestCode(7)
              .show( );

        } else {
            MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
              .setTitle("업데이트 취소")
              .setMessage("업데이트가 취소 되었습니다.\n\n원활한 사용을 위해 버스 정보 DB를 업데이트하여 주시기 바랍니다.")
              .setCancelable(false)
              .setPositiveButtonText("다운로드")
              .setNegativeButtonText("건너뛰기")
              .setRequestCode(9)
              .show( );

        }
    }


    /**
     * Scans databaseList and keeps any name containing the new DB name, so the new file and
     * companions whose names extend it survive. It deletes the rest only when isOldBusDbFile
     * accepts them, so unrelated databases are never touched. The boolean from delete is not
     * checked; only thrown exceptions are logged.
     */
    private void removeOldDbFiles() {
        String newDbName = newDbInfo.getDbName( );

        String[] dbList = activity.databaseList( );
        if (stringUtil.isNonEmptyArray(dbList)) {
            for (String db : dbList) {
                if (!db.contains(newDbName)) {
                    if (isOldBusDbFile(db)) {
                        File dbFile = activity.getDatabasePath(db);
                        if (dbFile.exists( )) {
                            try {
                                dbFile.delete( );
                            } catch (Exception e) {
                                AppLog.logException(TAG, "removeOldBusDatabase error : ", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. The appended separator
     * stops a sibling folder sharing a prefix from passing: with folder "/x/databases", a file
     * "/x/databases2/a" fails because it does not start with "/x/databases/". A name such as
     * "../a" resolves outside the folder and also fails.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath( ) + File.separator;
        return file.getCanonicalPath( ).startsWith(base);
    }

    /**
     * Requires "bus_db_" anywhere in the name. The text between the last underscore and the first
     * dot must then parse as yyyyMMdd. For "bus_db_" followed by eight digits and ".db", the
     * checked segment is those eight digits. "bus_db_main.db" yields "main", which fails, and null
     * or empty names give false.
     */
    private boolean isOldBusDbFile(String file) {
        boolean isValid = false;

        if (stringUtil.isNotNullOrEmpty(file)) {
            if (file.matches(".*bus_db_.*")) {
                int dotIndex = file.indexOf('.');
                int underscoreIndex = file.lastIndexOf('_');
                if (dotIndex > -1 && underscoreIndex > -1) {
                    String date = file.substring(underscoreIndex + 1, dotIndex);
                    if (stringUtil.isValidDate(date, "yyyyMMdd")) {
                        isValid = true;
                    }
                }
            }
        }

        return isValid;
    }


    /**
     * Delegates to WeatherParser.parseWeather with the basic-data address and returns its boolean
     * as the success flag. It is called from BasicDataTask's background thread.
     */
    private boolean updateBasicData() {
        WeatherParser weatherParser = new WeatherParser( );
        return weatherParser.parseWeather(activity,
                                          "http://www.transit.example/app/xml/basic_data_2014_1.html");

    }

    /**
     * Returns null only when the fetch throws or yields empty text. Otherwise it returns a bean
     * whose name is update_time when present and whose code is total_count when above zero.
     * update_time is read before total_count is parsed, so a total_count of "abc" still leaves the
     * name set with the code unset. A missing total_count throws on trim and is caught the same
     * way.
     */
    private NameCode_Bean fetchBasicDataInfo(String url) {
        NameCode_Bean info = null;

        RemoteClient client = new RemoteClient( );
        String resultXml = null;
        try {
            resultXml = client.fetchText(url);
        } catch (IOException e) {
            AppLog.logException(TAG, "getServerCodeCount Data Error > ", e);
        }

        if (stringUtil.isNotNullOrEmpty(resultXml)) {
            HashMap<String, String> resultMap;

            int count = 0;
            String updateTime = null;

            try {
                resultMap = stringUtil.parseXmlToMap(resultXml,
                                                     RemoteClient.charsetName,
                                                     "Item");
                updateTime = resultMap.get("update_time[0]");
                count = Integer.parseInt(resultMap.get("total_count[0]")
                                                  .trim( ));
            } catch (Exception e) {
                AppLog.logException(TAG, "Exception : ", e);
            }

            info = new NameCode_Bean( );
            if (stringUtil.isNotNullOrEmpty(updateTime)) {
                info.setName(updateTime);
            }
            if (count > 0) {
                info.setCode(count);
            }
        }

        return info;
    }


    /**
     * Both methods check isShown first so repeated calls change nothing. Hiding uses INVISIBLE,
     * which keeps the indicator's layout space.
     */
    private void showLoading() {
        AppLog.logDebug(TAG, ">> startAnim : " +
                             loadingIndicator.isShown( ));
        if (!loadingIndicator.isShown( )) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingIndicator.isShown( )) {
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dismissal goes through dismissHandler, so it runs as a later message on the main thread
     * rather than inline in the calling callback.
     */
    private void dismissProgressDialog() {
        dismissHandler.sendEmptyMessage(0);
    }

    private void showErrorDialog(int dialogType) {
        // Each dialog's request code equals its dialogType. Types 1 and 10 have only one button,
        // which exits. Types 2 to 6 offer retry or exit, 20 offers update or skip, and unknown
        // types show nothing. Case 7 repeats the NEW prompt of showDbDialog.
        switch (dialogType) {
            case 7:
                String msg = "『" + activity.getResources( )
                                            .getString(R.string.srb_bus_name) + "』를 이용하기 위해서는 버스 정보 DB가 필요합니다." +
                             "\n" + "지금 다운 받으시겠습니까?";

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage(msg)
                  .setCancelable(false)
                  .setPositiveButtonText("다운로드")
                  .setNegativeButtonText("종료하기")
                  .setRequestCode(7)
                  .show( );

                break;

            case 1:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("네트워크 연결 오류")
                  .setMessage("Wi-Fi 수신 감도가 미약 하거나\n무선 네트워크 연결이 되지 않았습니다." +
                           "\n\n확인 후 다시 실행해 주십시요.")
                  .setCancelable(false)
                  .setPositiveButtonText("종료하기")
                  .setRequestCode(1)
                  .show( );

                break;

            case 20:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("업데이트 안내")
                  .setMessage("신규 버전이 등록 되었습니다.\n\n원활한 사용을 위해 업데이트하여 주시기 바랍니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("업데이트")
                  .setNegativeButtonText("건너뛰기")
                  .setRequestCode(20)
                  .show( );

                break;

            case 2:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage("앱 버전 확인에 실패하였습니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("다시 시도")
                  .setNegativeButtonText("종료하기")
                  .setRequestCode(2)
                  .show( );

                break;

            case 4:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage("기본 정보 업데이트에 실패하였습니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("다시 시도")
                  .setNegativeButtonText("종료하기")
                  .setRequestCode(4)
                  .show( );

                break;

            case 3:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage("기본 정보 업데이트가 취소 되었습니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("다시 시도")
                  .setNegativeButtonText("종료하기")
                  .setRequestCode(3)
                  .show( );

                break;

            case 5:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage("버스 DB 버전 확인에 실패하였습니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("다시 시도")
                  .setNegativeButtonText("종료하기")
                  .setRequestCode(5)
                  .show( );

                break;

            case 6:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage("버스 DB 다운로드에 실패하였습니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("다시 시도")
                  .setNegativeButtonText("종료하기")
                  .setRequestCode(6)
                  .show( );

                break;

            case 10:

                MaterialDialog.createBuilder(activity, getSupportFragmentManager( ))
                  .setTitle("안내")
                  .setMessage("앱 데이터 확인에 실패하였습니다.")
                  .setCancelable(false)
                  .setPositiveButtonText("종료하기")
                  .setRequestCode(10)
                  .show( );

                break;
        }
    }


    @Override
    public void onPositiveButtonClicked(int request) {

        // Codes 6, 7, 8 and 9 all start the download with the current dbDownType and newDbInfo.
        // Codes 2 to 5 rerun the failed step with the indicator on, and 1 and 10 exit. Code 20
        // opens updateUrl and exits, doing nothing when updateUrl is empty.
        switch (request) {
            case 7: // 데이터 최초 다운로드
                startDbDownload(dbDownType, newDbInfo);

                break;
            case 9:
                startDbDownload(dbDownType, newDbInfo);
                break;

            case 8:
                startDbDownload(dbDownType, newDbInfo);

                break;
            case 1:
                ((My_Application) getApplication( )).exitApp(activity);
                break;

            case 20:
                if (stringUtil.isNotNullOrEmpty(updateUrl)) {
                    // A view intent on the parsed address lets the system choose the handler. The
                    // app exits right after it is started.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    startActivity(marketIntent);
                    ((My_Application) getApplication( )).exitApp(activity);
                }
                break;

            case 2:
                startAppVersionCheck(true);

                break;

            case 3:
                startBasicDataCheck(true);
                break;

            case 4:
                startBasicDataCheck(true);
                break;

            case 5:
                startDbVersionCheck(true);

                break;

            case 6:
                startDbDownload(dbDownType, newDbInfo);
                break;

            case 10:
                ((My_Application) getApplication( )).exitApp(activity);

                break;

        }
    }

    @Override
    public void onNegativeButtonClicked(int request) {

        // Only 9 and 20 continue startup: 9 skips the DB update and goes to the push check, 20
        // skips the app update and goes to basic data. Every other code, including 7, 8 and 2 to
        // 6, exits the app.
        switch (request) {
            case 9:
                startPushStatusCheck(true);

                break;

            case 20:
                startBasicDataCheck(true);
                break;

            default:

                ((My_Application) getApplication( )).exitApp(activity);

                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int request) {

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString yields null when the key is absent, leaving the field null.
        deviceId = savedInstanceState.getString("key_device_id");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("key_device_id", deviceId);
        super.onSaveInstanceState(outState);
    }


    /**
     * BusDatabase Download Task.
     */
    private class DbDownloadTask extends AsyncTask<Void, Integer, String> {

        /**
         * Each task keeps its own down type and DB info from construction, so routing its result
         * does not depend on the outer fields at completion time.
         */
        private String dbDownType;
        private Timed_Info_Bean newDbInfo;
        /**
         * Acquired in onPreExecute and released in onPostExecute or onCancelled, whichever one
         * AsyncTask calls for this run.
         */
        private PowerManager.WakeLock wakeLock;

        public DbDownloadTask(String downType, Timed_Info_Bean newDbInfo) {

            this.dbDownType = downType;
            this.newDbInfo = newDbInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute( );

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager
              pm =
              (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                      getClass( ).getName( ));
            wakeLock.acquire( );
            // The check keeps the dialog from being shown twice and resets the bar only when it is
            // first shown.
            if (!progressDialog.isShowing( )) {
                progressDialog.show( );
                progressBar.setProgress(0);
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            FileOutputStream os = null;
            InputStream is = null;
            HttpURLConnection urlConnection = null;
            // Stays "FAIL" when the address or name is empty, on any IOException, or for a non-200
            // response.
            String status = "FAIL";

            // 다운로드 경로
            String db_dn_url = newDbInfo.getUrl( );
            String new_db_name = newDbInfo.getDbName( );

            AppLog.logDebug(TAG,
                            "DBDownloadAsyncTask - mDownType : " +
                            dbDownType +
                            " / " +
                            "db_dn_url : " +
                            db_dn_url);

            if (stringUtil.isNotNullOrEmpty(db_dn_url) &&
                stringUtil.isNotNullOrEmpty(new_db_name)) {
                try {

                    // /data/data/패키지명/databases 디렉토리 이름
                    String folder = activity.getDatabasePath(new_db_name).getParent( );
                    File dbFolder = new File(folder);
                    if (!dbFolder.exists( )) {
                        dbFolder.mkdirs( ); // 만약 디렉토리가 존재하지 않을경우 전체경로 생성
                    }

                    // 저장할 파일명을 포함한 전체 경로 설정
                    File outputFile = new File(dbFolder, new_db_name);
                    // The name comes from the server response, so it is checked before any file is
                    // created. A name resolving outside the databases folder aborts as an
                    // IOException and the result stays "FAIL".
                    if (!isInsideFolder(dbFolder, outputFile)) {
                        throw new IOException("Invalid database file name : " + new_db_name);
                    }

                    // 만일 파일이 존재하지 않으면 새로 생성하고 존재하면 지운 후 다시 생성
                    if (!outputFile.exists( )) {
                        outputFile.createNewFile( );
                    } else {
                        outputFile.delete( );
                        outputFile.createNewFile( );
                    }

                    URL url = new URL(db_dn_url);
                    urlConnection = (HttpURLConnection) url.openConnection( );
                    urlConnection.setRequestMethod("GET");

                    // connect
                    urlConnection.connect( );


                    int status_code = urlConnection.getResponseCode( );

                    // Any status other than 200 reads no body and leaves the result as "FAIL".
                    if (status_code == HttpURLConnection.HTTP_OK) {

                        // getContentLength returns -1 when the size is unknown; the progress bar
                        // then never advances.
                        int content_size = urlConnection.getContentLength( );

                        // 입력 스트림 구함
                        is = urlConnection.getInputStream( );

                        os = new FileOutputStream(outputFile);


                        // 다운로드 진행...........
                        int totalRead = 0;
                        byte[] bytes = new byte[1024]; // 다운로드 버퍼

                        int read;


                        while (true) {
                            read = is.read(bytes);

                            // read returns -1 at end of stream, and 0 is treated as the end too.
                            if (read <= 0) {
                                break;
                            }
                            // Cancellation is checked once per chunk, so cancel(true) stops the
                            // copy within one 1024-byte buffer. The loop then still sets
                            // "SUCCESS", but AsyncTask calls onCancelled for a cancelled task, so
                            // that value never reaches handleDbDownloadResult.
                            if (isCancelled( )) {
                                break;
                            }

                            // 파일 스트림 기록
                            os.write(bytes, 0, read);

                            // 프로그래스바 작업
                            totalRead += read;

                            // The float division gives the percentage. With 2048 bytes expected,
                            // the first 1024-byte read publishes 50; integer division would give 0
                            // until the last chunk.
                            if (content_size > 0) {
                                // 백분율을 구함
                                publishProgress((int) ((totalRead / (float) content_size) *
                                                       100));
                            }
                        }

                        os.close( );            // 파일스트림 닫기

                        status = "SUCCESS";
                    }

                } catch (IOException error) {

                    AppLog.logException(TAG,
                                        "DBDownloadAsyncTask Error: ",
                                        error);
                } finally {

                    // Runs on every path, including the early IOException, so both streams are
                    // closed and the connection is released.
                    try {

                        if (os != null) {
                            os.close( );
                        }
                        if (is != null) {
                            is.close( );
                        }
                    } catch (IOException ex) {

                        AppLog.logException(TAG,
                                            "DBDownloadAsyncTask finally IOException : ",
                                            ex);
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect( );
                    }
                }
            }

            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Runs on the main thread, so the bar can be updated directly.
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The lock is released first, then the result is routed, and the dialog dismissal is
            // queued last.
            wakeLock.release( );

            handleDbDownloadResult(dbDownType, result);

            dismissProgressDialog( );
        }

        @Override
        protected void onCancelled() {
            wakeLock.release( );

            dismissProgressDialog( );
            // A cancel from leaving the screen (cancelAllTasks) shows nothing; the user's cancel asks again.
            if (!isFinishing( ) && !isDestroyed( )) {
                handleDbDownloadResult(dbDownType, "CANCEL");
            }

            super.onCancelled( );
        }
    }


    /**
     * Posts the device id and turns the response into the stored push state. Its outcome never
     * changes navigation: any run that is not cancelled ends in goToNextScreen.
     */
    private class PushStatusTask extends AsyncTask<String, Void, Void> {

        boolean showLoading = false;

        public PushStatusTask(boolean anim) {

            showLoading = anim;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute( );

            if (showLoading) {
                showLoading( );
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            String deviceId = params[0];

            AppLog.logDebug(TAG, "PushStatusCheckAsyncTask : " +
                                 deviceId);

            // Skips the network call when the task was cancelled before it began.
            if (!isCancelled( )) {

                ArrayList<HttpParam> postParams = new ArrayList<>( );
                postParams.add(new HttpParam("device_id", deviceId));

                RemoteClient client = new RemoteClient( );

                String pushResult;
                try {
                    pushResult = client
                      .postMultipart("http://www.transit.example/app/push_status_check.html",
                                                                            postParams,
                                                                            RemoteClient.euckrTextType);

                    AppLog.logDebug(TAG, "Status result : " + pushResult);
                    if (stringUtil.isNotNullOrEmpty(pushResult)) {

                        // Only "enable" or "disable", in any case, change the stored state, to "Y"
                        // or "N". Any other or empty response leaves it unchanged.
                        if (pushResult.equalsIgnoreCase("enable")) {

                            PushPrefs.setPushState(activity, "Y");
                        } else if (pushResult.equalsIgnoreCase("disable")) {

                            PushPrefs.setPushState(activity, "N");
                        }
                    }
                } catch (IOException e) {
                    AppLog.logException(TAG, "AppVerCheckAsyncTask my_HTTP.getString2Get ex : ", e);
                }
            }

            return null;
        }

        /**
         * The value is always null; navigation continues even after a failed request.
         */
        @Override
        protected void onPostExecute(Void success) {
            onPushStatusChecked(success);
        }

        protected void onPushStatusChecked(Void success) {

            goToNextScreen( );
        }

        /**
         * Unlike the other tasks it reports nothing on cancel, so a cancelled push check never
         * navigates.
         */
        @Override
        protected void onCancelled() {

            super.onCancelled( );
        }
    }

    private class DbVersionTask extends AsyncTask<String, Void, Timed_Info_Bean> {
        boolean showLoading = false;

        public DbVersionTask(boolean anim) {
            showLoading = anim;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute( );
            if (showLoading) {
                showLoading( );
            }
        }

        @Override
        protected Timed_Info_Bean doInBackground(String... url) {
            Timed_Info_Bean dbVer = null;

            AppLog.logDebug(TAG, "DBVerCheckAsyncTask url " +
                                 url[0]);

            if (!isCancelled( )) {
                RemoteClient client = new RemoteClient( );

                String response = null;
                try {
                    response = client.fetchText(url[0]);
                } catch (IOException e) {
                    AppLog.logException(TAG,
                                        "DBVerCheckAsyncTask my_HTTP.getString2Get ex : ",
                                        e);
                }

                if (response != null) {

                    dbVer = new Timed_Info_Bean( );
                    HashMap<String,
                            String>
                      map =
                      stringUtil.parseXmlToMap(response,
                                               RemoteClient.charsetName,
                                               "Item");

                    try {

                        // Only the [0] entries are read. db_size goes through parseLong, and that
                        // size later decides whether an existing file counts as complete.
                        String db_name = map.get("db_name[0]");
                        String db_version = map.get("db_version[0]");
                        String down_url = map.get("download_url[0]");
                        long db_size = stringUtil.parseLong(
                          map.get("db_size[0]"));

                        dbVer.setDbName(db_name);
                        dbVer.setVersion(db_version);
                        dbVer.setUrl(down_url);
                        dbVer.setSize(db_size);
                    } catch (Exception e) {

                        AppLog.logException(TAG,
                                            "DBVerCheckAsyncTask xml2HashMap ex : ",
                                            e);
                    }
                }

            }
            return dbVer;
        }

        @Override
        protected void onPostExecute(Timed_Info_Bean dbInfo) {
            onDbVersionFetched(dbInfo);
        }

        protected void onDbVersionFetched(Timed_Info_Bean dbInfo) {
            handleDbVersionResult(dbInfo);
        }

        @Override
        protected void onCancelled() {
            // A cancel is treated like a failed fetch and shows dialog 5, unless the screen is
            // being left.
            if (!isFinishing( ) && !isDestroyed( )) {
                handleDbVersionResult(null);
            }
            super.onCancelled( );
        }


    }


    /**
     * Basic-Data Check Task.
     */
    private class BasicDataTask extends AsyncTask<Void, Void, String> {
        boolean showLoading = false;

        public BasicDataTask(boolean anim) {

            showLoading = anim;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute( );

            if (showLoading) {
                showLoading( );
            }
        }

        @Override
        protected String doInBackground(Void... url) {
            // Only "SUCCESS" or "FAIL" comes from here; "CANCEL" is produced by onCancelled alone.
            String result = "FAIL";

            if (!isCancelled( )) {

                String
                  currentVersionCode =
                  busDbManager.getBasicDataVersion(activity);

                NameCode_Bean
                  basicInfo =
                  fetchBasicDataInfo("http://www.transit.example/app/xml/basic_data_check.html");
                // A null basicInfo leaves "FAIL". With a stored version, an equal server
                // update_time succeeds without downloading, while a different one runs
                // updateBasicData and saves the new value only on success. For example, stored "A"
                // and server "A" gives "SUCCESS" with no download. An empty server update_time
                // gives "FAIL".
                if (basicInfo != null) {

                    if (stringUtil.isNotNullOrEmpty(currentVersionCode)) {

                        String updateTime = basicInfo.getName( );
                        if (stringUtil.isNotNullOrEmpty(updateTime)) {

                            // 버전이 같으면 업데이트 할 필요 없고, 다르면 버전코드 저장한다.
                            if (currentVersionCode.equals(updateTime)) {

                                result = "SUCCESS";
                            } else {
                                boolean success = updateBasicData( );
                                if (success) {
                                    busDbManager.saveBasicDataVersion(activity,
                                                                      updateTime);
                                    result = "SUCCESS";
                                }
                            }
                        }
                    } else {
                        // On a first run no comparison is made: the data is always downloaded and
                        // the server's value saved only if that succeeds.
                        String newVersionCode = basicInfo.getName( );

                        boolean success = updateBasicData( );
                        if (success) {
                            busDbManager.saveBasicDataVersion(activity,
                                                              newVersionCode);
                            result = "SUCCESS";
                        }
                    }

                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onBasicDataChecked(result);
        }

        protected void onBasicDataChecked(String result) {
            handleBasicDataResult(result);
        }

        @Override
        protected void onCancelled() {
            // Ends at dialog 3 through handleBasicDataResult, unless the screen is being left.
            String result = "CANCEL";
            if (!isFinishing( ) && !isDestroyed( )) {
                handleBasicDataResult(result);
            }
            super.onCancelled( );
        }


    }


    /**
     * App version check Task.
     */
    private class AppVersionTask extends AsyncTask<String, Void, Guide_Bean> {

        boolean showLoading = false;

        public AppVersionTask(boolean anim) {
            showLoading = anim;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute( );
            if (showLoading) {
                showLoading( );
            }
        }

        @Override
        protected Guide_Bean doInBackground(String... url) {
            // For example, installed versionCode 11 against a server code of 12 gives "UPDATE".
            // The installed name goes in address, the server version name in phone and the
            // download address in memo. A server code of 11, or a missing one that parseIntOrZero
            // turns into 0, gives "PASS".
            Guide_Bean version = null;

            AppLog.logDebug(TAG, "AppVerCheckAsyncTask : " +
                                 url[0]);

            if (!isCancelled( )) {
                RemoteClient client = new RemoteClient( );

                String response = null;
                try {
                    response = client.fetchText(url[0]);
                } catch (IOException e) {
                    AppLog.logException(TAG,
                                        "AppVerCheckAsyncTask my_HTTP.getString2Get ex : ",
                                        e);
                }

                if (response != null) {
                    version = new Guide_Bean( );
                    HashMap<String,
                            String>
                      map =
                      stringUtil.parseXmlToMap(response,
                                               RemoteClient.charsetName,
                                               "Item");
                    int newAppVersionCode = 0;
                    String newAppVersion = "";
                    String downUrl = "";

                    try {

                        newAppVersionCode =
                          stringUtil.parseIntOrZero(
                            map.get("new_version_code[0]"));
                        newAppVersion = map.get("new_version[0]");
                        downUrl = map.get("download_url[0]");

                    } catch (Exception e) {

                        AppLog.logException(TAG,
                                            "AppVerCheckAsyncTask xml2HashMap ex : ",
                                            e);
                    }

                    int appVersionCode = 0;
                    String appVersionName = null;

                    // Reads the installed package's own versionCode and versionName.
                    try {
                        PackageInfo
                          packageInfo =
                          activity.getPackageManager( )
                                  .getPackageInfo(activity.getPackageName( ), 0);
                        appVersionCode = packageInfo.versionCode;
                        appVersionName = packageInfo.versionName;

                    } catch (PackageManager.NameNotFoundException e) {
                        AppLog.logException(TAG,
                                            "PackageInfo NameNotFoundException : ",
                                            e);
                    }

                    // An installed code of 0 means the package lookup failed, and the check then
                    // passes rather than asking for an update.
                    if (appVersionCode == 0) {
                        version.setName("PASS");
                    } else {

                        if (newAppVersionCode > appVersionCode) {
                            version.setName("UPDATE");
                            version.setAddress(appVersionName);
                            version.setPhone(newAppVersion);
                            version.setMemo(downUrl);
                        } else {
                            version.setName("PASS");
                        }
                    }
                }
            }
            return version;
        }

        @Override
        protected void onPostExecute(Guide_Bean version) {
            onAppVersionFetched(version);
        }

        protected void onAppVersionFetched(Guide_Bean version) {
            handleAppVersionResult(version);
        }

        /**
         * A cancel reports null, which continues to the basic-data check like a failed fetch
         * instead of showing an error, unless the screen is being left.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled( );
            if (!isFinishing( ) && !isDestroyed( )) {
                handleAppVersionResult(null);
            }
        }


    }


    /**
     * Only tests network availability in the background. Its onPreExecute always shows the
     * indicator, which the first-pass tasks rely on by passing false.
     */
    private class InitTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            showLoading( );
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;

            if (!((My_Application) activity.getApplication( )).isNetworkAvailable( )) {
                // -1 marks an unavailable network; handleInitResult turns it into dialog 1.
                result = -1;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onInitChecked(result);
        }

        protected void onInitChecked(Integer result) {
            handleInitResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled( );
            // A cancel reports -1 and shows the network dialog, unless the screen is being left.
            if (!isFinishing( ) && !isDestroyed( )) {
                handleInitResult(-1);
            }
        }


    }
}
