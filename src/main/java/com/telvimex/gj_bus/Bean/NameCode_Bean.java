/*
 * Holds a name and an int code; only the name has a getter.
 */
package com.telvimex.gj_bus.Bean;

public class NameCode_Bean {
	
	String name;
	int code;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
}
