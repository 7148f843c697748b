package com.telvimex.gj_bus.Bean;

/**
 * One station on a route with its arrival time. stationName has only a setter.
 * BusLocationXmlParser fills it with one bus: stationName = LINE_ID, stationId = BUS_ID,
 * nodeId = CURR_STOP_ID, direction = CARNO, arrivalTime = CARDY (low-floor flag).
 */
public class Station_Item_Bean {
	String stationName;
	String stationId;
	String nodeId;
	String direction;
	String arrivalTime;
	
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

}
