package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * The stations list is kept by reference, not copied. lineName can be set but not read here, and
 * lineType has no setter.
 * As a line's stop-list result: stations = the stops, lineId = result code ("SUCCESS" or
 * "ERROR"), lineType = result message, lineName = stop count.
 */
public class LineInfo_Bean2 {
	String lineName;
	String lineId;
	String lineType;
	ArrayList<LineStationLocItem_Bean> stations;
	
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getLineType() {
		return lineType;
	}
	public ArrayList<LineStationLocItem_Bean> getStations() {
		return stations;
	}
	public void setStations(ArrayList<LineStationLocItem_Bean> stations) {
		this.stations = stations;
	}
	
	
	
}
