/*
 * Item of a code list that is read from XML through XMLDecodeProperty and passed between Android
 * components as a Parcelable or Serializable. All three fields are Strings starting as "".
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An item of a sample's code list (SuperviseCodes): its key, name (state or file name) and code.
 */
public class DataItem extends DataPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	private String Key;
	private String Name;
	private String Code;

	public DataItem() {
		Key = "";
		Name = "";
		Code = "";
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String value) {
		Key = value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String value) {
		Name = value;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String value) {
		Code = value;
	}

	@Override
	public String GetRootName() {
		return "DataItem";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		// Unknown element names are ignored without reading their text.
		if ("Key".equals(name)) {
			Key = parser.nextText();
		} else if ("Name".equals(name)) {
			Name = parser.nextText();
		} else if ("Code".equals(name)) {
			Code = parser.nextText();
		}
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order Key, Name, Code must match the read order in the Parcel constructor, or
		// values land in the wrong fields.
		dest.writeString(Key);
		dest.writeString(Name);
		dest.writeString(Code);
	}

	/**
	 * Android looks up this static field by name to rebuild items from a parcel; newArray supplies
	 * typed arrays.
	 */
	public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}

		@Override
		public DataItem createFromParcel(Parcel source) {
			return new DataItem(source);
		}
	};

	private DataItem(Parcel source) {
		Key = source.readString();
		Name = source.readString();
		Code = source.readString();
	}
}
