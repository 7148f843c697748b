package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * name and direction can be set but not read through this class; stations is stored by reference.
 * As a polyline answer: name = result, direction = count, stations = the points in order.
 */
public class LineList_Bean {

	String name;
	String direction;
	ArrayList<LineStation_Bean> stations;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public ArrayList<LineStation_Bean> getStations() {
		return stations;
	}
	public void setStations(ArrayList<LineStation_Bean> stations) {
		this.stations = stations;
	}
	
	
	
}
