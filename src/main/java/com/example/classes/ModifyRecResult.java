/*
 * Reply envelope built from an input stream. The constructor runs the base class's htmlDecode on
 * the stream and then Deserialize on the result. XMLDecodeProperty fills Result, ErrorCode, Remark
 * and the nested record list from the child elements.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Server reply of GetModifyRecByGuid, rooted at "Message"; Data holds the modification records.
 */
public class ModifyRecResult extends DataPacket implements Serializable {
	private static final long serialVersionUID = 1L;
	public static String OK = "OK";
	private String Result;
	private int ErrorCode;
	private String Remark;
	/**
	 * Created up front so getData is not null even when the reply has no Data element.
	 */
	private ModifyRecList Data = new ModifyRecList();

	public ModifyRecResult() {
	}

	public ModifyRecResult(InputStream in) throws XmlPullParserException, IOException {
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

	public ModifyRecList getData() {
		return Data;
	}

	public void setData(ModifyRecList data) {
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
			// Blank or absent text keeps ErrorCode at 0. Non-numeric text makes Integer.parseInt
			// throw NumberFormatException out of the decode.
			if (errorText != null && !errorText.trim().isEmpty()) {
				ErrorCode = Integer.parseInt(errorText);
			}
		} else if ("Remark".equals(name)) {
			Remark = parser.nextText();
		} else if ("Data".equals(name)) {
			// Hands the parser to the list, which reads the records inside this Data element.
			Data.XMLDecode(parser, "Data");
		}
	}
}
