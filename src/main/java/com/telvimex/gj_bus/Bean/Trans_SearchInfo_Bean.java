package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transit search result, passed as a Parcelable and copyable through clone.
 * Filled from a recently_trans row in column order: originName = st_loc_type, destinationName =
 * st_busstop_id, lineName = st_busstop_name, transferName = st_next_busstop, firstTime = en_loc_type,
 * lastTime = en_busstop_id, fare = en_busstop_name, distance = en_next_busstop.
 */
public class Trans_SearchInfo_Bean implements Parcelable, Cloneable {
	
	String originName;
	String destinationName;
	String lineName;
	String transferName;
	/**
	 * Times, fare and distance are kept as strings rather than numbers.
	 */
	String firstTime;
	String lastTime;
	String fare;
	String distance;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public Trans_SearchInfo_Bean(Parcel in) {
		// The eight strings are read in the order writeToParcel writes them. Reordering one side
		// swaps values such as fare and distance without any error.
		originName = in.readString();
		destinationName = in.readString();
		lineName = in.readString();
		transferName = in.readString();
		firstTime = in.readString();
		lastTime = in.readString();
		fare = in.readString();
		distance = in.readString();
	}
	
	public Trans_SearchInfo_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(originName);
		dest.writeString(destinationName);
		dest.writeString(lineName);
		dest.writeString(transferName);
		dest.writeString(firstTime);
		dest.writeString(lastTime);
		dest.writeString(fare);
		dest.writeString(distance);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<Trans_SearchInfo_Bean> CREATOR = new Parcelable.Creator<Trans_SearchInfo_Bean>() {
		@Override
		public Trans_SearchInfo_Bean createFromParcel(Parcel in) {
			return new Trans_SearchInfo_Bean(in);
		}
		
		@Override
		public Trans_SearchInfo_Bean[] newArray(int size) {
			return new Trans_SearchInfo_Bean[size];
		}
	};

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(String originName) {
		this.originName = originName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getTransferName() {
		return transferName;
	}

	public void setTransferName(String transferName) {
		this.transferName = transferName;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	
}
