/*
 * Typed list of WitnessSampleInfo entries built on DataList, made Parcelable by writing and
 * reading its inherited Datas list as a typed list with WitnessSampleInfo.CREATOR.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class WitnessSampleInfoList extends DataList<WitnessSampleInfo> implements Serializable, Parcelable {

	private static final long serialVersionUID = 3451L;

	public static final Parcelable.Creator<WitnessSampleInfoList> CREATOR = new Parcelable.Creator<WitnessSampleInfoList>() {
		@Override
		public WitnessSampleInfoList createFromParcel(Parcel in) {
			return new WitnessSampleInfoList(in);
		}

		@Override
		public WitnessSampleInfoList[] newArray(int size) {
			return new WitnessSampleInfoList[size];
		}
	};
	
	@Override
	public WitnessSampleInfo newInstance() {
		return new WitnessSampleInfo();
	}
	
	public WitnessSampleInfoList(){
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeTypedList(Datas);
	}
	
	private WitnessSampleInfoList(Parcel in){  
		// A new ArrayList is created first so readTypedList has a target list to fill.
		Datas = new ArrayList<WitnessSampleInfo>();

		in.readTypedList(Datas, WitnessSampleInfo.CREATOR);
    } 
}
