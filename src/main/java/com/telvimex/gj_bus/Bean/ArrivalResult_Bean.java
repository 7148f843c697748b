package com.telvimex.gj_bus.Bean;

/**
 * Result of one arrival request for one line: the answer's ROW_COUNT, RESULT_CODE and RESULT_MSG,
 * and the line's arrival. arrivalInfo can be null, and the alarm service notifies only when it is
 * set.
 */
public class ArrivalResult_Bean {
	
	String rowCount;
	String resultCode;
	String resultMsg;
	ArrivalInfo_Item_Bean arrivalInfo;
	
	/**
	 * rowCount has only a setter.
	 */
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
	
	public ArrivalInfo_Item_Bean getArrivalInfo() {
		return arrivalInfo;
	}
	
	public void setArrivalInfo(ArrivalInfo_Item_Bean arrivalInfo) {
		this.arrivalInfo = arrivalInfo;
	}

}
