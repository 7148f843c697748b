package com.telvimex.gj_bus.Bean;

/**
 * One timetable row: the bus and departure time from each terminus, all kept as strings.
 */
public class Route_Detail_Bean {
	
	private String busIdFrom;
	private String timeFrom;
	private String timeTo;
	private String busIdTo;
	
	public String getBusIdFrom() {
		return busIdFrom;
	}

	public void setBusIdFrom(String busIdFrom) {
		this.busIdFrom = busIdFrom;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	public String getBusIdTo() {
		return busIdTo;
	}

	public void setBusIdTo(String busIdTo) {
		this.busIdTo = busIdTo;
	}

}
