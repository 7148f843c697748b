/*
 * Supplies info-window contents from a marker-to-station map, returning the station bean's
 * prebuilt view for that marker. When a map wrapper was given, the marker and view are also handed
 * to it. The single-argument constructor leaves the wrapper null, so that step is skipped.
 */
package com.telvimex.gj_bus.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.telvimex.GoogleMap_v2.MapWrapperLayout;
import com.telvimex.gj_bus.Bean.StationView_Bean;

import java.util.HashMap;

public class MarkerInfoWindowAdapter2 implements GoogleMap.InfoWindowAdapter {
	private HashMap<Marker, StationView_Bean> markerInfos;
	private MapWrapperLayout mapWrapper;

	public MarkerInfoWindowAdapter2(MapWrapperLayout mapWrapper,
			HashMap<Marker, StationView_Bean> markerInfos) {
		this.mapWrapper = mapWrapper;
		this.markerInfos = markerInfos;
	}
	
	public MarkerInfoWindowAdapter2(HashMap<Marker, StationView_Bean> markerInfos) 
	{
		this.markerInfos = markerInfos;
	}

	@Override
	public View getInfoContents(Marker marker) {
		StationView_Bean info = markerInfos.get(marker);
		ViewGroup view = null;
		if (info != null) {
			view = info.getView();
			if (view != null) {				
				if (mapWrapper != null) {
					mapWrapper.setMarkerWithInfoWindow(marker, view);
				}
			}
		}
		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, so the map asks getInfoContents for the
		// inner view.
		return null;
	}
}
