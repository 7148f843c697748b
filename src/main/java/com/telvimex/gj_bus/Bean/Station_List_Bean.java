package com.telvimex.gj_bus.Bean;

import java.util.ArrayList;

/**
 * The buses on a line, as BusLocationXmlParser reads them, with the answer's ROW_COUNT,
 * RESULT_CODE and RESULT_MSG. The list is null until set, and the getter returns that same list
 * instance.
 */
public class Station_List_Bean {
	
	String rowCount;
	String resultCode;
	String resultMsg;
	ArrayList<Station_Item_Bean> buses;
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public ArrayList<Station_Item_Bean> getBuses() {
		return buses;
	}
	public void setBuses(ArrayList<Station_Item_Bean> buses) {
		this.buses = buses;
	}
	

}
