/*
 * Stores each value exactly as it is set; there are no checks, so any field stays null or 0 until
 * its setter is called.
 */
package com.telvimex.gj_bus.Bean;

/**
 * The bus DB's name, version, download URL and size in bytes.
 */
public class Timed_Info_Bean {
	
	String dbName;
	String version;
	String url;
	/**
	 * A long, so sizes above int's limit of 2147483647 bytes still fit.
	 */
	long size;
	
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}

}
