/*
 * Fetches JSON from a URL and maps each object in its "list" array to a Route_Detail_Bean with the
 * departing and arriving bus ids and their scheduled times, each defaulting to "" when missing.
 * Returns null for a null or empty response.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.util.CommonUtils;
import com.telvimex.util.RemoteClient;
import com.telvimex.gj_bus.Bean.Route_Detail_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferParser {
	private static final String logTag = TransferParser.class.getSimpleName();
	
	private CommonUtils helper = null;
	
	public TransferParser() {
		this.helper = CommonUtils.getInstance();
	}
	
	public ArrayList<Route_Detail_Bean> parseTransfers(String url) {
		ArrayList<Route_Detail_Bean> result = null;
		
		try {
			RemoteClient client = new RemoteClient();
			String response = client.fetchText(url);
			
			if(!helper.isNotNullOrEmpty(response))	return null;
			
			JSONObject jObj = new JSONObject(response);
			JSONArray jArray = jObj.getJSONArray("list");
			int arrayLength = jArray.length();
			
			// The list is created only for a non-empty array, so an empty "list" also returns
			// null.
			if(arrayLength > 0) {
				result = new ArrayList<Route_Detail_Bean>();
				
				for(int i = 0; i < arrayLength; i++) {
					JSONObject rObj = jArray.getJSONObject(i);
					Route_Detail_Bean rBean = null;
					
					if(rObj != null) {
						rBean = new Route_Detail_Bean();
						// Values are stored as raw strings; the schedule times are not parsed
						// here.
						rBean.setBusIdFrom(helper.isNotNullOrEmpty(rObj.optString("BUS_ID_FROM")) ? rObj.optString("BUS_ID_FROM") : "");
						rBean.setTimeFrom(helper.isNotNullOrEmpty(rObj.optString("SCH_TIME_FROM")) ? rObj.optString("SCH_TIME_FROM") : "");
						rBean.setTimeTo(helper.isNotNullOrEmpty(rObj.optString("SCH_TIME_TO")) ? rObj.optString("SCH_TIME_TO") : "");
						rBean.setBusIdTo(helper.isNotNullOrEmpty(rObj.optString("BUS_ID_TO")) ? rObj.optString("BUS_ID_TO") : "");
					}
					
					if(rBean != null) result.add(rBean);
				}
			}
		} catch (Exception e) {
			// items parsed before the failure are still returned
		}
		
		return result;
	}
}
