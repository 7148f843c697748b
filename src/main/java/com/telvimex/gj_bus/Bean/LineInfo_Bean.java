/*
 * Holds one bus line row and makes it Parcelable, so it can travel in dialog arguments:
 * ConfirmDialog stores it with putParcelable, and ListSelectDialog takes a list of it for its
 * labels. The nine Strings are written and read back in declaration order. The run times and the
 * interval stay text as stored, so a caller must parse them before doing any arithmetic.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the line_info table. lineKind is the line type code "1".."5" that picks the line colour;
 * dirUpName and dirDownName are the first and last stops.
 */
public class LineInfo_Bean implements Parcelable {
	
	/**
	 * The fields have no defaults, so any field left unset stays null, and it is still null after
	 * a parcel round trip.
	 */
	String lineId;
	String locType;
	String lineName;
	String dirUpName;
	String dirDownName;
	String firstRunTime;
	String lastRunTime;
	String runInterval;
	String lineKind;
	
	// 생성자 메소드 작성
	public LineInfo_Bean(Parcel in) {
		// The read order must match writeToParcel field by field.
		lineId = in.readString();
		locType = in.readString();
		lineName = in.readString();
		dirUpName = in.readString();
		dirDownName = in.readString();
		firstRunTime = in.readString();
		lastRunTime = in.readString();
		runInterval = in.readString();
		lineKind = in.readString();
	}
	
	public LineInfo_Bean() {
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because the bean holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format that the Parcel constructor reads back. Reordering a write
		// without reordering the matching read silently swaps values, for example dirUpName with
		// dirDownName.
		dest.writeString(lineId);
		dest.writeString(locType);
		dest.writeString(lineName);
		dest.writeString(dirUpName);
		dest.writeString(dirDownName);
		dest.writeString(firstRunTime);
		dest.writeString(lastRunTime);
		dest.writeString(runInterval);
		dest.writeString(lineKind);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<LineInfo_Bean> CREATOR = new Parcelable.Creator<LineInfo_Bean>() {
		@Override
		public LineInfo_Bean createFromParcel(Parcel in) {
			// Rebuilds the bean when it is read back, for example through getParcelable in
			// ConfirmDialog.
			return new LineInfo_Bean(in);
		}
		
		@Override
		public LineInfo_Bean[] newArray(int size) {
			return new LineInfo_Bean[size];
		}
	};

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getDirUpName() {
		return dirUpName;
	}

	public void setDirUpName(String dirUpName) {
		this.dirUpName = dirUpName;
	}

	public String getDirDownName() {
		return dirDownName;
	}

	public void setDirDownName(String dirDownName) {
		this.dirDownName = dirDownName;
	}

	public String getFirstRunTime() {
		return firstRunTime;
	}

	public void setFirstRunTime(String firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public String getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(String lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public String getRunInterval() {
		return runInterval;
	}

	public void setRunInterval(String runInterval) {
		this.runInterval = runInterval;
	}

	public String getLineKind() {
		return lineKind;
	}

	public void setLineKind(String lineKind) {
		this.lineKind = lineKind;
	}

}
