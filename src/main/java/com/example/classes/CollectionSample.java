/*
 * Pairs a list of supervise codes with a list of form elements, decoded from a CollectionSample
 * XML element or restored from a Parcel. Decoding hands each nested element to the matching list's
 * own XMLDecode. Parcelling writes the two lists as nested Parcelables in a fixed order.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataItemList;
import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionSample extends DataPacket implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222410198922447L;

    public static final Creator<CollectionSample> CREATOR = new Creator<CollectionSample>() {

        @SuppressWarnings("deprecation")
        @Override
        public CollectionSample createFromParcel(Parcel source) {
            return new CollectionSample(source);
        }

        @Override
        public CollectionSample[] newArray(int size) {
            return new CollectionSample[size];
        }
    };

    private DataItemList SuperviseCodes;
    private ElementInfoList ElementList;

    public DataItemList getSuperviseCodes() {
        return SuperviseCodes;
    }

    public void setSuperviseCodes(DataItemList superviseCodes) {
        SuperviseCodes = superviseCodes;
    }

    public ElementInfoList getElementList() {
        return ElementList;
    }

    public void setElementList(ElementInfoList elementList) {
        ElementList = elementList;
    }

    /**
     * Both lists are created up front because XMLDecodeProperty calls into them directly; setting
     * either to null through its setter makes a later decode fail.
     */
    public CollectionSample() {
        SuperviseCodes = new DataItemList();
        ElementList = new ElementInfoList();
    }

    @Override
    public String GetRootName() {
        return "CollectionSample";
    }

    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String field) throws XmlPullParserException, IOException {
        if ("SuperviseCodes".equals(field)) {
            SuperviseCodes.XMLDecode(parser, "SuperviseCodes");
        } else if ("ElementList".equals(field)) {
            ElementList.XMLDecode(parser, "ElementList");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each list's class name before its contents, and the Parcel
        // constructor reads them back in the same order, using each class's class loader to
        // resolve that name.
        dest.writeParcelable(SuperviseCodes, flags);
        dest.writeParcelable(ElementList, flags);
    }

    private CollectionSample(Parcel source) {
        // A null list written here comes back as null, since this constructor does not run the
        // default one that creates empty lists.
        SuperviseCodes = source.readParcelable(DataItemList.class.getClassLoader());
        ElementList = source.readParcelable(ElementInfoList.class.getClassLoader());
    }
}
