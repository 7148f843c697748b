/*
 * A name and an int code that can be passed in Intents and Bundles as a Parcelable.
 */
package com.telvimex.gj_bus.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NameIntCode_Bean implements Parcelable {
	
	String name;
	int code;
	
	// 생성자 메소드 작성
	public NameIntCode_Bean(Parcel in) {
		// Reads the name and then the code, the same order writeToParcel writes them; changing
		// only one side would misread the values.
		name = in.readString();
		code = in.readInt();
	}
	
	public NameIntCode_Bean() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(name);
		dest.writeInt(code);
	}
	
	// Parcelable Creator 작성, Parcel에서 형변환 해주는 작업을 한다.
	public static final Parcelable.Creator<NameIntCode_Bean> CREATOR = new Parcelable.Creator<NameIntCode_Bean>() {
		@Override
		public NameIntCode_Bean createFromParcel(Parcel in) {
			// Rebuilds the bean through the Parcel constructor.
			return new NameIntCode_Bean(in);
		}
		
		@Override
		public NameIntCode_Bean[] newArray(int size) {
			return new NameIntCode_Bean[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
