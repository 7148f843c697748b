package com.telvimex.gj_bus.Bean;

/**
 * One bus on a line, as BusLocationXmlParser reads it: lineId = LINE_ID, busId = BUS_ID,
 * currStopId = CURR_STOP_ID, carNo = CARNO, lowFlag = CARDY (low-floor flag). lineId has only a
 * setter.
 */
public class Station_Item_Bean {
	String lineId;
	String busId;
	String currStopId;
	String carNo;
	String lowFlag;
	
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getBusId() {
		return busId;
	}
	public void setBusId(String busId) {
		this.busId = busId;
	}
	public String getCurrStopId() {
		return currStopId;
	}
	public void setCurrStopId(String currStopId) {
		this.currStopId = currStopId;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getLowFlag() {
		return lowFlag;
	}
	public void setLowFlag(String lowFlag) {
		this.lowFlag = lowFlag;
	}

}
