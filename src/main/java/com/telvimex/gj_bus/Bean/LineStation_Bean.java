package com.telvimex.gj_bus.Bean;

/**
 * seq and arrivalInfo have setters only, so code outside the package cannot read them back from
 * this bean.
 * As a polyline point: seq = idx, stationName = longitude, stationId = latitude,
 * arrivalInfo = link_seq.
 */
public class LineStation_Bean {

	
	private int seq;
	private String stationName;
	private String stationId;
	private String arrivalInfo;

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setArrivalInfo(String arrivalInfo) {
		this.arrivalInfo = arrivalInfo;
	}

	
	
}
