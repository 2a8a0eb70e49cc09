/*
 * Wraps a DataList of ChildProjectInfo so the whole list can be passed through an Android Parcel.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildProjectInfoList extends DataList<ChildProjectInfo> implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222434198923450L;

    public ChildProjectInfoList() {
        super();
    }

    @Override
    public ChildProjectInfo newInstance() {
        return new ChildProjectInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the item count followed by each item's own writeToParcel output;
        // only the items are written, not other state kept by the base class.
        dest.writeTypedList(Datas);
    }

    private ChildProjectInfoList(Parcel in) {
        // A fresh list is created here because readTypedList fills the list it is given, using
        // ChildProjectInfo.CREATOR for each item.
        Datas = new ArrayList<ChildProjectInfo>();
        in.readTypedList(Datas, ChildProjectInfo.CREATOR);
    }

    public static final Parcelable.Creator<ChildProjectInfoList> CREATOR = new Parcelable.Creator<ChildProjectInfoList>() {
        @Override
        public ChildProjectInfoList createFromParcel(Parcel in) {
            return new ChildProjectInfoList(in);
        }

        @Override
        public ChildProjectInfoList[] newArray(int size) {
            return new ChildProjectInfoList[size];
        }
    };

}
