/*
 * The Parcel constructor and writeToParcel move all ten fields in one fixed order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Station details that travel between screens as a Parcelable. clone copies every field value.
 * Filled from a station_info row in column order (stationId is its idx); distance is set by the
 * nearby search.
 */
public class StationInfo_Bean implements Parcelable, Cloneable {
	
	/**
	 * An int, unlike busStopId and arsId, which are kept as strings.
	 */
	int stationId;
	String locType;
	String busStopId;
	String busStopName;
	String nameEn;
	/**
	 * Coordinates are kept as strings, so callers must parse them before doing any arithmetic.
	 */
	String longitude;
	String latitude;
	String arsId;
	String nextBusStop;
	int distance;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Every field is an int or a String, so the copy shares no state that could change and
		// affect the original.
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public StationInfo_Bean(Parcel in) {
		// Reads an int, eight strings and then an int, the same order writeToParcel uses; adding
		// or moving a field on only one side makes every later field read the wrong value.
		stationId = in.readInt();
		locType = in.readString();
		busStopId = in.readString();
		busStopName = in.readString();
		nameEn = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		arsId = in.readString();
		nextBusStop = in.readString();
		distance = in.readInt();
	}
	
	/**
	 * Used to fill a bean through its setters; fields start as null or 0 until they are set.
	 */
	public StationInfo_Bean() {
	}
	
	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(stationId);
		dest.writeString(locType);
		dest.writeString(busStopId);
		dest.writeString(busStopName);
		dest.writeString(nameEn);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(arsId);
		dest.writeString(nextBusStop);
		dest.writeInt(distance);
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

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public String getBusStopId() {
		return busStopId;
	}

	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
	}

	public String getBusStopName() {
		return busStopName;
	}

	public void setBusStopName(String busStopName) {
		this.busStopName = busStopName;
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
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

	public String getArsId() {
		return arsId;
	}

	public void setArsId(String arsId) {
		this.arsId = arsId;
	}

	public String getNextBusStop() {
		return nextBusStop;
	}

	public void setNextBusStop(String nextBusStop) {
		this.nextBusStop = nextBusStop;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
	
}
