/*
 * Holds a reply parsed from XML under a Message root: a result string, an error code, a remark,
 * and a CollectionSampleList in the Data element. The stream constructor reads the input to text
 * with the inherited htmlDecode and passes it to Deserialize. Data is handed its own element to
 * decode.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionSampleListResult extends DataPacket implements Serializable {
    public static String OK = "OK";

    private String Result;
    private int ErrorCode;
    private String Remark;
    private CollectionSampleList Data;

    public CollectionSampleListResult() {
        Data = new CollectionSampleList();
    }

    public CollectionSampleListResult(InputStream in) throws XmlPullParserException, IOException {
        // this() runs first so Data already exists when decoding reaches the Data element, which
        // XMLDecodeProperty dereferences without a null check.
        this();
        String xml = htmlDecode(in);
        Deserialize(xml);
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public CollectionSampleList getData() {
        return Data;
    }

    public void setData(CollectionSampleList data) {
        Data = data;
    }

    @Override
    public String GetRootName() {
        return "Message";
    }

    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String field) throws XmlPullParserException, IOException {
        if ("Result".equals(field)) {
            Result = parser.nextText();
        } else if ("ErrorCode".equals(field)) {
            // A missing or blank ErrorCode leaves the field at its default 0; text such as "5"
            // sets 5.
            String str = parser.nextText();
            if (str != null && !str.trim().isEmpty()) {
                ErrorCode = Integer.parseInt(str);
            }
        } else if ("Remark".equals(field)) {
            Remark = parser.nextText();
        } else if ("Data".equals(field)) {
            Data.XMLDecode(parser, field);
        }
    }
}
