/*
 * Parses a Message reply whose Data element holds a DateItemList, alongside result text, a numeric
 * error code and a remark. Construction from a stream turns the input into text through the
 * inherited htmlDecode, then passes it to Deserialize.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;
import com.example.entitybase.DateItemList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DateItemResult extends DataPacket implements Serializable {
    public static String OK = "OK";

    private String Result;
    private int ErrorCode;
    private String Remark;
    private DateItemList Data;

    public DateItemResult() {
        // Data must exist before any decode, since the Data branch calls into it with no null
        // check; setData(null) would break a later parse.
        Data = new DateItemList();
    }

    public DateItemResult(InputStream in) throws XmlPullParserException, IOException {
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

    public DateItemList getData() {
        return Data;
    }

    public void setData(DateItemList data) {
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
            String str = parser.nextText();
            // ErrorCode stays 0 unless the text has non-whitespace content; "404" becomes 404.
            if (str != null && !str.trim().isEmpty()) {
                ErrorCode = Integer.parseInt(str);
            }
        } else if ("Remark".equals(field)) {
            Remark = parser.nextText();
        } else if ("Data".equals(field)) {
            // The list is told to decode the element named Data, matching the field name tested
            // above.
            Data.XMLDecode(parser, "Data");
        }
    }
}
