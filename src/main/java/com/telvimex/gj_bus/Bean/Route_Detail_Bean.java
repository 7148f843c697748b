package com.telvimex.gj_bus.Bean;

/**
 * Start and end stations and first and last run times of a route, all kept as strings.
 */
public class Route_Detail_Bean {
	
	private String startStation;
	private String endStation;
	private String firstTime;
	private String lastTime;
	
	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

}
