/*
 * Declares one method that receives a StationInfo_Bean plus an integer code and type.
 */
package com.telvimex.gj_bus.callback;

import com.telvimex.gj_bus.Bean.StationInfo_Bean;

public interface StationInfoCallback {
	public void onStationInfo(StationInfo_Bean stationInfo, int code, int type);
}
