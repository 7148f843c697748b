package com.telvimex.gj_bus.Bean;

/**
 * Result of one arrival request. arrivalInfo can be null, and the alarm service notifies only when
 * it is set.
 */
public class ArrivalResult_Bean {
	
	String errorCode;
	String errorMessage;
	String requestUrl;
	ArrivalInfo_Item_Bean arrivalInfo;
	
	/**
	 * errorCode has only a setter.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getRequestUrl() {
		return requestUrl;
	}
	
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	
	public ArrivalInfo_Item_Bean getArrivalInfo() {
		return arrivalInfo;
	}
	
	public void setArrivalInfo(ArrivalInfo_Item_Bean arrivalInfo) {
		this.arrivalInfo = arrivalInfo;
	}

}
