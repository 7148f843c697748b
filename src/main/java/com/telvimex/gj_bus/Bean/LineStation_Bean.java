package com.telvimex.gj_bus.Bean;

/**
 * One point of a line's polyline. seq (the idx) and linkSeq have setters only, so code outside
 * the package cannot read them back from this bean.
 */
public class LineStation_Bean {

	
	private int seq;
	private String longitude;
	private String latitude;
	private String linkSeq;

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLinkSeq(String linkSeq) {
		this.linkSeq = linkSeq;
	}

	
	
}
