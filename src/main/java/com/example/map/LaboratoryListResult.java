/*
 * Holds a server reply packet: a result text, a numeric error code, a remark and a list of
 * laboratories. The stream constructor reads the body through htmlDecode and passes the text to
 * Deserialize. Going by GetRootName and XMLDecodeProperty, Deserialize expects a Message root and
 * routes each child element by name into the matching field.
 */
package com.example.map;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LaboratoryListResult extends DataPacket implements Serializable {

	public LaboratoryListResult() {
	}

	public LaboratoryListResult(InputStream in) throws XmlPullParserException, IOException {
		this();
		String xml = htmlDecode(in);
		Deserialize(xml);
	}

	public static String OK = "OK";

	private String Result;
	private int ErrorCode;
	private String Remark;
	/**
	 * Starts as an empty list, so getData returns null only if setData was given null.
	 */
	private LaboratoryList Data = new LaboratoryList();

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

	public LaboratoryList getData() {
		return Data;
	}

	public void setData(LaboratoryList data) {
		Data = data;
	}

	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if ("Result".equals(name)) {
			Result = parser.nextText();
		} else if ("ErrorCode".equals(name)) {
			String errorText = parser.nextText();
			// A blank or missing ErrorCode element leaves the field at its prior value (0 by
			// default) instead of failing in parseInt.
			if (errorText == null || errorText.trim().isEmpty()) {
				return;
			}
			ErrorCode = Integer.parseInt(errorText);
		} else if ("Remark".equals(name)) {
			Remark = parser.nextText();
		} else if ("Data".equals(name)) {
			// Hands the parser to the list itself to decode the contents of the Data element.
			Data.XMLDecode(parser, "Data");
		}
	}
}
