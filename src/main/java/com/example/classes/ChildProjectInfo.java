/*
 * Holds one child project record with five text fields and a count, filled either from XML
 * elements under the root name ChildBidProject or from an Android Parcel. XMLDecodeProperty is
 * handed one element name at a time and copies the matching element's text into a field.
 * writeToParcel and CREATOR write and read the same six values in one fixed order, so the two must
 * stay in step.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChildProjectInfo extends DataPacket implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222410197322443L;
    /**
     * Reads fields in exactly the order writeToParcel writes them, five strings then one int;
     * adding or reordering a field means changing both places together.
     */
    public static final Creator<ChildProjectInfo> CREATOR = new Creator<ChildProjectInfo>() {
        @SuppressWarnings("deprecation")
        @Override
        public ChildProjectInfo createFromParcel(Parcel source) {
            ChildProjectInfo pb = new ChildProjectInfo();
            pb.ChildCode = source.readString();
            pb.ChildName = source.readString();
            pb.ChildType = source.readString();
            pb.ChildRoles = source.readString();
            pb.ChildPoints = source.readString();
            pb.ChildCounts = source.readInt();
            return pb;
        }

        @Override
        public ChildProjectInfo[] newArray(int size) {
            return new ChildProjectInfo[size];
        }

    };
    /**
     * Fields start as empty strings and zero, so an instance that never sees a given XML element
     * still returns non-null text from its getters.
     */
    private String ChildCode = "";
    private String ChildName = "";
    private String ChildType = "";
    private String ChildRoles = "";
    private String ChildPoints = "";
    private int ChildCounts = 0;

    public String getChildCode() {
        return ChildCode;
    }

    public void setChildCode(String childCode) {
        ChildCode = childCode;
    }

    public String getChildName() {
        return ChildName;
    }

    public void setChildName(String childName) {
        ChildName = childName;
    }

    public String getChildType() {
        return ChildType;
    }

    public void setChildType(String childType) {
        ChildType = childType;
    }

    public String getChildRoles() {
        return ChildRoles;
    }

    public void setChildRoles(String childRoles) {
        ChildRoles = childRoles;
    }

    public void setChildPoints(String childPoints) {
        this.ChildPoints = childPoints;
    }

    public String getChildPoints() {
        return ChildPoints;
    }

    public int getChildCounts() {
        return ChildCounts;
    }

    public void setChildCounts(int childCounts) {
        ChildCounts = childCounts;
    }

    @Override
    public String GetRootName() {
        return "ChildBidProject";
    }

    /**
     * Element names are matched case-sensitively against fixed strings; any other name is ignored
     * and leaves the fields untouched.
     */
    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String field) throws XmlPullParserException, IOException {
        if ("ChildCode".equals(field)) {
            ChildCode = parser.nextText();
        } else if ("ChildName".equals(field)) {
            ChildName = parser.nextText();
        } else if ("ChildType".equals(field)) {
            ChildType = parser.nextText();
        } else if ("ChildRoles".equals(field)) {
            ChildRoles = parser.nextText();
        } else if ("ChildPoints".equals(field)) {
            ChildPoints = parser.nextText();
        } else if ("ChildCounts".equals(field)) {
            // ChildCounts keeps its previous value (0 for a new instance) when the element text is
            // null or only whitespace; otherwise the text is parsed as a decimal int, so "12" sets
            // 12.
            String str = parser.nextText();
            if (str != null && !str.trim().isEmpty()) {
                ChildCounts = Integer.parseInt(str);
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel layout that CREATOR reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ChildCode);
        dest.writeString(ChildName);
        dest.writeString(ChildType);
        dest.writeString(ChildRoles);
        dest.writeString(ChildPoints);
        dest.writeInt(ChildCounts);

    }
}
