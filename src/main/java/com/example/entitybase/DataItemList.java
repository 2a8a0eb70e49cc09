/*
 * A list of DataItem entries that the XML decoding in DataList fills, which can pass between
 * Android components as a Parcel and offers lookups by name and by key.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class DataItemList extends DataList<DataItem> implements Serializable,Parcelable {
	private static final long serialVersionUID = -6289222410198922449L;
	
	public DataItemList()
	{
		super();
		Datas = new ArrayList<DataItem>();
	}
		@Override
		public DataItem newInstance()
		{
			return new DataItem();
		}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the items in list order; the Parcel constructor reads them back with
		// DataItem.CREATOR, so both sides must stay paired.
		dest.writeTypedList(Datas);
	}
	
	private DataItemList(Parcel source) {
		super();
		Datas = new ArrayList<DataItem>();
		source.readTypedList(Datas, DataItem.CREATOR);
	}

	public static final Parcelable.Creator<DataItemList> CREATOR = new Parcelable.Creator<DataItemList>() {
		@Override
		public DataItemList createFromParcel(Parcel source) {
			return new DataItemList(source);
		}

		@Override
		public DataItemList[] newArray(int size) {
			return new DataItemList[size];
		}
	};

	public boolean has(String name)
	{
		boolean result=false;
		for(DataItem item:Datas)
		{
			if(item.getName().equals(name))
			{
				result=true;
				break;
			}
		}
		return result;
	}
	/**
	 * Unlike has, counts every item whose name matches instead of stopping at the first.
	 */
	public int hasCount(String name)
	{
		int count=0;
		for(DataItem item:Datas)
		{
			if(item.getName().equals(name))
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns an empty string, not null, when the list is empty.
	 */
	public String getFirstCode()
	{
		String result="";
		if(Datas.size()>0)
		{
			result=Datas.get(0).getCode();
		}
		return result;
	}
	
	/**
	 * Returns the first item whose key equals the argument, or null when none does.
	 */
	public DataItem Find(String key){
		DataItem result=null;
		for(DataItem item:Datas)
		{
			if(item.getKey().equals(key))
			{
				result=item;
				break;
			}
		}
		return result;
	}
}
