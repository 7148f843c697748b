/*
 * Fetches JSON from a URL and maps each object in its "list" array to a LineStationLocItem_Bean,
 * copying the bus stop name, next bus stop, low-bus flag, coordinates and bus id as strings.
 * Returns null when the response is null or the list is empty, and otherwise each field falls back
 * to "" when its value fails the check.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.RemoteClient;
import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineStationLocParser {
	private static final String logTag = LineStationLocParser.class.getSimpleName();
	
	private CommonUtils helper = null;
	
	public LineStationLocParser() {
		this.helper = CommonUtils.getInstance();
	}
	
	public ArrayList<LineStationLocItem_Bean> parseLineStationLocs(String url) {
		String response = null;
		ArrayList<LineStationLocItem_Bean> result = null;
		
		try {
			RemoteClient client = new RemoteClient();
			response = client.fetchText(url);
			
			// A null response returns early without logging, while the catch below logs other
			// failures.
			if(response == null)	return null;
			
			JSONObject jObj = new JSONObject(response);
			JSONArray jArray = jObj.getJSONArray("list");
			int arrayLength = jArray.length();
			
			// An empty "list" leaves result null, the same value returned when the fetch gives
			// nothing.
			if(arrayLength > 0) {
				result = new ArrayList<LineStationLocItem_Bean>();
				
				for(int i = 0; i < arrayLength; i++) {
					JSONObject rObj = jArray.getJSONObject(i);
					LineStationLocItem_Bean rBean = null;
					
					if(rObj != null) {
						rBean = new LineStationLocItem_Bean();
						// Each key is read twice, once for the isNotNullOrEmpty check and once for
						// the stored value.
						rBean.setStationName(helper.isNotNullOrEmpty(rObj.optString("BUSSTOP_NAME")) ? rObj.optString("BUSSTOP_NAME") : "");
						rBean.setLocation(helper.isNotNullOrEmpty(rObj.optString("NEXT_BUSSTOP")) ? rObj.optString("NEXT_BUSSTOP") : "");
						rBean.setLowFlag(helper.isNotNullOrEmpty(rObj.optString("LOW_BUS")) ? rObj.optString("LOW_BUS") : "");
						rBean.setLongitude(helper.isNotNullOrEmpty(rObj.optString("LONGITUDE")) ? rObj.optString("LONGITUDE") : "");
						rBean.setLatitude(helper.isNotNullOrEmpty(rObj.optString("LATITUDE")) ? rObj.optString("LATITUDE") : "");
						rBean.setBusId(helper.isNotNullOrEmpty(rObj.optString("BUS_ID")) ? rObj.optString("BUS_ID") : "");
					}
					
					if(rBean != null)	result.add(rBean);
				}
			}
		} catch (Exception e) {
			// items parsed before the failure are still returned
			AppLog.logException(logTag, "Parsing Error : ", e);
		}
		
		return result;
	}
}
