package com.telvimex.gj_bus.Bean;

/**
 * Arrival data for one bus at one station. All values are kept as strings.
 * BannerXmlParser fills it with one banner: routeNo = uid, stationName = banner (image URL or
 * text), direction = img_type, stationId = link, nodeId = bgcolor, plateNo = bg_img.
 */
public class Bus_Arrival_Bean {
	
	String routeNo;
	String stationName;
	String direction;
	String stationId;
	String nodeId;
	String plateNo;
	
	public String getStationName() {
		return stationName;
	}
	/**
	 * routeNo has only a setter.
	 */
	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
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
	public String getPlateNo() {
		return plateNo;
	}
	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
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

}
