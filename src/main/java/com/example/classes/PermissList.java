/*
 * List of Permiss entries that can be decoded from XML through DataList and passed as a
 * Parcelable. newInstance supplies a fresh Permiss for the list, and hasRight checks for a right
 * by name.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissList extends DataList<Permiss> implements Serializable, Parcelable{

	private static final long serialVersionUID = 1678999L;
	
	@Override
	public Permiss newInstance() {
		return new Permiss();
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as a typed list so that the private Parcel constructor can rebuild it with
		// Permiss.CREATOR in the same order.
		dest.writeTypedList(Datas);
	}

	private PermissList(Parcel in){
		Datas = new ArrayList<Permiss>();
		in.readTypedList(Datas, Permiss.CREATOR);
	}
	
	public static final Parcelable.Creator<PermissList> CREATOR = new Parcelable.Creator<PermissList>() {
		@Override
		public PermissList createFromParcel(Parcel in) {
			return new PermissList(in);
		}

		@Override
		public PermissList[] newArray(int size) {
			return new PermissList[size];
		}
	};
	
	public PermissList(){}
	
	public boolean hasRight(String RightName)
	{
		// Linear scan that stops at the first matching right name. An empty list gives false, and
		// a null RightName throws NullPointerException.
		boolean result = false;
		
		for(Permiss r : this.Datas)
		{
			if(RightName.equals(r.getRightName()))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
}
