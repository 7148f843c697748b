/*
 * Fetches JSON from a URL and builds a Transfer_Bean for each entry of its "list" array, each
 * describing a route with one transfer. An entry holds start and end line ids, a START_LINE_LIST
 * of stations on the first line, a TR_INFO transfer station and an END_LINE_LIST of stations on
 * the second line. These become Trans_StationItem_Bean objects tagged "S", "T" and "E". Start and
 * end stations share one field mapping. Any exception discards the whole result and null is
 * returned.
 */
package com.telvimex.gj_bus.parser;

import com.telvimex.util.CommonUtils;
import com.telvimex.util.RemoteClient;
import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.Bean.Transfer_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteStationParser {
	private static final String logTag = RouteStationParser.class.getSimpleName();
	
	private CommonUtils helper = null;
	
	public RouteStationParser() {
		this.helper = CommonUtils.getInstance();
	}
	
	/**
	 * Returns null for a null or empty response, when "list" is missing, or after any failure. An
	 * empty "list" gives an empty list, because the list is created before the check.
	 */
	public ArrayList<Transfer_Bean> getRouteStationList(String url) {
		String response = null;
		ArrayList<Transfer_Bean> result = null;
		
		try {
			RemoteClient client = new RemoteClient();
			response = client.fetchText(url);
			
			if(!helper.isNotNullOrEmpty(response))	return null;
			
			JSONObject jObj = new JSONObject(response);
			JSONArray jArray = jObj.getJSONArray("list");
			int arrayLength = jArray.length();
			
			result = new ArrayList<Transfer_Bean>();
			
			if(arrayLength > 0) {
				for(int i = 0; i < arrayLength; i++) {
					JSONObject rObj = jArray.getJSONObject(i);
					Transfer_Bean rBean = null;
					
					if(rObj != null) {
						rBean = new Transfer_Bean();
						// Every bean built by this method gets route type "N"; nothing here sets
						// any other value.
						rBean.setRouteType("N");
						rBean.setTransferStopId(helper.isNotNullOrEmpty(rObj.optString("BUSSTOP_ID")) ? rObj.optString("BUSSTOP_ID") : "");
						rBean.setStartLineId(helper.isNotNullOrEmpty(rObj.optString("S_LINE_ID")) ? rObj.optString("S_LINE_ID") : "");
						rBean.setEndLineId(helper.isNotNullOrEmpty(rObj.optString("E_LINE_ID")) ? rObj.optString("E_LINE_ID") : "");
						
						// START_LINE_LIST, TR_INFO and END_LINE_LIST are required. getJSONArray
						// and getJSONObject throw when a key is absent, which fails the whole list.
						JSONArray pArray = rObj.getJSONArray("START_LINE_LIST");
						int pArrayLength = pArray.length();
						
						// An empty START_LINE_LIST leaves the start stations unset on the bean
						// rather than setting an empty list.
						if(pArrayLength > 0) {
							ArrayList<Trans_StationItem_Bean> pItems = new ArrayList<Trans_StationItem_Bean>();
							
							for(int j = 0; j < pArrayLength; j++) {
								JSONObject pObj = pArray.getJSONObject(j);
								
								if(pObj != null) {
									Trans_StationItem_Bean tBean = new Trans_StationItem_Bean();
									tBean.setItemType("S");
									tBean.setBusStopId(helper.isNotNullOrEmpty(pObj.optString("BUSSTOP_ID")) ? pObj.optString("BUSSTOP_ID") : "");
									tBean.setBusStopName(helper.isNotNullOrEmpty(pObj.optString("BUSSTOP_NAME")) ? pObj.optString("BUSSTOP_NAME") : "");
									tBean.setLongitude(helper.isNotNullOrEmpty(pObj.optString("LONGITUDE")) ? pObj.optString("LONGITUDE") : "");
									tBean.setLatitude(helper.isNotNullOrEmpty(pObj.optString("LATITUDE")) ? pObj.optString("LATITUDE") : "");
									// Location type is fixed at "0" for start and end stations,
									// while the transfer station gets none.
									tBean.setLocType("0");
									tBean.setLineId(helper.isNotNullOrEmpty(pObj.optString("LINE_ID")) ? pObj.optString("LINE_ID") : "");
									// The line name prefers LINE_NAME, then LONG_LINE_NAME, then
									// ""; for example LINE_NAME "" with LONG_LINE_NAME "X" gives
									// "X".
									tBean.setLineName(helper.isNotNullOrEmpty(pObj.optString("LINE_NAME")) ? pObj.optString("LINE_NAME") :
										helper.isNotNullOrEmpty(pObj.optString("LONG_LINE_NAME")) ? pObj.optString("LONG_LINE_NAME") : "");
									tBean.setLineKind(helper.isNotNullOrEmpty(pObj.optString("LINE_KIND")) ? pObj.optString("LINE_KIND") : "");
									
									pItems.add(tBean);
								}
							}
							
							rBean.setStartLineStations(pItems);
						}
						
						JSONObject mObj = rObj.getJSONObject("TR_INFO");
						
						if(mObj != null) {
							// The transfer station carries only stop id, name and coordinates,
							// with no line fields.
							Trans_StationItem_Bean mBean = new Trans_StationItem_Bean();
							mBean.setItemType("T");
							mBean.setBusStopId(helper.isNotNullOrEmpty(mObj.optString("BUSSTOP_ID")) ? mObj.optString("BUSSTOP_ID") : "");
							mBean.setBusStopName(helper.isNotNullOrEmpty(mObj.optString("BUSSTOP_NAME")) ? mObj.optString("BUSSTOP_NAME") : "");
							mBean.setLongitude(helper.isNotNullOrEmpty(mObj.optString("LONGITUDE")) ? mObj.optString("LONGITUDE") : "");
							mBean.setLatitude(helper.isNotNullOrEmpty(mObj.optString("LATITUDE")) ? mObj.optString("LATITUDE") : "");
							
							rBean.setTransferStation(mBean);
						}
						
						JSONArray qArray = rObj.getJSONArray("END_LINE_LIST");
						int qArrayLength = qArray.length();
						
						// Mirrors the START_LINE_LIST mapping but tags items "E"; an empty array
						// likewise leaves the end stations unset.
						if(qArrayLength > 0) {
							ArrayList<Trans_StationItem_Bean> qItems = new ArrayList<Trans_StationItem_Bean>();
							
							for(int j = 0; j < qArrayLength; j++) {
								JSONObject qObj = qArray.getJSONObject(j);
								
								if(qObj != null) {
									Trans_StationItem_Bean tBean = new Trans_StationItem_Bean();
									tBean.setItemType("E");
									tBean.setBusStopId(helper.isNotNullOrEmpty(qObj.optString("BUSSTOP_ID")) ? qObj.optString("BUSSTOP_ID") : "");
									tBean.setBusStopName(helper.isNotNullOrEmpty(qObj.optString("BUSSTOP_NAME")) ? qObj.optString("BUSSTOP_NAME") : "");
									tBean.setLongitude(helper.isNotNullOrEmpty(qObj.optString("LONGITUDE")) ? qObj.optString("LONGITUDE") : "");
									tBean.setLatitude(helper.isNotNullOrEmpty(qObj.optString("LATITUDE")) ? qObj.optString("LATITUDE") : "");
									tBean.setLocType("0");
									tBean.setLineId(helper.isNotNullOrEmpty(qObj.optString("LINE_ID")) ? qObj.optString("LINE_ID") : "");
									tBean.setLineName(helper.isNotNullOrEmpty(qObj.optString("LINE_NAME")) ? qObj.optString("LINE_NAME") :
										helper.isNotNullOrEmpty(qObj.optString("LONG_LINE_NAME")) ? qObj.optString("LONG_LINE_NAME") : "");
									tBean.setLineKind(helper.isNotNullOrEmpty(qObj.optString("LINE_KIND")) ? qObj.optString("LINE_KIND") : "");
									
									qItems.add(tBean);
								}
							}
							
							rBean.setEndLineStations(qItems);
						}
					}
					
					// Beans are added in the same order as the entries of the response's "list".
					if(rBean != null) result.add(rBean);
				}
			}
		} catch (Exception e) {
			// a list cut short by a failure is not returned as if complete
			result = null;
		}
		
		return result;
	}
}
