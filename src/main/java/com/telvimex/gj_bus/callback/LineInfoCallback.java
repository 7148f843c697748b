/*
 * Declares one method that receives a LineInfo_Bean plus an integer code and type.
 */
package com.telvimex.gj_bus.callback;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;

public interface LineInfoCallback {
	public void onLineInfo(LineInfo_Bean lineInfo, int code, int type);
}
