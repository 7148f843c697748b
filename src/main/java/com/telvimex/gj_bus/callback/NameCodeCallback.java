/*
 * Declares one method that receives an integer code and a NameIntCode_Bean.
 */
package com.telvimex.gj_bus.callback;

import com.telvimex.gj_bus.Bean.NameIntCode_Bean;

public interface NameCodeCallback {
	public void onNameCode(int code, NameIntCode_Bean nameCode);
}
