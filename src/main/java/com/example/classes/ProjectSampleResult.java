/*
 * Wraps a server reply rooted at a Message element: a result code, an integer error code, a remark
 * and a ProjectSampleList under Data. The stream constructor reads the whole reply into a string
 * through htmlDecode, then passes that string to Deserialize from the DataPacket base.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectSampleResult extends DataPacket implements Serializable {

	private String Result;// 返回结果编码
	private int ErrorCode;// 错误编码
	private String Remark;// 备注
	/**
	 * Created eagerly so that a Data element has a list to decode into, and getData returns
	 * non-null unless setData was given null.
	 */
	private ProjectSampleList Data = new ProjectSampleList();// 返回数据

	// 返回结果编码
	public String getResult() {
		return Result;
	}

	// 返回结果编码
	public void setResult(String value) {
		this.Result = value;
	}

	// 错误编码
	public int getErrorCode() {
		return ErrorCode;
	}

	// 错误编码
	public void setErrorCode(int value) {
		this.ErrorCode = value;
	}

	// 备注
	public String getRemark() {
		return Remark;
	}

	// 备注
	public void setRemark(String value) {
		this.Remark = value;
	}

	// 返回数据
	public ProjectSampleList getData() {
		return Data;
	}

	// 返回数据
	public void setData(ProjectSampleList value) {
		this.Data = value;
	}

	// 结果：OK
	public static String OK = "OK";

	public ProjectSampleResult() {

	}

	public ProjectSampleResult(InputStream stream)
			throws XmlPullParserException, IOException {
		this();

		String xmlString = htmlDecode(stream);
		this.Deserialize(xmlString);

	}

	@Override
	public String GetRootName() {
		return "Message";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser xmlPullParser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Result".equals(nodeName))
			this.Result = xmlPullParser.nextText();
		else if ("ErrorCode".equals(nodeName)) {
			String value = xmlPullParser.nextText();
			if (value != null && !value.trim().isEmpty())
				this.ErrorCode = Integer.parseInt(value);

		} else if ("Remark".equals(nodeName))
			this.Remark = xmlPullParser.nextText();
		else if ("Data".equals(nodeName))
			this.Data.XMLDecode(xmlPullParser, "Data");

	}

}
