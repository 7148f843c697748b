package com.telvimex.gj_bus.Bean;

/**
 * A latitude and longitude in degrees.
 */
public class GeoPoint {
	
	double latitude;
	double longitude;
	
	public GeoPoint() {
	}
	
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
