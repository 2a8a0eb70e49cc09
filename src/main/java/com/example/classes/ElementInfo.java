/*
 * Describes one form element: its id, title, XML node name, a pipe-separated type string,
 * description, split character and current value, decoded from an Element XML node or carried
 * through a Parcel. getXMLText turns the value into an escaped XML node, and the static getXMLText
 * overloads join many elements under a 样品 root. TypeContain, GetSubType and IterationForeignKey
 * each split the type string on '|' and work on the segment at a position or the segments from it
 * onward.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElementInfo extends DataPacket implements Serializable, Parcelable {
    private static final long serialVersionUID = -6289222410198922451L;

    public static final Creator<ElementInfo> CREATOR = new Creator<ElementInfo>() {

        @Override
        public ElementInfo createFromParcel(Parcel source) {

            return new ElementInfo(source);
        }

        @Override
        public ElementInfo[] newArray(int size) {
            return new ElementInfo[size];
        }

    };

    /**
     * Only _elementId, _title, _xmlNodeName, _type, _description, _splitchar and _value are filled
     * by XML decoding and carried through the Parcel; the remaining fields are set only through
     * setters.
     */
    private String _guid;
    private String _elementId; //Id
    private String _title;
    private String _xmlNodeName;
    private String _type;
    private String _description;
    private String _splitchar;

    private String _formGuid;
    private int _orderId;
    private String _value;
    private String _tag;

    /**
     * Every String starts as empty so a new instance can be split or formatted without a null
     * value.
     */
    public ElementInfo() {
        _guid = "";
        _elementId = "";
        _title = "";
        _xmlNodeName = "";
        _type = "";
        _description = "";
        _splitchar = "";
        _formGuid = "";
        _orderId = 0;
        _value = "";
        _tag = "";
    }

    public String getGuid() {
        return _guid;
    }

    public void setGuid(String Guid) {
        _guid = Guid;
    }

    public String getElementId() {
        return _elementId;
    }

    public void setElementId(String ElementId) {
        _elementId = ElementId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String Title) {
        _title = Title;
    }

    public String getXmlNodeName() {
        return _xmlNodeName;
    }

    public void setXmlNodeName(String XmlNodeName) {
        _xmlNodeName = XmlNodeName;
    }

    public int getOrderId() {
        return _orderId;
    }

    public void setOrderId(int OrderId) {
        _orderId = OrderId;
    }

    public String getType() {
        return _type;
    }

    public void setType(String Type) {
        _type = Type;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String Description) {
        _description = Description;
    }

    public String getSplitchar() {
        return _splitchar;
    }

    public void setSplitchar(String Splitchar) {
        _splitchar = Splitchar;
    }

    public String getFormGuid() {
        return _formGuid;
    }

    public void setFormGuid(String FormGuid) {
        _formGuid = FormGuid;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String Value) {
        _value = Value;
    }

    public String getTag() {
        return _tag;
    }

    public void setTag(String tag) {
        this._tag = tag;
    }

    public String getXMLText() {
        // Builds "<name>value</name>" with the value XML-escaped. Example: name "A", value "1<2"
        // gives "<A>1&lt;2</A>".
        return String.format("<%1$s>%2$s</%1$s>", _xmlNodeName, TextUtils.htmlEncode(_value));
    }

    /**
     * Unlike getXMLText, the value is inserted without escaping, so a caller passing text with '<'
     * or '&' must escape it first.
     */
    public String getXMLNode(String value) {
        return String.format("<%1$s>%2$s</%1$s>", _xmlNodeName, value);
    }

    /**
     * Example: _type "a|bc|d" splits into three segments; TypeContain(1, "b") checks "bc" and
     * returns true, while pos 3 is past the last index and returns false.
     */
    public boolean TypeContain(int pos, String txt) {
        boolean r = false;
        String[] ss = _type.split("\\|");
        if (ss.length - 1 >= pos) {
            String s = ss[pos];
            r = s.contains(txt);
        }
        return r;

    }

    /**
     * Returns the segment at pos, or empty text when pos is past the end; String.split drops
     * trailing empty segments, so "a|b|" has only two and GetSubType(2) returns empty.
     */
    public String GetSubType(int pos) {
        String r = "";
        String[] ss = _type.split("\\|");
        if (ss.length - 1 >= pos) {
            r = ss[pos];
        }
        return r;
    }

    public interface IThenHandle {
        public void Handle(String subType);
    }

    /**
     * Calls h once per segment from pos through the last, in order; a null handler or a pos past
     * the end makes no calls. Example: "k|x|y" with pos 1 calls Handle("x") then Handle("y").
     */
    public void IterationForeignKey(int pos, IThenHandle h) {

        if (h != null) {
            String[] ss = _type.split("\\|");
            if (ss.length - 1 >= pos) {
                for (int i = pos; i < ss.length; i++) {
                    h.Handle(ss[i]);
                }
            }

        }

    }

    /**
     * Elements whose type is null are skipped; the constructor sets type to empty text, so only a
     * null given to setType or read from a Parcel excludes one. Two elements A=1 and B=2 give
     * "<样品><A>1</A><B>2</B></样品>".
     */
    public static String getXMLText(List<ElementInfo> dataList) {
        StringBuffer sb = new StringBuffer();
        sb.append("<样品>");
        for (ElementInfo data : dataList) {
            if (data.getType() != null) {
                sb.append(data.getXMLText());
            }
        }
        sb.append("</样品>");
        return sb.toString();

    }

    public static String getXMLText(List<ElementInfo> dataList, String appendText) {
        StringBuffer sb = new StringBuffer();
        sb.append("<样品>");
        for (ElementInfo data : dataList) {
            if (data.getType() != null) {
                sb.append(data.getXMLText());
            }
        }
        // appendText is added raw after the element nodes and before the closing root tag.
        sb.append(appendText);
        sb.append("</样品>");
        return sb.toString();

    }

    @Override
    public String GetRootName() {
        return "Element";
    }

    /**
     * XML element names differ from field names: EId fills _elementId, Name fills _xmlNodeName and
     * Desc fills _description; unknown names are ignored.
     */
    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String field) throws XmlPullParserException, IOException {
        if ("EId".equals(field)) {
            _elementId = parser.nextText();
        } else if ("Title".equals(field)) {
            _title = parser.nextText();
        } else if ("Name".equals(field)) {
            _xmlNodeName = parser.nextText();
        } else if ("Type".equals(field)) {
            _type = parser.nextText();
        } else if ("Desc".equals(field)) {
            _description = parser.nextText();
        } else if ("Splitchar".equals(field)) {
            _splitchar = parser.nextText();
        } else if ("Value".equals(field)) {
            _value = parser.nextText();
        }

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor below.
        dest.writeString(_elementId);
        dest.writeString(_title);
        dest.writeString(_xmlNodeName);
        dest.writeString(_type);
        dest.writeString(_description);
        dest.writeString(_splitchar);
        dest.writeString(_value);
    }

    /**
     * This constructor does not chain to the default one, so _guid, _formGuid and _tag come back
     * null and _orderId 0 after unparcelling.
     */
    @SuppressWarnings("deprecation")
    private ElementInfo(Parcel source) {
        this._elementId = source.readString();
        this._title = source.readString();
        this._xmlNodeName = source.readString();
        this._type = source.readString();
        this._description = source.readString();
        this._splitchar = source.readString();
        this._value = source.readString();
    }

}
