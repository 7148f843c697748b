/*
 * Holds one entry of a personal route in memory, linked to its title through parentIdx. It is not
 * Parcelable, so it cannot be put into an Intent extra as it is.
 */
package com.telvimex.gj_bus.Bean;

/**
 * One row of personal_items: a stop and line under the personal route title parentIdx.
 */
public class Personal_Route_Item_Bean {
	
	/**
	 * Both ids are longs, wide enough for SQLite row ids.
	 */
	long idx;
	long parentIdx;
	String locType;
	String transType;
	String stationId;
	String lineId;
	/**
	 * position is an int and defaults to 0 until it is set.
	 */
	int position;
	String name;
	String subTitle;
	
	public Personal_Route_Item_Bean() {
	}
	
	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public long getParentIdx() {
		return parentIdx;
	}

	public void setParentIdx(long parentIdx) {
		this.parentIdx = parentIdx;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

}
