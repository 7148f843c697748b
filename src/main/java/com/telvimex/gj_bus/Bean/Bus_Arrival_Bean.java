package com.telvimex.gj_bus.Bean;

/**
 * One banner, as BannerXmlParser reads it. All values are kept as strings. banner is an image URL
 * or a text.
 */
public class Bus_Arrival_Bean {
	
	String uid;
	String banner;
	String imageType;
	String link;
	String bgColor;
	String bgImage;
	
	public String getBanner() {
		return banner;
	}
	/**
	 * uid has only a setter.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	public String getBgImage() {
		return bgImage;
	}
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getBgColor() {
		return bgColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

}
