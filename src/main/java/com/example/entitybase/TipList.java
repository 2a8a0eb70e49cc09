/*
 * A Parcelable list of Tip entries decoded through DataList, with lookups that compare getK()
 * against a key.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class TipList extends DataList<Tip> implements Serializable,Parcelable {
	private static final long serialVersionUID = -6289222410449L;
	
	public TipList()
	{
		super();
		Datas = new ArrayList<Tip>();
	}
		@Override
		public Tip newInstance()
		{
			return new Tip();
		}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(Datas);
	}
	
	private TipList(Parcel source) {
		super();
		Datas = new ArrayList<Tip>();
		// Pairs with writeToParcel: items come back in written order via Tip.CREATOR.
		source.readTypedList(Datas, Tip.CREATOR);
	}

	public static final Parcelable.Creator<TipList> CREATOR = new Parcelable.Creator<TipList>() {
		@Override
		public TipList createFromParcel(Parcel source) {
			return new TipList(source);
		}

		@Override
		public TipList[] newArray(int size) {
			return new TipList[size];
		}
	};

	/**
	 * True as soon as one item's getK() equals the key; false for an empty list.
	 */
	public boolean has(String key)
	{
		boolean result=false;
		for(Tip item:Datas)
		{
			if(item.getK().equals(key))
			{
				result=true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first match in list order, or null, so duplicate keys hide later items.
	 */
	public Tip Find(String key){
		Tip result=null;
		for(Tip item:Datas)
		{
			if(item.getK().equals(key))
			{
				result=item;
				break;
			}
		}
		return result;
	}
	
	
}
