/*
 * Holds one search result entry: its title, subtitle, content and link, plus a flag for whether
 * the entry is selected.
 */
package com.telvimex.gj_bus.Bean;

public class Search_Bean2 {
	String title;
	String subtitle;
	String content;
	String link;
	/**
	 * Starts false for each new instance; only setSelected changes it, and nothing in this class
	 * clears it on other entries.
	 */
	boolean selected = false;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
}
