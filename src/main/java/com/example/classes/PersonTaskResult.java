/*
 * Response wrapper with root "Message" holding a result string, an error code, a remark and a
 * PersonTaskList under "Data". The stream constructor passes the input through htmlDecode and then
 * Deserialize, and the XMLDecodeProperty override maps each child element name to its field.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonTaskResult extends DataPacket implements Serializable {
	public static String OK = "OK";

	public PersonTaskResult() {
	}

	public PersonTaskResult(InputStream inStream)
			throws XmlPullParserException, IOException {
		this();

		String xmlString = this.htmlDecode(inStream);
		this.Deserialize(xmlString);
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

	public PersonTaskList getData() {
		return Data;
	}

	public void setData(PersonTaskList data) {
		Data = data;
	}

	private String Result;
	private int ErrorCode;
	private String Remark;
	/**
	 * Initialised empty so getData stays non-null when no Data element arrives, unless setData
	 * replaces it.
	 */
	private PersonTaskList Data = new PersonTaskList();

	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Result".equals(nodeName)) {
			this.Result = parser.nextText();
		} else if ("ErrorCode".equals(nodeName)) {
			String buffer = parser.nextText();
			// Blank ErrorCode text keeps 0. Untrimmed or non-numeric text throws
			// NumberFormatException out of this method.
			if (buffer != null && !buffer.trim().isEmpty())
				this.ErrorCode = Integer.parseInt(buffer);
		} else if ("Remark".equals(nodeName)) {
			this.Remark = parser.nextText();
		} else if ("Data".equals(nodeName)) {
			// The list reads its own items from the current parser position, given "Data" as the
			// enclosing element name.
			this.Data.XMLDecode(parser, "Data");
		}
	}

}
