package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * A stop's arrival answer: its ROW_COUNT, RESULT_CODE and RESULT_MSG, and the arrival items. The
 * list is null until set, and the getter returns that same list, so changes made by callers affect
 * this bean.
 */
public class ArrivalList_Bean {
	String rowCount;
	String resultCode;
	String resultMsg;
	
	ArrayList<ArrivalInfo_Item_Bean> arrivalItems;
	
	public String getRowCount() {
		return rowCount;
	}
	
	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}
	
	public String getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public ArrayList<ArrivalInfo_Item_Bean> getArrivalItems() {
		return arrivalItems;
	}
	public void setArrivalItems(ArrayList<ArrivalInfo_Item_Bean> arrivalItems) {
		this.arrivalItems = arrivalItems;
	}

}
