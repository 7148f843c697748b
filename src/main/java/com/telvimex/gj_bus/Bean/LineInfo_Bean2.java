package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * A line's stop-list result. The stations list is kept by reference, not copied. rowCount (the
 * stop count) can be set but not read here, and resultMsg has no setter. resultCode is "SUCCESS"
 * or "ERROR".
 */
public class LineInfo_Bean2 {
	String rowCount;
	String resultCode;
	String resultMsg;
	ArrayList<LineStationLocItem_Bean> stations;
	
	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public ArrayList<LineStationLocItem_Bean> getStations() {
		return stations;
	}
	public void setStations(ArrayList<LineStationLocItem_Bean> stations) {
		this.stations = stations;
	}
	
	
	
}
