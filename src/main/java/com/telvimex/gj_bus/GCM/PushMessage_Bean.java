/*
 * Carries one push message's eight string fields and makes them Parcelable, so a message can
 * travel as an intent extra from the listener service to an activity. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a parcel holds values by
 * position, not by name.
 */
package com.telvimex.gj_bus.GCM;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage_Bean implements Parcelable {

	String type;
	String uid;
	String topic;
	String title;
	String msg;
	String url;
	String imageUrl;
	String bigImageUrl;
	
	
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public PushMessage_Bean() {
	}

	/**
	 * Returns 0 because the contents hold only strings and no file descriptors.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

	/** save object in parcel */
	@Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(uid);
        out.writeString(topic);
        out.writeString(title);
        out.writeString(msg);
        out.writeString(url);
        out.writeString(imageUrl);
        out.writeString(bigImageUrl);
    }

	/**
	 * Reads back in write order; writeString and readString keep null as null, so unset fields
	 * stay null.
	 */
	public PushMessage_Bean(Parcel in) {
        type      	= in.readString();
        uid  		= in.readString();
        topic   	= in.readString();
        title      	= in.readString();
        msg         = in.readString();
        url         = in.readString();
        imageUrl	= in.readString();
        bigImageUrl	= in.readString();
    }

	/**
	 * Android looks up this static CREATOR by name to rebuild the bean, for example when an
	 * activity reads it from an intent extra.
	 */
	public static final Parcelable.Creator<PushMessage_Bean> CREATOR = new Parcelable.Creator<PushMessage_Bean>() {
        @Override
        public PushMessage_Bean createFromParcel(Parcel in) {
            return new PushMessage_Bean(in);
        }

        @Override
        public PushMessage_Bean[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new PushMessage_Bean[size];
        }
    };
	
	
	public void setType(String type) {
		this.type = type;
	}


	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getBigImageUrl() {
		return bigImageUrl;
	}


	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}
	
}
