/*
 * Carries one arrival record between screens. Each field is filled through its setter,
 * writeToParcel flattens all fifteen Strings in declaration order, and CREATOR rebuilds the object
 * through the Parcel constructor. Every value stays text as received, including the counts in
 * remainMin and remainStop, so a caller that compares or adds them must parse them first. Only
 * some fields have getters, yet all of them travel through the parcel, so nothing is dropped when
 * the bean is passed in an Intent or Bundle.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ARRIVE record of the arrival answer. stationName is the stop the bus is at now and currStopId
 * its id; lineKind holds the line_kind the app looked up in the bus DB for lineId.
 */
public class ArrivalInfo_Item_Bean implements Parcelable {
	
	/**
	 * The fields have no defaults, so any field that no setter touched stays null;
	 * Parcel.writeString and readString carry that null across unchanged.
	 */
	String lineId;
	String lineName;
	String busId;
	String metroFlag;
	String currStopId;
	String stationName;
	String remainMin;
	String remainStop;
	String dirStart;
	String dirEnd;
	String lowBus;
	String engBusStopName;
	String arriveFlag;
	String firstLastBus;
	String lineKind;
	
	// 생성자 메소드 작성
	public ArrivalInfo_Item_Bean(Parcel in) {
		// The read order must match writeToParcel field by field.
		lineId = in.readString();
		lineName = in.readString();
		busId = in.readString();
		metroFlag = in.readString();
		currStopId = in.readString();
		stationName = in.readString();
		remainMin = in.readString();
		remainStop = in.readString();
		dirStart = in.readString();
		dirEnd = in.readString();
		lowBus = in.readString();
		engBusStopName = in.readString();
		arriveFlag = in.readString();
		firstLastBus = in.readString();
		lineKind = in.readString();
	}
	
	public ArrivalInfo_Item_Bean() {
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because the bean holds only Strings and no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field needs a write here and a read at the same place in the Parcel constructor.
		// If the write is added after lineId but the read is left out, lineName receives the new
		// value and every later field shifts by one.
		dest.writeString(lineId);
		dest.writeString(lineName);
		dest.writeString(busId);
		dest.writeString(metroFlag);
		dest.writeString(currStopId);
		dest.writeString(stationName);
		dest.writeString(remainMin);
		dest.writeString(remainStop);
		dest.writeString(dirStart);
		dest.writeString(dirEnd);
		dest.writeString(lowBus);
		dest.writeString(engBusStopName);
		dest.writeString(arriveFlag);
		dest.writeString(firstLastBus);
		dest.writeString(lineKind);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<ArrivalInfo_Item_Bean> CREATOR = new Parcelable.Creator<ArrivalInfo_Item_Bean>() {
		@Override
		public ArrivalInfo_Item_Bean createFromParcel(Parcel in) {
			// The framework uses this when it unparcels the bean, for example from
			// getParcelableExtra.
			return new ArrivalInfo_Item_Bean(in);
		}
		
		@Override
		public ArrivalInfo_Item_Bean[] newArray(int size) {
			// Returns an array of nulls for the framework to fill.
			return new ArrivalInfo_Item_Bean[size];
		}
	};

	public String getLineId() {
		return lineId;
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

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public void setMetroFlag(String metroFlag) {
		this.metroFlag = metroFlag;
	}

	public String getCurrStopId() {
		return currStopId;
	}

	public void setCurrStopId(String currStopId) {
		this.currStopId = currStopId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getRemainMin() {
		return remainMin;
	}

	public void setRemainMin(String remainMin) {
		this.remainMin = remainMin;
	}

	public String getRemainStop() {
		return remainStop;
	}

	public void setRemainStop(String remainStop) {
		this.remainStop = remainStop;
	}

	public void setDirStart(String dirStart) {
		this.dirStart = dirStart;
	}

	public void setDirEnd(String dirEnd) {
		this.dirEnd = dirEnd;
	}

	public String getLowBus() {
		return lowBus;
	}

	public void setLowBus(String lowBus) {
		this.lowBus = lowBus;
	}

	public void setEngBusStopName(String engBusStopName) {
		this.engBusStopName = engBusStopName;
	}

	public void setArriveFlag(String arriveFlag) {
		this.arriveFlag = arriveFlag;
	}

	public void setFirstLastBus(String firstLastBus) {
		this.firstLastBus = firstLastBus;
	}

	public String getLineKind() {
		return lineKind;
	}

	public void setLineKind(String lineKind) {
		this.lineKind = lineKind;
	}

}
