/*
 * A typed list of ProjectSample records that can be filled from XML through the DataList base and
 * passed between Android components as a Parcel.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectSampleList extends DataList<ProjectSample> implements
		Serializable, Parcelable {
	private static final long serialVersionUID = 345L;

	public static final Parcelable.Creator<ProjectSampleList> CREATOR = new Parcelable.Creator<ProjectSampleList>() {
		@Override
		public ProjectSampleList createFromParcel(Parcel in) {
			return new ProjectSampleList(in);
		}

		@Override
		public ProjectSampleList[] newArray(int size) {
			return new ProjectSampleList[size];
		}
	};

	public ProjectSampleList() {

	}

	/**
	 * Returns a fresh ProjectSample whose fields are all empty strings.
	 */
	@Override
	public ProjectSample newInstance() {
		return new ProjectSample();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.Datas);
	}

	/**
	 * Replaces Datas with a new ArrayList, then refills it with ProjectSample.CREATOR, matching
	 * the writeTypedList call in writeToParcel.
	 */
	private ProjectSampleList(Parcel in) {
		this.Datas = new ArrayList<ProjectSample>();
		in.readTypedList(this.Datas, ProjectSample.CREATOR);
	}
}
