/*
 * A typed list of Sample records that can be decoded from XML through DataList and moved across
 * Android components as a Parcel of Sample entries.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class SampleInfoList extends DataList<Sample> implements Serializable,
		Parcelable {

	private static final long serialVersionUID = -6699232411108922451L;

	public SampleInfoList() {

	}

	@Override
	public Sample newInstance() {
		return new Sample();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.Datas);
	}

	public static final Parcelable.Creator<SampleInfoList> CREATOR = new Parcelable.Creator<SampleInfoList>() {
		@Override
		public SampleInfoList createFromParcel(Parcel in) {
			return new SampleInfoList(in);
		}

		@Override
		public SampleInfoList[] newArray(int size) {
			return new SampleInfoList[size];
		}
	};

	/**
	 * Starts from a new ArrayList and refills it with Sample.CREATOR, the reverse of
	 * writeTypedList in writeToParcel.
	 */
	private SampleInfoList(Parcel in) {
		this.Datas = new ArrayList<Sample>();
		in.readTypedList(this.Datas, Sample.CREATOR);
	}

}
