/*
 * Declares one method that receives an integer code and a string named xml.
 */
package com.telvimex.gj_bus.callback;

public interface StringCallback {
	public void onStringResult(int code, String xml);
}
