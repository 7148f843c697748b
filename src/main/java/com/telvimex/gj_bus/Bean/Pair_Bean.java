/*
 * Holds a start and end index as a pair; both start at 0, and nothing here keeps start at or below
 * end.
 */
package com.telvimex.gj_bus.Bean;

public class Pair_Bean {

	int startIndex;
	int endIndex;
	
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
