/*
 * Describes one stop of a line, or one bus placed on the line map, and makes it Parcelable. idx
 * goes first as an int, and the fourteen Strings follow in declaration order. Coordinates are kept
 * as text, unlike GeoPoint's doubles, so any drawing or distance code must parse them. Some fields
 * have only setters, but every field is written to the parcel, so nothing is dropped when the bean
 * moves between screens.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stop of a line (line_station_info) or one bus on the line map. location is the next stop,
 * pointType the return flag ("3" turning point, "4" circular). busInfo and lowFlag are set when a bus
 * is at the stop.
 */
public class LineStationLocItem_Bean implements Parcelable {
	
	/**
	 * idx is a primitive, so it defaults to 0 when never set, while every String field defaults to
	 * null.
	 */
	int idx;
	String locType;
	String lineId;
	String lineName;
	String stationId;
	String stationName;
	/**
	 * Coordinates are kept as strings; an unset or unparseable value reaches the parser as is, so
	 * the parsing caller has to deal with it.
	 */
	String latitude;
	String longitude;
	String arsId;
	String pointType;
	String location;
	String busId;
	String arrivalNodeId;
	/**
	 * busInfo and lowFlag stay null for a stop with no bus on it.
	 */
	String busInfo;
	String lowFlag;
	
	// 생성자 메소드 작성
	public LineStationLocItem_Bean(Parcel in) {
		// The read order must match writeToParcel field by field.
		idx = in.readInt();
		locType = in.readString();
		lineId = in.readString();
		lineName = in.readString();
		stationId = in.readString();
		stationName = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		arsId = in.readString();
		pointType = in.readString();
		location = in.readString();
		busId = in.readString();
		arrivalNodeId = in.readString();
		busInfo = in.readString();
		lowFlag = in.readString();
	}
	
	public LineStationLocItem_Bean() {
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because the bean holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int goes first here and is read first with readInt in the constructor. Moving it
		// among the Strings without moving its read would misalign every field that follows.
		dest.writeInt(idx);
		dest.writeString(locType);
		dest.writeString(lineId);
		dest.writeString(lineName);
		dest.writeString(stationId);
		dest.writeString(stationName);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(arsId);
		dest.writeString(pointType);
		dest.writeString(location);
		dest.writeString(busId);
		dest.writeString(arrivalNodeId);
		dest.writeString(busInfo);
		dest.writeString(lowFlag);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<LineStationLocItem_Bean> CREATOR = new Parcelable.Creator<LineStationLocItem_Bean>() {
		@Override
		public LineStationLocItem_Bean createFromParcel(Parcel in) {
			// Called by the framework to rebuild the bean from an Intent or Bundle.
			return new LineStationLocItem_Bean(in);
		}
		
		@Override
		public LineStationLocItem_Bean[] newArray(int size) {
			return new LineStationLocItem_Bean[size];
		}
	};

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getArsId() {
		return arsId;
	}

	public void setArsId(String arsId) {
		this.arsId = arsId;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public void setArrivalNodeId(String arrivalNodeId) {
		this.arrivalNodeId = arrivalNodeId;
	}

	public String getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}

	public String getLowFlag() {
		return lowFlag;
	}

	public void setLowFlag(String lowFlag) {
		this.lowFlag = lowFlag;
	}

}
