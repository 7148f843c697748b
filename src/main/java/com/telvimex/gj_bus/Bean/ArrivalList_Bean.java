package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * A route with its arrival items. The list is null until set, and the getter returns that same
 * list, so changes made by callers affect this bean.
 */
public class ArrivalList_Bean {
	String routeName;
	String routeType;
	String routeDirection;
	
	ArrayList<ArrivalInfo_Item_Bean> arrivalItems;
	
	public String getRouteName() {
		return routeName;
	}
	
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	public String getRouteType() {
		return routeType;
	}
	
	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}
	public String getRouteDirection() {
		return routeDirection;
	}
	public void setRouteDirection(String routeDirection) {
		this.routeDirection = routeDirection;
	}
	public ArrayList<ArrivalInfo_Item_Bean> getArrivalItems() {
		return arrivalItems;
	}
	public void setArrivalItems(ArrayList<ArrivalInfo_Item_Bean> arrivalItems) {
		this.arrivalItems = arrivalItems;
	}

}
