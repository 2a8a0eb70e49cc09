/*
 * Holds a reply parsed from XML under a Message root, with a result string, an error code, a
 * remark and one CollectionSample as Data. Result, ErrorCode and Remark take their elements' text,
 * while the Data element is passed to the sample's own XMLDecode.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionSampleResult extends DataPacket implements Serializable {
    public static String OK = "OK";

    private String Result;
    private int ErrorCode;
    private String Remark;
    private CollectionSample Data;

    public CollectionSampleResult() {
        Data = new CollectionSample();
    }

    public CollectionSampleResult(InputStream in) throws XmlPullParserException, IOException {
        // Calls this() first so Data is non-null by the time Deserialize decodes the Data element;
        // input that cannot be read or parsed surfaces as IOException or XmlPullParserException
        // from this constructor.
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

    public CollectionSample getData() {
        return Data;
    }

    public void setData(CollectionSample data) {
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
            // Null or whitespace-only ErrorCode text is skipped, keeping 0.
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
