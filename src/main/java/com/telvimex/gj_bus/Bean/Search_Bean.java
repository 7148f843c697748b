/*
 * Holds a favourite, search result or route entry and makes it Parcelable and Cloneable. The
 * twelve fields are written and read in declaration order, with id as a long and itemPosition as
 * an int. The defaults for loc and flag apply only to beans built with the empty constructor; the
 * Parcel constructor overwrites them with whatever was written, null included.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One favourite, search result or personal-route entry. type is "s" (stop), "b" (line) or "sb"
 * (stop and line). The favourite table stores id, type, stationId, stationName, lineId, name
 * (the line name), lineType, description (the second row), loc and itemPosition. flag is "0"
 * unless a caller sets another value; only flag "0" lines open the line screen.
 */
public class Search_Bean implements Parcelable, Cloneable {
	
	long id;
	String type;
	String stationId;
	String stationName;
	String lineId;
	String name;
	String lineType;
	String description;
	/**
	 * Field initializers run before either constructor's body, so the empty constructor starts
	 * with loc "" and flag "0". A bean whose loc was set to null and then parcelled comes back
	 * with null, not "".
	 */
	String loc = "";
	int itemPosition;
	String flag = "0";
	String lineTerminal;
	
	/**
	 * Object.clone makes a shallow copy. Because every field is a primitive or an immutable
	 * String, a setter on the copy never changes the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public Search_Bean(Parcel in) {
		// The read order must match writeToParcel field by field.
		id = in.readLong();
		type = in.readString();
		stationId = in.readString();
		stationName = in.readString();
		lineId = in.readString();
		name = in.readString();
		lineType = in.readString();
		description = in.readString();
		loc = in.readString();
		itemPosition = in.readInt();
		flag = in.readString();
		lineTerminal = in.readString();
	}
	
	public Search_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the long first, then the Strings, then the int, then the last two Strings. The
		// constructor must read them with readLong, readString and readInt at exactly these
		// places.
		dest.writeLong(id);
		dest.writeString(type);
		dest.writeString(stationId);
		dest.writeString(stationName);
		dest.writeString(lineId);
		dest.writeString(name);
		dest.writeString(lineType);
		dest.writeString(description);
		dest.writeString(loc);
		dest.writeInt(itemPosition);
		dest.writeString(flag);
		dest.writeString(lineTerminal);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<Search_Bean> CREATOR = new Parcelable.Creator<Search_Bean>() {
		@Override
		public Search_Bean createFromParcel(Parcel in) {
			// Rebuilds the bean through the Parcel constructor.
			return new Search_Bean(in);
		}
		
		@Override
		public Search_Bean[] newArray(int size) {
			return new Search_Bean[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setLineTerminal(String lineTerminal) {
		this.lineTerminal = lineTerminal;
	}

}
