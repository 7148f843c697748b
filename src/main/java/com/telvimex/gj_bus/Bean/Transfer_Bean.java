/*
 * Holds one route found by a transfer search as up to three parts: the stops ridden on the first
 * line, the stop where the rider changes, and the stops ridden on the second line. Each part is
 * stored by reference as given to its setter, and any part never set reads back as null.
 */
package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * One transfer route. transferStopId, startLineId and endLineId can be set but not read here.
 * routeType is "D" (direct) or "N" (with a transfer).
 */
public class Transfer_Bean {
	String routeType;
	String transferStopId;
	String startLineId;
	String endLineId;
	/**
	 * Stored and returned as the same list object, so changes the caller makes to it after setting
	 * are seen through the getter.
	 */
	ArrayList<Trans_StationItem_Bean> startLineStations;
	/**
	 * Nothing here requires this or endLineStations to be set, so a caller reading a route must be
	 * ready for null in either.
	 */
	Trans_StationItem_Bean transferStation;
	ArrayList<Trans_StationItem_Bean> endLineStations;	
	
	public String getRouteType() {
		return routeType;
	}

	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	public void setTransferStopId(String transferStopId) {
		this.transferStopId = transferStopId;
	}

	public void setStartLineId(String startLineId) {
		this.startLineId = startLineId;
	}

	public void setEndLineId(String endLineId) {
		this.endLineId = endLineId;
	}

	public ArrayList<Trans_StationItem_Bean> getStartLineStations() {
		return startLineStations;
	}

	public void setStartLineStations(ArrayList<Trans_StationItem_Bean> startLineStations) {
		this.startLineStations = startLineStations;
	}

	public Trans_StationItem_Bean getTransferStation() {
		return transferStation;
	}

	public void setTransferStation(Trans_StationItem_Bean transferStation) {
		this.transferStation = transferStation;
	}

	public ArrayList<Trans_StationItem_Bean> getEndLineStations() {
		return endLineStations;
	}

	public void setEndLineStations(ArrayList<Trans_StationItem_Bean> endLineStations) {
		this.endLineStations = endLineStations;
	}
	
	
}
