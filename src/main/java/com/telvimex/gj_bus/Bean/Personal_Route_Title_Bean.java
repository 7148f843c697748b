/*
 * A saved route's id, name and sort order, passed between screens as a Parcelable and copyable
 * through clone. sortOrder has only a setter, but it is still written to and read from the parcel.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Personal_Route_Title_Bean implements Parcelable, Cloneable {
	
	private long routeId;
	private String routeName;
	private int sortOrder;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The inherited clone copies each field into a new object; the name String is shared,
		// which is harmless because Strings cannot change.
		return super.clone();
	}
	
	// 생성자 메소드 작성
	public Personal_Route_Title_Bean(Parcel in) {
		// Reads a long, a String and then an int, mirroring writeToParcel; inserting a field on
		// one side shifts every later value.
		routeId = in.readLong();
		routeName = in.readString();
		sortOrder = in.readInt();
	}
	
	public Personal_Route_Title_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(routeId);
		dest.writeString(routeName);
		dest.writeInt(sortOrder);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<Personal_Route_Title_Bean> CREATOR = new Parcelable.Creator<Personal_Route_Title_Bean>() {
		@Override
		public Personal_Route_Title_Bean createFromParcel(Parcel in) {
			return new Personal_Route_Title_Bean(in);
		}
		
		@Override
		public Personal_Route_Title_Bean[] newArray(int size) {
			return new Personal_Route_Title_Bean[size];
		}
	};

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

}
