package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One station on a transit route, passed as a Parcelable and copyable through clone.
 * itemType is "S", "T" or "E" (start line, transfer stop, end line); locType is the loc type, or
 * "0" for a stop from the server; lineKind is the colour code.
 */
public class Trans_StationItem_Bean implements Parcelable, Cloneable {
	
	/*--------------------------------------------------------------------------
   멤버 변수 정의
   ---------------------------------------------------------------------------*/
	String itemType;
	String busStopId;
	String busStopName;
	String longitude;
	String latitude;
	String locType;
	/**
	 * lineId has only a setter, but it is still written to and read from the parcel.
	 */
	String lineId;
	String lineName;
	String lineKind;
	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public Trans_StationItem_Bean(Parcel in) {
		// The nine strings are read in the order writeToParcel writes them. Keep both lists
		// identical when adding or moving a field.
		itemType = in.readString();
		busStopId = in.readString();
		busStopName = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		locType = in.readString();
		lineId = in.readString();
		lineName = in.readString();
		lineKind = in.readString();
	}
	
	public Trans_StationItem_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(itemType);
		dest.writeString(busStopId);
		dest.writeString(busStopName);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(locType);
		dest.writeString(lineId);
		dest.writeString(lineName);
		dest.writeString(lineKind);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<Trans_StationItem_Bean> CREATOR = new Parcelable.Creator<Trans_StationItem_Bean>() {
		@Override
		public Trans_StationItem_Bean createFromParcel(Parcel in) {
			return new Trans_StationItem_Bean(in);
		}
		
		@Override
		public Trans_StationItem_Bean[] newArray(int size) {
			return new Trans_StationItem_Bean[size];
		}
	};
	
	/*--------------------------------------------------------------------------
   메소드 정의
   ---------------------------------------------------------------------------*/
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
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
	public String getLocType() {
		return locType;
	}
	public void setLocType(String locType) {
		this.locType = locType;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getLineKind() {
		return lineKind;
	}
	public void setLineKind(String lineKind) {
		this.lineKind = lineKind;
	}

}
