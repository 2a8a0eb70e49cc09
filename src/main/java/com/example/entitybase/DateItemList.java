/*
 * A Parcelable list of DateItem entries whose XML decoding comes from DataList, with newInstance
 * supplying each DateItem it fills.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class DateItemList extends DataList<DateItem> implements Serializable,Parcelable {
	private static final long serialVersionUID = -6289222410198922449L;
	
	/**
	 * Relies on the inherited list initializer, since it does not create the list itself.
	 */
	public DateItemList(){
		
	}
	@Override
	public DateItem newInstance()
	{
		return new DateItem();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(Datas);
	}
	
	private DateItemList(Parcel source) {
		super();
		Datas = new ArrayList<DateItem>();
		// Reads items in the order writeToParcel wrote them, rebuilding each with
		// DateItem.CREATOR.
		source.readTypedList(Datas, DateItem.CREATOR);
	}
	
	public static final Parcelable.Creator<DateItemList> CREATOR = new Parcelable.Creator<DateItemList>() {
		@Override
		public DateItemList createFromParcel(Parcel source) {
			return new DateItemList(source);
		}

		@Override
		public DateItemList[] newArray(int size) {
			return new DateItemList[size];
		}
	};
	
	
}
