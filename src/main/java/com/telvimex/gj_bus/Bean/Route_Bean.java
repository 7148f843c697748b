package com.telvimex.gj_bus.Bean;

/**
 * The newest notice: its uid, its is_new and popup flags ("true"/"false") and its date.
 */
public class Route_Bean {
	private int uid;
	private String newFlag;
	private String popupFlag;
	private String regDate;

	/**
	 * Leaves uid at 0 and the other fields null until the setters are called.
	 */
	public Route_Bean() {

	}

	public Route_Bean(int uid, String newFlag, String popupFlag, String regDate) {
		super();
		this.uid = uid;
		this.newFlag = newFlag;
		this.popupFlag = popupFlag;
		this.regDate = regDate;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(String newFlag) {
		this.newFlag = newFlag;
	}

	public String getPopupFlag() {
		return popupFlag;
	}

	public void setPopupFlag(String popupFlag) {
		this.popupFlag = popupFlag;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

}
