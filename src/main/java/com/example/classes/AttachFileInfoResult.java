/*
 * Server reply wrapping a result string, an error code, a remark and a list of attached files,
 * decoded from a "Message" XML root. The stream constructor reads the whole input into a string
 * and deserializes it into these fields.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: AttachFileInfoResult
 */
public class AttachFileInfoResult extends DataPacket implements Serializable {

	/**
	 * Data starts as an empty list so the "Data" branch of XMLDecodeProperty has an object to
	 * decode into.
	 */
	public AttachFileInfoResult() {
		Data = new AttachFileInfoList();

	}

	public static String OK = "OK";
	private String Result;

	public String getResult() {
		return Result;
	}

	public void setResult(String Result) {
		this.Result = Result;
	}

	private int ErrorCode;

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int ErrorCode) {
		this.ErrorCode = ErrorCode;
	}

	private String Remark;

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String Remark) {
		this.Remark = Remark;
	}

	private AttachFileInfoList Data;

	public AttachFileInfoList getData() {
		return Data;
	}

	public void setData(AttachFileInfoList Data) {
		this.Data = Data;
	}

	/**
	 * 取XML根名称
	 */
	@Override
	public String GetRootName() {
		return "Message";

	}

	/**
	 * 分析XML
	 * 
	 * @param Parse
	 * @param PropertyName
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser Parse, String PropertyName)
			throws XmlPullParserException, IOException {

		if ("Result".equals(PropertyName)) {
			Result = Parse.nextText();
		} else if ("ErrorCode".equals(PropertyName)) {
			String text = Parse.nextText();
			if (text != null && !text.trim().isEmpty())
				ErrorCode = Integer.parseInt(text);
		} else if ("Remark".equals(PropertyName)) {
			Remark = Parse.nextText();
		} else if ("Data".equals(PropertyName)) {
			// Hands the parser to the list, which reads the nested items under the "Data" element
			// instead of reading plain text.
			Data.XMLDecode(Parse, "Data");
		}
	}

	public AttachFileInfoResult(InputStream in)
			throws XmlPullParserException, IOException {
		// this() must run first so Data exists before Deserialize reaches the "Data" element.
		this();
		String xml = ReadString(in);
		this.Deserialize(xml);
	}
}
