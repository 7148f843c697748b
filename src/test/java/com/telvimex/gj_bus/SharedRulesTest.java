/*
 * Checks shared rules through the app's own classes once Home has opened, so the downloaded bus
 * database and open sessions are in place. Station search goes through BusDataQuery, the user's
 * favourites, recent stops and personal routes through AppDataManager, and NavigationHelper builds
 * the query strings that the parsers then read. setUp opens a fresh Home before each test and
 * binds the BusDataQuery instance to it. Station results are compared as sorted id lists built by
 * ids.
 */
package com.telvimex.gj_bus;

import android.text.SpannableStringBuilder;

import com.telvimex.gj_bus.Activitys.Act_Home;
import com.telvimex.gj_bus.Bean.ArrivalList_Bean;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Transfer_Bean;
import com.telvimex.gj_bus.parser.ArrivalXmlParser;
import com.telvimex.gj_bus.parser.PolylineXmlParser;
import com.telvimex.gj_bus.parser.RouteStationParser;
import com.telvimex.gj_bus.parser.TransferParser;
import com.telvimex.host.AppHost;
import com.telvimex.host.HostRunner;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 3's rules, through the app's own classes after the start (downloaded bus DB, open sessions). */
@RunWith(HostRunner.class)
public class SharedRulesTest {
    private final NavigationHelper nav = new NavigationHelper();
    private Act_Home home;
    private BusDataQuery db;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly opened Home, whose start has already filled the bus
        // database.
        home = new AppHost().openHome();
        db = BusDataQuery.getInstance(home);
    }

    /** busstop ids of the stations. */
    private static String ids(List<StationInfo_Bean> stations) {
        // A TreeSet sorts and removes duplicate ids, so results compare the same whatever order
        // the query returns; a null list gives "[]".
        TreeSet<String> out = new TreeSet<>();
        if (stations != null) for (StationInfo_Bean s : stations) out.add(s.getBusStopId());
        return out.toString();
    }

    @Test
    public void busDatabaseFindsStationsByInitialsArsNumberAndDistance() {
        // A query of initial consonants alone matches station names by their initials; the next
        // line mixes a full syllable with an initial.
        assertEquals("[2009, 2010]", ids(db.getStationInfoList("ㅎㅈ")));
        assertEquals("[2005, 2006]", ids(db.getStationInfoList("상ㅁ")));
        // A number is matched as an ARS number; the four-digit query is expected to match two
        // stops, and one more digit narrows the result to 2016.
        assertEquals("[2015, 2016]", ids(db.getStationInfoList("1108")));
        assertEquals("[2016]", ids(db.getStationInfoList("11082")));
        // A query that matches nothing yields null rather than an empty list, as does the empty
        // query below.
        assertNull(db.getStationInfoList("ㅋㅋ"));
        // The text of an empty SpannableStringBuilder is the empty string, as an empty text field
        // would give.
        String emptyField = new SpannableStringBuilder().toString(); // an empty text field's text
        assertNull(db.getStationInfoList(emptyField));
        assertEquals(0, CommonUtils.getInstance().parseIntOrZero(emptyField));
        assertEquals("[2015, 2016]", ids(db.getNearbyStations(35.1598816, 126.8517528, 100)));
        // Even a zero radius keeps 2015, so the stop at the exact point given is always included.
        assertEquals("[2015]", ids(db.getNearbyStations(35.1598816, 126.8517528, 0)));
    }

    @Test
    public void userDatabaseKeepsFavouritesRecentSearchesAndPersonalRoutes() {
        AppDataManager store = AppDataManager.getInstance(home);
        // Looking up ARS 11081 gives stop 2015, which the checks below use.
        StationInfo_Bean cityHall = db.getStationInfoList("11081").get(0);

        // favourites: listed highest position first; registered checks; delete
        Search_Bean stop = store.insertFavorite(nav.toStationSearchBean(cityHall));
        Search_Bean stopLine = store.insertFavorite(nav.toStationLineSearchBean(cityHall, db.getLineInfo("5180")));
        assertTrue(store.isRegisteredStationScrap("2015") && store.isRegisteredStationLineScrap("2015", "5180"));
        assertFalse(store.isRegisteredLineScrap("5180"));
        // The newer entry lists first until the stop's position is raised to 5, which moves the
        // stop to the top.
        assertEquals(stopLine.getId(), store.getFavoriteList().get(0).getId());
        store.updateFavoritePosition(stop.getId(), 5);
        assertEquals(stop.getId(), store.getFavoriteList().get(0).getId());
        // Only the plain stop favourite counts here; the stop-and-line entry is not a station
        // favourite.
        assertEquals(1, store.getFavoriteStations().size());
        assertTrue(store.deleteFavoriteById(stop.getId()));
        assertFalse(store.isRegisteredStationScrap("2015"));

        // recent stops: a repeated search keeps one row; clearing leaves none
        store.registerRecentStation(cityHall);
        store.registerRecentStation(db.getStationInfoList("11041").get(0));
        store.registerRecentStation(cityHall);
        // Only ids 2009 and 2015 remain, with 2015 searched twice.
        assertEquals("[2009, 2015]", ids(store.getRecentStations()));
        assertTrue(store.deleteAllRecentStations());
        // After clearing, the list is null rather than empty.
        assertNull(store.getRecentStations());

        // personal routes: the two default titles, a new one with an item, deleted with its items
        assertEquals(2, store.getPersonalRouteTitles().size());
        Personal_Route_Title_Bean title = store.insertPersonalRouteTitle("학교");
        // The route item is built from the stop-and-line favourite and the new title's route id.
        assertTrue(store.insertPersonalRouteItem(nav.toPersonalRouteItem(title.getRouteId(), stopLine)));
        // Converting the stored item back through the database yields the original stop and line
        // ids.
        Search_Bean back = nav.toPersonalSearchBean(db, store.getPersonalRouteItems(title.getRouteId()).get(0));
        assertEquals("2015 5180", back.getStationId() + " " + back.getLineId());
        assertTrue(store.deletePersonalRouteTitle(title.getRouteId()));
        assertEquals(2, store.getPersonalRouteTitles().size());
        // Deleting a title removes its items too, and an empty list is returned rather than null.
        assertTrue(store.getPersonalRouteItems(title.getRouteId()).isEmpty());
    }

    @Test
    public void parsersReadTheServersAnswersToNavigationHelpersQueries() throws Exception {
        String arrive = "http://api.gwangju.go.kr/xml/arriveInfo";
        // An empty stop id yields an empty query, as the next line shows.
        assertEquals("?serviceKey=YOUR_SERVICE_KEY&BUSSTOP_ID=2005", nav.buildBusStopQuery("2005"));
        assertEquals("", nav.buildBusStopQuery(""));
        ArrivalXmlParser arrivals = new ArrivalXmlParser(home);
        ArrivalList_Bean atSangmu = arrivals.parseArrivals(arrive + nav.buildBusStopQuery("2006"));
        assertEquals("SUCCESS", atSangmu.getResultCode());
        assertFalse(atSangmu.getArrivalItems().isEmpty());
        ArrivalList_Bean noStop = arrivals.parseArrivals(arrive + nav.buildBusStopQuery("9999"));
        // An unknown stop is answered with result code ERROR and a message, not with an exception.
        assertEquals("ERROR 정류장 정보가 없습니다.", noStop.getResultCode() + " " + noStop.getResultMsg());
        // stops late on their lines (2006 on 급행1, 2016 on 518) always have a bus coming while buses run
        assertEquals("5180", arrivals.parseArrivalsByLine(arrive + nav.buildBusStopQuery("2016"), "5180").getArrivalInfo().getLineId());

        String trans = "http://transit.example/app/xml/xml_trans_list.html";
        assertEquals("?BUSSTOP_ID_S=2015&BUSSTOP_ID_E=2009", nav.buildStopRangeQuery("2015", "2009"));
        // A null end stop gives an empty query rather than one with a missing value.
        assertEquals("", nav.buildStopRangeQuery("2015", null));
        Transfer_Bean direct = new RouteStationParser().getRouteStationList(trans + nav.buildStopRangeQuery("2015", "2009")).get(0);
        assertEquals("518 2009", direct.getStartLineStations().get(0).getLineName() + " " + direct.getTransferStation().getBusStopId());
        Transfer_Bean change = new RouteStationParser().getRouteStationList(trans + nav.buildStopRangeQuery("2001", "2014")).get(0);
        // A trip that needs a change reports 2005 as its transfer stop.
        assertEquals("2005", change.getTransferStation().getBusStopId());
        // When no route joins the two stops, the list is empty, not null.
        assertTrue(new RouteStationParser().getRouteStationList(trans + nav.buildStopRangeQuery("2017", "2013")).isEmpty());

        String times = "http://mbus.transit.example/app/json/bus_time_table.html";
        // The dashed date is sent with its dashes removed.
        assertEquals("?LINE_ID=5180&BASE_DATE=20250303", nav.buildLineDateQuery("5180", "2025-03-03"));
        assertEquals("05:20", new TransferParser().parseTransfers(times + nav.buildLineDateQuery("5180", "2025-03-03")).get(0).getTimeFrom());
        // A date with an impossible month and day makes the parser return null.
        assertNull(new TransferParser().parseTransfers(times + nav.buildLineDateQuery("5180", "2025-13-45")));

        String poly = "http://bus-app.example/app/xml/xml_polyline_info.html";
        assertEquals(9, new PolylineXmlParser().parsePolyline(poly + nav.buildLineIdParam("5180")).getStations().size());
        assertNull(new PolylineXmlParser().parsePolyline(poly + nav.buildLineIdParam("9999")).getStations()); // result ERROR

        // labels the screens show
        assertEquals("→ 상무역 방향", nav.buildDirectionLabel("상무역"));
        assertEquals("광주공항 → 유스퀘어", nav.buildArrowText("광주공항", "유스퀘어"));
        // The minute label comes back as a CharSequence, so it is compared as a string.
        assertEquals("5 분", nav.buildMinuteLabel("5", 1f).toString());
        // A null flag is not read as one.
        assertTrue(nav.isFlagZero("0") && !nav.isFlagZero("1") && !nav.isFlagOne(null));
        LineInfo_Bean line = db.getLineInfo("5180");
        // The range text joins the line's up and down direction names with " ~ ".
        assertEquals(line.getDirUpName() + " ~ " + line.getDirDownName(), nav.buildLineRangeText(line));
    }
}
