package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * A route with its stations. The list is null until set, and the getter returns that same list
 * instance.
 * BusLocationXmlParser fills it: routeId = ROW_COUNT, routeName = RESULT_CODE,
 * routeDirection = RESULT_MSG, stationItems = the buses.
 */
public class Station_List_Bean {
	
	String routeId;
	String routeName;
	String routeDirection;
	ArrayList<Station_Item_Bean> stationItems;
	
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public void setRouteDirection(String routeDirection) {
		this.routeDirection = routeDirection;
	}
	public ArrayList<Station_Item_Bean> getStationItems() {
		return stationItems;
	}
	public void setStationItems(ArrayList<Station_Item_Bean> stationItems) {
		this.stationItems = stationItems;
	}
	

}
