/*
 * Hosts two search tabs, station search at index 0 and line search at index 1, under a toolbar
 * with a navigation drawer. The starting tab comes from saved state, otherwise from an intent
 * extra, otherwise 0, and it is applied once the pager is built. Page changes write the index back
 * and keep the drawer's checked entry in step: tab 1 checks menu item 2, and any other tab checks
 * item 1. Drawer entries switch tabs, close this screen, or open other screens, and onResume swaps
 * the home icon and the notice entry according to My_Application.isNewNotice().
 */
package com.telvimex.gj_bus.Activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.Custom.NestingViewPager;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.fragment.LineSearchFragment;
import com.telvimex.gj_bus.fragment.SearchStationFragment;
import com.telvimex.util.AppLog;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 정류장/버스 노선  검색 화면
 *
 */
public class Act_Search_Station_Line extends AppCompatActivity {

    /**
     * Used as the log tag and as the analytics screen name.
     */
    private static final String tag = Act_Search_Station_Line.class.getSimpleName();

    private Tracker tracker;

    private AppCompatActivity activity;
    private NavigationHelper navigator;
    private UiHelper uiHelper;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    private TabLayout tabLayout;
    private NestingViewPager viewPager;

    /**
     * Bundle key under which onSaveInstanceState stores the selected tab and onCreate reads it
     * back.
     */
    private final String tabKey = "key_selected_tab_idx";
    /**
     * Index of the current pager page: 0 for stations, 1 for lines. It is kept current by
     * onPageSelected and is also read to choose the checked drawer entry.
     */
    private int selectedTab = 0;

    @Override
    protected void onResume() {
        super.onResume();

        if (tracker != null) {
            tracker.setScreenName(tag);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Runs on every resume, so a notice flag that changed while the screen was away is shown
        // on return.
        if (navigationView != null) {

            // 공지 - 새로운 공지가 있는 경우 업데이트 된다.
            updateHomeIndicator();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_station_line);

        // Obtain the shared Tracker instance.
        My_Application application = (My_Application) getApplication();
        tracker = application.getTracker();

        activity = this;
        navigator = new NavigationHelper();
        uiHelper = new UiHelper(activity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The home button shows a menu icon, and onOptionsItemSelected opens the drawer instead of
        // navigating up.
        ab.setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.page_name_search);

        drawerLayout = findViewById(R.id.drawer_layout);

        // 네비게이션 뷰 설정
        navigationView = findViewById(R.id.act_nav_sl_view);
        // This runs before selectedTab is read from saved state or the intent, so at this point
        // the menu check uses the initial value 0.
        if (navigationView != null) {
            setupNavigation(navigationView);
        }

        // Both overrides only delegate to the superclass; syncState below aligns the toggle with
        // the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // Saved state takes precedence over the launching intent. getInt returns 0 when the key is
        // missing.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt(tabKey);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // An intent without this extra leaves the default tab, 0.
                selectedTab = bundle.getInt("search_station_line_tab_key", 0);
            }
        }

        // The pager is built only after selectedTab is settled, because setupViewPager ends by
        // moving to that index.
        setupViewPagerIfReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // 선택된 탭 저장
        outState.putInt(tabKey, selectedTab);

        super.onSaveInstanceState(outState);
    }

    private void updateHomeIndicator() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // A new notice swaps in a badge drawable as the home icon and marks the notice entry
            // in the drawer; otherwise the plain menu icon and an unmarked entry are restored.
            boolean newNotice = My_Application.isNewNotice();

            AppLog.logDebug(tag, "changeHomeAsUpIndicator >>>>>> " + newNotice);

            if (newNotice) {
                Drawable icon = uiHelper.createBadgeDrawable(true);
                actionBar.setHomeAsUpIndicator(icon);

                uiHelper.updateNoticeMenuItem(navigationView, true);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu);

                uiHelper.updateNoticeMenuItem(navigationView, false);
            }
        }
    }

    private void setupViewPagerIfReady() {
        if (viewPager != null) {
            setupViewPager();
        }
    }

    /**
     * The order of addFragment calls sets the tab indices: station search becomes 0 and line
     * search becomes 1. The index mapping in onPageSelected and setupNavigation relies on this
     * order.
     */
    private void setupViewPager() {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // 1. 정류장 검색
        adapter.addFragment(SearchStationFragment.newInstance("arrival"),
                getResources().getString(R.string.str_station));

        // 2. 버스 노선 검색 화면
        adapter.addFragment(LineSearchFragment.newInstance(),
                getResources().getString(R.string.str_line));

        // Set up the Adapter of fragment
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recording the position here is what lets onSaveInstanceState preserve the tab
                // the user last viewed.
                selectedTab = position;

                if (navigationView != null) {
                    // 선택 전환
                    if (selectedTab == 1) {
                        // Line search (tab 1) maps to menu item 2, and station search maps to item
                        // 1, matching the check made in setupNavigation.
                        navigationView.getMenu().getItem(2).setChecked(true);
                    } else {
                        navigationView.getMenu().getItem(1).setChecked(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The keyboard is hidden only once a swipe has fully settled, not while the page
                // is still moving.
                if (state == ViewPager.SCROLL_STATE_IDLE) {

                    uiHelper.hideKeyboard(viewPager);
                }
            }
        });

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager creates one tab per adapter page and takes the tab titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // The stored index is applied last, after the adapter and listeners are attached.
        viewPager.setCurrentItem(selectedTab);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first; when the drawer is closed, it finishes the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer from the start edge instead of going up.
                drawerLayout.openDrawer(GravityCompat.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * 네비게이션 메뉴 처리
     */
    private void setupNavigation(NavigationView v) {
        // 현재 탭에 맞는 메뉴 체크
        if (selectedTab == 1) {
            // Picks the menu entry for the current tab using the same mapping as onPageSelected.
            v.getMenu().getItem(2).setChecked(true);
        } else {
            v.getMenu().getItem(1).setChecked(true);
        }

        v.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Home finishes this screen. Station and line switch the pager page, and
                // onPageSelected then updates the checked entry. Around and transfer open another
                // screen and finish this one. Notice, feedback mail and app info open on top
                // without finishing.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        finish();
                        break;
                    case R.id.nav_search_station:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.nav_search_line:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.nav_around:
                        navigator.startSearchAroundActivity(activity);

                        // 현재 화면 Close
                        finish();
                        break;
                    case R.id.nav_rotate:
                        navigator.startSearchTransferRouteActivity(activity);

                        // 현재 화면 Close
                        finish();
                        break;
                    case R.id.nav_sub_notice:

                        // 공지사항 보기
                        navigator.startNoticeActivity(activity);
                        break;
                    case R.id.nav_sub_message:
                        navigator.sendFeedbackEmail(activity);
                        break;
                    case R.id.nav_sub_info:

                        // 앱 정보 화면 이동
                        navigator.startAppInformationActivity(activity);
                        break;
                }

                // Close drawer
                drawerLayout.closeDrawers();

                // Every selection closes the drawer above and returns true, so the tapped entry is
                // shown as selected.
                return true;
            }
        });
    }

    //================================================= View Pager Adapter

    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Parallel lists filled together by addFragment, so index i of titles labels index i of
         * fragments.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance that was added at that position instead of creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to treat every page as changed, so a data-set change
            // removes and re-creates all pages.
            return POSITION_NONE;
        }
    }

}
