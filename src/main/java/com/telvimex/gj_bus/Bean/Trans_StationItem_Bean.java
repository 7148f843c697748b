package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One station on a transit route, passed as a Parcelable and copyable through clone.
 * stationId = item type ("S", "T", "E"), stationName = busstop id, nodeNo = busstop name,
 * routeNo = longitude, zoneName = latitude, regionName = flag or loc type, directionCode = line id,
 * direction = line name, transferInfo = line kind (the colour code).
 */
public class Trans_StationItem_Bean implements Parcelable, Cloneable {
	
	/*--------------------------------------------------------------------------
   멤버 변수 정의
   ---------------------------------------------------------------------------*/
	String stationId;
	String stationName;
	String nodeNo;
	String routeNo;
	String zoneName;
	String regionName;
	/**
	 * directionCode has only a setter, but it is still written to and read from the parcel.
	 */
	String directionCode;
	String direction;
	String transferInfo;
	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public Trans_StationItem_Bean(Parcel in) {
		// The nine strings are read in the order writeToParcel writes them. Keep both lists
		// identical when adding or moving a field.
		stationId = in.readString();
		stationName = in.readString();
		nodeNo = in.readString();
		routeNo = in.readString();
		zoneName = in.readString();
		regionName = in.readString();
		directionCode = in.readString();
		direction = in.readString();
		transferInfo = in.readString();
	}
	
	public Trans_StationItem_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(stationId);
		dest.writeString(stationName);
		dest.writeString(nodeNo);
		dest.writeString(routeNo);
		dest.writeString(zoneName);
		dest.writeString(regionName);
		dest.writeString(directionCode);
		dest.writeString(direction);
		dest.writeString(transferInfo);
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
	public String getNodeNo() {
		return nodeNo;
	}
	public void setNodeNo(String nodeNo) {
		this.nodeNo = nodeNo;
	}
	public String getRouteNo() {
		return routeNo;
	}
	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
	}
	public String getZoneName() {
		return zoneName;
	}
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public void setDirectionCode(String directionCode) {
		this.directionCode = directionCode;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getTransferInfo() {
		return transferInfo;
	}
	public void setTransferInfo(String transferInfo) {
		this.transferInfo = transferInfo;
	}

}
