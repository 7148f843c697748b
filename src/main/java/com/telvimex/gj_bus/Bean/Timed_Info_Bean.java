package com.telvimex.gj_bus.Bean;

/**
 * Route, station and direction with a long timestamp. Its unit is whatever the caller stores.
 */
public class Timed_Info_Bean {
	
	String routeNo;
	String stationName;
	String direction;
	long timestamp;
	
	public String getRouteNo() {
		return routeNo;
	}
	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
