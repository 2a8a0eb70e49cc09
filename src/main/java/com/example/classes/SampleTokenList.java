/*
 * A typed list of SampleToken entries that can be decoded from XML through DataList, sent through
 * a Parcel, and written out as one SampleTokenList XML string.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class SampleTokenList extends DataList<SampleToken> implements
		Serializable, Parcelable {

	private static final long serialVersionUID = 3476765544551L;

	public SampleTokenList() {

	}

	@Override
	public SampleToken newInstance() {
		return new SampleToken();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.Datas);
	}

	public static final Creator<SampleTokenList> CREATOR = new Creator<SampleTokenList>() {
		public SampleTokenList createFromParcel(Parcel in) {
			return new SampleTokenList(in);
		}

		public SampleTokenList[] newArray(int size) {
			return new SampleTokenList[size];
		}
	};

	/**
	 * Rebuilds Datas from a Parcel with SampleToken.CREATOR, mirroring writeTypedList in
	 * writeToParcel.
	 */
	private SampleTokenList(Parcel in) {
		this.Datas = new ArrayList<SampleToken>();
		in.readTypedList(this.Datas, SampleToken.CREATOR);
	}

	/**
	 * Wraps the getXMLText output of each token returned by GetDats, in that order. When GetDats
	 * yields nothing, the result is just the opening and closing SampleTokenList tags.
	 */
	public String getXMLText() {
		StringBuffer sb = new StringBuffer();
		sb.append("<SampleTokenList>");
		for (SampleToken data : this.GetDats()) {
			sb.append(data.getXMLText());
		}
		sb.append("</SampleTokenList>");
		return sb.toString();
	}
}
