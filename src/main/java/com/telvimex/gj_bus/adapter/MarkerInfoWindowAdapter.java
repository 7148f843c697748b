/*
 * Supplies Google Maps info-window contents from a map of markers to station beans. The view held
 * by the marker's bean becomes the contents. getInfoWindow returns null, so the map draws its
 * default frame around them.
 */
package com.telvimex.gj_bus.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.telvimex.GoogleMap_v2.MapWrapperLayout;
import com.telvimex.gj_bus.Bean.StationView_Bean;

import java.util.HashMap;

public class MarkerInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

	private HashMap<com.google.android.gms.maps.model.Marker, StationView_Bean> markerInfos;

	private MapWrapperLayout mapWrapper;

	public MarkerInfoWindowAdapter(HashMap<com.google.android.gms.maps.model.Marker, StationView_Bean> infos) {
		this.markerInfos = infos;
	}

	@Override
	public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
		ViewGroup parent = null;
		StationView_Bean item = this.markerInfos.get(marker);
		if (item != null) {
			parent = item.getView();

			if (parent != null) {
				// Setting up the infoWindow with current's marker info
				if (mapWrapper != null) {
					this.mapWrapper.setMarkerWithInfoWindow(marker, parent);
				}
			}

		}

		// Null, when the marker has no bean or the bean no view, lets the map use its default
		// contents.
		return parent;
	}

	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
		return null;
	}

}
