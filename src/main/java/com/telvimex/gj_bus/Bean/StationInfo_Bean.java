package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Station details that travel between screens as a Parcelable. clone copies every field value.
 * Filled from a station_info row in column order: stationId = idx, stationName = loc_type,
 * regionName = busstop_id, direction = busstop_name, nextStation = name_e, prevStation = longitude,
 * zoneName = latitude, latitude = ars_id, longitude = next_busstop, stationType = distance.
 */
public class StationInfo_Bean implements Parcelable, Cloneable {
	
	int stationId;
	String stationName;
	String regionName;
	String direction;
	String nextStation;
	String prevStation;
	String zoneName;
	/**
	 * Coordinates are kept as strings, so callers parse them before any numeric use.
	 */
	String latitude;
	String longitude;
	int stationType;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public StationInfo_Bean(Parcel in) {
		// The read order must match writeToParcel exactly: int id, eight strings, then the int
		// type. Inserting a field on one side only shifts all later values.
		stationId = in.readInt();
		stationName = in.readString();
		regionName = in.readString();
		direction = in.readString();
		nextStation = in.readString();
		prevStation = in.readString();
		zoneName = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		stationType = in.readInt();
	}
	
	public StationInfo_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(stationId);
		dest.writeString(stationName);
		dest.writeString(regionName);
		dest.writeString(direction);
		dest.writeString(nextStation);
		dest.writeString(prevStation);
		dest.writeString(zoneName);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeInt(stationType);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<StationInfo_Bean> CREATOR = new Parcelable.Creator<StationInfo_Bean>() {
		@Override
		public StationInfo_Bean createFromParcel(Parcel in) {
			return new StationInfo_Bean(in);
		}
		
		@Override
		public StationInfo_Bean[] newArray(int size) {
			return new StationInfo_Bean[size];
		}
	};

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getNextStation() {
		return nextStation;
	}

	public void setNextStation(String nextStation) {
		this.nextStation = nextStation;
	}

	public String getPrevStation() {
		return prevStation;
	}

	public void setPrevStation(String prevStation) {
		this.prevStation = prevStation;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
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

	public int getStationType() {
		return stationType;
	}

	public void setStationType(int stationType) {
		this.stationType = stationType;
	}
	
}
