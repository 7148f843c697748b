package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transit search result, passed as a Parcelable and copyable through clone.
 * Filled from a recently_trans row in column order: the start stop's st_ columns, then the end
 * stop's en_ columns.
 */
public class Trans_SearchInfo_Bean implements Parcelable, Cloneable {
	
	String startLocType;
	String startBusStopId;
	String startBusStopName;
	String startNextBusStop;
	/**
	 * The end stop's columns.
	 */
	String endLocType;
	String endBusStopId;
	String endBusStopName;
	String endNextBusStop;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public Trans_SearchInfo_Bean(Parcel in) {
		// The eight strings are read in the order writeToParcel writes them. Reordering one side
		// swaps values such as the end stop's name and next stop without any error.
		startLocType = in.readString();
		startBusStopId = in.readString();
		startBusStopName = in.readString();
		startNextBusStop = in.readString();
		endLocType = in.readString();
		endBusStopId = in.readString();
		endBusStopName = in.readString();
		endNextBusStop = in.readString();
	}
	
	public Trans_SearchInfo_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(startLocType);
		dest.writeString(startBusStopId);
		dest.writeString(startBusStopName);
		dest.writeString(startNextBusStop);
		dest.writeString(endLocType);
		dest.writeString(endBusStopId);
		dest.writeString(endBusStopName);
		dest.writeString(endNextBusStop);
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

	public String getStartLocType() {
		return startLocType;
	}

	public void setStartLocType(String startLocType) {
		this.startLocType = startLocType;
	}

	public String getStartBusStopId() {
		return startBusStopId;
	}

	public void setStartBusStopId(String startBusStopId) {
		this.startBusStopId = startBusStopId;
	}

	public String getStartBusStopName() {
		return startBusStopName;
	}

	public void setStartBusStopName(String startBusStopName) {
		this.startBusStopName = startBusStopName;
	}

	public String getStartNextBusStop() {
		return startNextBusStop;
	}

	public void setStartNextBusStop(String startNextBusStop) {
		this.startNextBusStop = startNextBusStop;
	}

	public String getEndLocType() {
		return endLocType;
	}

	public void setEndLocType(String endLocType) {
		this.endLocType = endLocType;
	}

	public String getEndBusStopId() {
		return endBusStopId;
	}

	public void setEndBusStopId(String endBusStopId) {
		this.endBusStopId = endBusStopId;
	}

	public String getEndBusStopName() {
		return endBusStopName;
	}

	public void setEndBusStopName(String endBusStopName) {
		this.endBusStopName = endBusStopName;
	}

	public String getEndNextBusStop() {
		return endNextBusStop;
	}

	public void setEndNextBusStop(String endNextBusStop) {
		this.endNextBusStop = endNextBusStop;
	}

	
}
