/*
 * Pairs a view group with the station info it displays; both are set once in the constructor, kept
 * by reference, and have no setters.
 */
package com.telvimex.gj_bus.Bean;

import android.view.ViewGroup;

public class StationView_Bean {

	private StationInfo_Bean stationInfo;
	private ViewGroup view;

	public StationView_Bean(ViewGroup view, StationInfo_Bean stationInfo) {
		super();
		this.view = view;
		this.stationInfo = stationInfo;
	}

	public ViewGroup getView() {
		return view;
	}

	public StationInfo_Bean getStationInfo() {
		return stationInfo;
	}
}
