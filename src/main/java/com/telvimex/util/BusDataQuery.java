/*
 * Exposes bus line, station, nearby-stop and direct-route lookups on a BusDatabase taken from the
 * My_Application session. Every method wraps one or more dataSource calls in try/catch and returns
 * null or a partial result instead of throwing. Only getLineInfo and getStationInfo log what they
 * catch. getInstance keeps one shared object for the process, while the public constructor builds
 * independent ones. getTransferRoutes chains findCommonLineIds, getLineKind and
 * findStationsBetween to turn the lines shared by two stops into route beans.
 */
package com.telvimex.util;

import android.content.Context;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.Bean.Transfer_Bean;
import com.telvimex.gj_bus.My_Application;

import java.util.ArrayList;

public class BusDataQuery {

    private static final String TAG = BusDataQuery.class.getSimpleName();
    /**
     * Created on the first getInstance call. Later calls ignore the Context they pass and return
     * this object.
     */
    private static BusDataQuery instance;
    /**
     * Every query dereferences this inside a try block. If the session gave back null, the
     * resulting NullPointerException is caught and each query returns null instead of failing.
     */
    private BusDatabase dataSource = null;

    /**
     * Reuses the source from My_Application.getSession() when it exists. Otherwise it passes
     * BusDatabase.getInstance(context) to setSession() and calls endSession() before reading it back.
     */
    public BusDataQuery(Context context) {

        if (My_Application.getSession() != null) {
            dataSource = My_Application.getSession();
        } else {
            My_Application.setSession(BusDatabase.getInstance(context));
            My_Application.endSession();
            dataSource = My_Application.getSession();
        }
    }

    public static BusDataQuery getInstance(Context context) {
        if (instance == null) {
            instance = new BusDataQuery(context);
        }
        return instance;
    }

    public ArrayList<LineInfo_Bean> getLineInfoList(String query) {
        ArrayList<LineInfo_Bean> result = null;
        // The exception is swallowed without logging, so a null result may mean the lookup failed.
        // Callers must check for null before iterating.
        try {
            result = dataSource.findLinesByName(query);
        } catch (Exception e) {
        }

        return result;
    }

    public LineInfo_Bean getLineInfo(String lineId) {
        LineInfo_Bean result = null;
        try {
            result = dataSource.findLineById(lineId);
        } catch (Exception e) {
            // Unlike the list lookups, a failure here is logged before null is returned.
            AppLog.logException(TAG, "getLineInfoItem error : ", e);
        }

        return result;
    }

    public String getLineKind(String lineId) {
        String result = null;
        try {
            result = dataSource.getLineKind(lineId);
        } catch (Exception e) {
        }

        return result;
    }

    public ArrayList<LineInfo_Bean> getLineInfosByCode(String code) {
        ArrayList<LineInfo_Bean> result = null;
        try {
            result = dataSource.findLinesByStopId(code);
        } catch (Exception e) {
        }

        return result;
    }

    public String getLineTerminal(String lineId) {
        String result = null;
        try {
            // The value comes from the source's getNextBusstop for this line id.
            result = dataSource.getNextBusstop(lineId);
        } catch (Exception e) {
        }

        return result;
    }

    public ArrayList<StationInfo_Bean> getStationInfoList(String query) {
        ArrayList<StationInfo_Bean> result = null;
        try {
            result = dataSource.findStationsByName(query);
        } catch (Exception e) {
        }
        return result;
    }

    public StationInfo_Bean getStationInfo(String id) {
        StationInfo_Bean result = null;
        try {
            result = dataSource.findStationById(id);
        } catch (Exception e) {
            AppLog.logException(TAG, "getStationInfoItem error : ", e);
        }
        return result;
    }

    public ArrayList<StationInfo_Bean> getNearbyStations(double latitude, double longitude, double distance) {
        ArrayList<StationInfo_Bean> result = null;
        try {
            // distance is passed through unchanged; its unit and meaning are defined by
            // findStationsNearby.
            result = dataSource.findStationsNearby(latitude, longitude, distance);
        } catch (Exception e) {
        }
        return result;
    }

    public ArrayList<LineStationLocItem_Bean> getLineStationLocations(String id) {
        ArrayList<LineStationLocItem_Bean> result = null;
        try {
            result = dataSource.findLineStations(id);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns one route per line shared by both stops, with no transfer station or end line stops.
     * The result is null when there are no common lines.
     */
    public ArrayList<Transfer_Bean> getTransferRoutes(String startId, String endId) {
        ArrayList<Transfer_Bean> result = null;
        // Shared helper used for the null-or-empty checks on lists and ids below.
        CommonUtils utils = CommonUtils.getInstance();

        try {
            ArrayList<String> commonLines = dataSource.findCommonLineIds(startId, endId);
            // result is allocated only once common lines exist. An empty returned list therefore
            // means shared lines were found, but none had stations between the two stops.
            if (utils.hasItems(commonLines)) {
                result = new ArrayList();
                int size = commonLines.size();
                for (int i = 0; i < size; ++i) {
                    String commonLine = commonLines.get(i);
                    // Null or empty line ids are skipped. For commonLines ["12", "", "34"], only
                    // 12 and 34 are queried; if only 12 has stations, the result holds one bean.
                    if (utils.isNotNullOrEmpty(commonLine)) {
                        // The call goes through this class's wrapper, so a failed kind lookup
                        // passes null into findStationsBetween instead of ending the loop.
                        String lineKind = getLineKind(commonLine);
                        ArrayList<Trans_StationItem_Bean> stations = dataSource.findStationsBetween(commonLine, lineKind, startId, endId);
                        // Lines that have no stations between the stops are dropped, so each bean
                        // in the result has a non-empty station list.
                        if (utils.hasItems(stations)) {
                            Transfer_Bean bean = new Transfer_Bean();
                            // Start and end line ids are the same, and all transfer fields stay
                            // null, because the whole trip stays on one line.
                            bean.setRouteType("D");
                            bean.setTransferStopId(null);
                            bean.setStartLineId(commonLine);
                            bean.setEndLineId(commonLine);
                            bean.setStartLineStations(stations);
                            bean.setTransferStation(null);
                            bean.setEndLineStations(null);
                            result.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }
}
