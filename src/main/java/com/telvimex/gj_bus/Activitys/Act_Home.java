/*
 * onCreate sets up the toolbar and drawer, the navigation menu and the tab pager. It then opens
 * the message screen when started from a notification, shows the notice dialog when flagged, and
 * starts push registration. onResume reports the screen view and swaps the menu icon for a badge
 * when a new notice exists, while onStart and onStop run the banner flipper. setupTabs builds the
 * tabs at creation and again when a route editor returns OK, and the drawer takes both the menu
 * icon and the back key.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.Custom.BannerFlipperController;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.gj_bus.Bean.Bus_Arrival_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.GCM.GCMRegistrationIntentService;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.TabPagerAdapter;
import com.telvimex.gj_bus.fragment.EmptyPersonalRouteFragment;
import com.telvimex.gj_bus.fragment.FavoriteFragment;
import com.telvimex.gj_bus.fragment.PersonalRouteFragment;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * 홈 화면: 즐겨찾기와 나만의 경로 탭, 다른 화면과 같은 메뉴, 하단 배너.
 * Act_Intro and Act_Tutorial start it; the route editors return here with request 100.
 */
public class Act_Home extends AppCompatActivity implements DialogCallback {

    /**
     * The screen name sent to the tracker in onResume.
     */
    private final String tag = "Act_Home";

    private Activity activity;
    private Tracker tracker;
    private NavigationHelper navigator;
    private UiHelper badgeHelper;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewFlipper bannerFlipper;
    private BannerFlipperController bannerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        // onResume checks this for null before use.
        tracker = ((My_Application) getApplication()).getTracker();

        // Kept as a field so the anonymous listener below can pass the activity, not itself, to
        // the helpers.
        activity = this;
        navigator = new NavigationHelper();
        badgeHelper = new UiHelper(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar returns it for
        // the next lines.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow becomes a menu icon; onOptionsItemSelected opens the drawer for it instead
        // of going up.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.app_name);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle to the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = findViewById(R.id.act_home_nav_view);
        setupNavigation(navigationView);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        bannerFlipper = findViewById(R.id.m_banner_flipper);
        // Must follow the findViewById calls above, since setupTabs fills viewPager and tabLayout.
        setupTabs();

        // 푸시 메시지로 시작된 경우 메시지 화면을 연다.
        Bundle extras = getIntent().getExtras();
        // Any other extras are ignored.
        if (extras != null && extras.containsKey("key_notification_message")) {
            navigator.startMessageActivity(activity, extras);
        }

        if (My_Application.isPopupNotice()) {
            // Cleared before showing, so the dialog appears once and not on the next creation
            // unless the flag is set again.
            My_Application.setPopupNotice(false);
            // Request code 30 is what onPositiveButtonClicked matches; the negative button needs
            // no handling here.
            MaterialDialog.createBuilder(activity, getSupportFragmentManager())
                    .setTitle(getString(R.string.nav_title_notice))
                    .setMessage(getString(R.string.str_new_notice))
                    .setPositiveButtonText(getString(R.string.str_show_detail))
                    .setNegativeButtonText(getString(R.string.str_close))
                    .setRequestCode(30)
                    .show();
        }

        // Started on every creation of this activity.
        startService(new Intent(activity, GCMRegistrationIntentService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tracker != null) {
            tracker.setScreenName(tag);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // 공지 - 새로운 공지가 있는 경우 업데이트 된다.
        ActionBar actionBar = getSupportActionBar();
        // Read on each resume, so a change made while another screen was in front shows on return;
        // the drawer's notice entry gets the same flag so icon and menu agree.
        boolean newNotice = My_Application.isNewNotice();
        if (newNotice) {
            Drawable icon = badgeHelper.createBadgeDrawable(true);
            actionBar.setHomeAsUpIndicator(icon);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu);
        }
        badgeHelper.updateNoticeMenuItem(navigationView, newNotice);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ArrayList<Bus_Arrival_Bean> banners = My_Application.getBanners();
        // With no banners the flipper is hidden and bannerController keeps whatever it held.
        if (banners != null && !banners.isEmpty()) {
            // A new controller is made on each start with the current banner list.
            bannerController = new BannerFlipperController(this, bannerFlipper);
            bannerController.setBanners(banners);
            bannerFlipper.setVisibility(View.VISIBLE);
        } else {
            bannerFlipper.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flipping stops while the screen is not visible; onStart sets it up again.
        if (bannerController != null)
            bannerController.stopFlipping();
    }

    @Override
    protected void onDestroy() {
        if (bannerController != null)
            bannerController.release();
        super.onDestroy();
    }

    /**
     * 즐겨찾기, 저장된 나만의 경로마다 한 탭, 그리고 경로 추가 탭.
     */
    private void setupTabs() {
        AppDataManager routeStore = AppDataManager.getInstance(activity);
        BusDataQuery busDataQuery = BusDataQuery.getInstance(activity);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Favorites is always the first tab and the add-route tab the last, with one tab per saved
        // route between; a null title list leaves only those two.
        adapter.addFragment(FavoriteFragment.newInstance(), getString(R.string.str_favorite));

        ArrayList<Personal_Route_Title_Bean> titles = routeStore.getPersonalRouteTitles();
        if (titles != null) {
            for (Personal_Route_Title_Bean title : titles) {
                ArrayList<Search_Bean> items = new ArrayList<>();
                // Each route's items are looked up by its id.
                ArrayList<Personal_Route_Item_Bean> itemBeans = routeStore.getPersonalRouteItems(title.getRouteId());
                if (itemBeans != null) {
                    for (Personal_Route_Item_Bean itemBean : itemBeans) {
                        Search_Bean item = navigator.toPersonalSearchBean(busDataQuery, itemBean);
                        // Items that toPersonalSearchBean returns as null are dropped, so a route
                        // can get a tab with fewer items or none.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
                adapter.addFragment(PersonalRouteFragment.newInstance(title, items), title.getRouteName());
            }
        }
        adapter.addFragment(EmptyPersonalRouteFragment.newInstance(null, "register"),
                getString(R.string.str_add_personal_route));

        // A fresh adapter replaces the old one on each call and setupWithViewPager rebuilds the
        // tabs from its titles, so a repeat call shows edited routes.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 나만의 경로 등록/편집 후 탭을 다시 구성한다.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setupTabs();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // 30 is the notice dialog's code from onCreate.
        if (requestCode == 30) {
            navigator.startNoticeActivity(activity);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does it leave through the
        // application's exitApp.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            ((My_Application) getApplication()).exitApp(activity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the menu icon set in onCreate.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 네비게이션 메뉴 처리: 홈은 이 화면이므로 메뉴만 닫는다.
     */
    private void setupNavigation(NavigationView navigation) {
        // The first menu entry is marked as current for this screen.
        navigation.getMenu().getItem(0).setChecked(true);
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_search_station:
                        // Station and line search share one screen; 0 is passed for the station
                        // entry and 1 for the line entry.
                        navigator.startSearchStationLineActivity(activity, 0);
                        break;
                    case R.id.nav_search_line:
                        navigator.startSearchStationLineActivity(activity, 1);
                        break;
                    case R.id.nav_around:
                        navigator.startSearchAroundActivity(activity);
                        break;
                    case R.id.nav_rotate:
                        navigator.startSearchTransferRouteActivity(activity);
                        break;
                    case R.id.nav_sub_notice:
                        navigator.startNoticeActivity(activity);
                        break;
                    case R.id.nav_sub_message:
                        navigator.sendFeedbackEmail(activity);
                        break;
                    case R.id.nav_sub_info:
                        navigator.startAppInformationActivity(activity);
                        break;
                }
                // Ids with no case only close the drawer.
                drawerLayout.closeDrawers();
                // Returning true lets the navigation view show the chosen item as selected.
                return true;
            }
        });
    }
}
