package com.telvimex.gj_bus.Bean;

/**
 * A name and code pair: a request parameter, or a section label and its kind.
 */
public class HttpParam {
	
	String name;
	String code;
	
	public HttpParam() {
	}
	
	public HttpParam(String name, String code) {
		this.name = name;
		this.code = code;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
