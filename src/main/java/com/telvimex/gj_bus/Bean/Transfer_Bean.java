package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * One leg of a transfer route. startName, endName and time can be set but not read here.
 * name = route type ("D" direct, "N" with a transfer), startName = transfer stop id, endName =
 * first line id, time = second line id, stations = first line's stops, transferStation = the
 * transfer stop, alternatives = second line's stops.
 */
public class Transfer_Bean {
	String name;
	String startName;
	String endName;
	String time;
	ArrayList<Trans_StationItem_Bean> stations;
	/**
	 * A single station kept apart from the stations list; null until set.
	 */
	Trans_StationItem_Bean transferStation;
	/**
	 * Lists are held by reference, so later changes by the caller show through the getters.
	 */
	ArrayList<Trans_StationItem_Bean> alternatives;	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<Trans_StationItem_Bean> getStations() {
		return stations;
	}

	public void setStations(ArrayList<Trans_StationItem_Bean> stations) {
		this.stations = stations;
	}

	public Trans_StationItem_Bean getTransferStation() {
		return transferStation;
	}

	public void setTransferStation(Trans_StationItem_Bean transferStation) {
		this.transferStation = transferStation;
	}

	public ArrayList<Trans_StationItem_Bean> getAlternatives() {
		return alternatives;
	}

	public void setAlternatives(ArrayList<Trans_StationItem_Bean> alternatives) {
		this.alternatives = alternatives;
	}
	
	
}
