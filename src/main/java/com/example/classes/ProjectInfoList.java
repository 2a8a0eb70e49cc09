/*
 * DataList of ProjectInfo records that can be decoded from XML, with newInstance supplying each
 * new ProjectInfo, and sent through a Parcel as a typed list.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectInfoList extends DataList<ProjectInfo> implements
		Serializable, Parcelable {

	private static final long serialVersionUID = -62822410198923450L;

	@Override
	public ProjectInfo newInstance() {
		return new ProjectInfo();
	}

	public ProjectInfoList() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each ProjectInfo is written by its own writeToParcel, and the private constructor reads
		// them back with ProjectInfo.CREATOR in the same order.
		dest.writeTypedList(Datas);
	}

	public static final Parcelable.Creator<ProjectInfoList> CREATOR = new Parcelable.Creator<ProjectInfoList>() {
		@Override
		public ProjectInfoList createFromParcel(Parcel in) {
			return new ProjectInfoList(in);
		}

		@Override
		public ProjectInfoList[] newArray(int size) {
			return new ProjectInfoList[size];
		}
	};

	private ProjectInfoList(Parcel in) {
		// A fresh list is assigned before reading, so the items from the Parcel go into a new
		// container.
		Datas = new ArrayList<ProjectInfo>();
		in.readTypedList(Datas, ProjectInfo.CREATOR);
	}
}
