/*
 * Holds CollectionSample items for Parcel transfer and lookup by device code. Find walks the items
 * in order and can also move the base class's current Index to the match.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataList;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectionSampleList extends DataList<CollectionSample> implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222410198923450L;

    @Override
    public CollectionSample newInstance() {
        return new CollectionSample();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(Datas);
    }

    public CollectionSampleList() {
        super();
    }

    private CollectionSampleList(Parcel in) {
        Datas = new ArrayList<CollectionSample>();
        in.readTypedList(Datas, CollectionSample.CREATOR);
    }

    public static final Parcelable.Creator<CollectionSampleList> CREATOR = new Parcelable.Creator<CollectionSampleList>() {
        @Override
        public CollectionSampleList createFromParcel(Parcel in) {
            return new CollectionSampleList(in);
        }

        @Override
        public CollectionSampleList[] newArray(int size) {
            return new CollectionSampleList[size];
        }
    };

    /**
     * Returns the first sample whose SuperviseCodes Find yields non-null for deviceCode, or null
     * if none does; Index changes only on a match with setCurr true. Example: with three samples
     * and the code present only in the second, the loop stops at i = 1, returns that sample and
     * sets Index to 1.
     */
    public CollectionSample Find(String deviceCode, boolean setCurr) {
        CollectionSample r = null;
        for (int i = 0; i < Datas.size(); i++) {
            CollectionSample item = Datas.get(i);
            if (item.getSuperviseCodes().Find(deviceCode) != null) {
                r = item;
                if (setCurr) {
                    Index = i;
                }
                break;
            }
        }
        return r;
    }
}
