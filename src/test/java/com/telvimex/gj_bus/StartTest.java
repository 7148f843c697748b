package com.telvimex.gj_bus;

import android.support.design.widget.TabLayout;

import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1, J3: the start downloads the bus DB, shows the tutorial once, and opens Home with its tabs. */
@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void startDownloadsTheBusDbAndOpensHome() {
        Act_Home home = new AppHost().openHome();

        File[] dbs = home.getDatabasePath("x").getParentFile().listFiles((dir, name) -> name.startsWith("bus_db_"));
        assertEquals(1, dbs.length);
        assertTrue(dbs[0].length() > 10_000);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("즐겨찾기", tabs.getTabAt(0).getText().toString());
        assertEquals("+ 경로 추가", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
    }
}
