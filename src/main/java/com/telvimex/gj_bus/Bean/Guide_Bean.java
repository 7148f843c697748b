/*
 * Holds a name, address, phone and memo; name and memo can be read back through this class, while
 * address and phone can only be set.
 */
package com.telvimex.gj_bus.Bean;

public class Guide_Bean {
	String name;
	String address;
	String phone;
	String memo;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	
}
