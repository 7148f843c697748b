package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * A line's polyline answer. result and count can be set but not read through this class; stations
 * holds the points in order and is stored by reference.
 */
public class LineList_Bean {

	String result;
	String count;
	ArrayList<LineStation_Bean> stations;
	
	public void setResult(String result) {
		this.result = result;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<LineStation_Bean> getStations() {
		return stations;
	}
	public void setStations(ArrayList<LineStation_Bean> stations) {
		this.stations = stations;
	}
	
	
	
}
