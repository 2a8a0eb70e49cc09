/*
 * Wraps a DataList of ElementInfo so a set of form elements can travel through an Android Parcel.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class ElementInfoList extends DataList<ElementInfo> implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222410198922450L;

    @Override
    public ElementInfo newInstance() {
        return new ElementInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the item count and then each ElementInfo through its writeToParcel, so only the
        // seven fields that method writes survive the trip.
        dest.writeTypedList(Datas);
    }

    public ElementInfoList() {
        super();
    }

    private ElementInfoList(Parcel in) {
        // readTypedList fills the given list, so a new one replaces Datas before items are rebuilt
        // with ElementInfo.CREATOR.
        Datas = new ArrayList<ElementInfo>();
        in.readTypedList(Datas, ElementInfo.CREATOR);
    }

    public static final Parcelable.Creator<ElementInfoList> CREATOR = new Parcelable.Creator<ElementInfoList>() {
        @Override
        public ElementInfoList createFromParcel(Parcel in) {
            return new ElementInfoList(in);
        }

        @Override
        public ElementInfoList[] newArray(int size) {
            return new ElementInfoList[size];
        }
    };

}
