/*
 * Declares one method that receives an integer code and a message string.
 */
package com.telvimex.gj_bus.callback;

public interface CodeMessageCallback {
	public void onCodeMessage(int code, String message);
}
