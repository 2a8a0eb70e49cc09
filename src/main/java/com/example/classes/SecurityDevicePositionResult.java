/*
 * Holds the reply to a request for security device positions: a result text, an error number, a
 * remark and a list of positions. Its XML root element is "Message". XMLDecodeProperty reads the
 * three scalar children itself and passes the "Data" element to the list, which decodes the
 * positions it contains.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 安防设备位置信息结果 */
public class SecurityDevicePositionResult extends DataPacket implements Serializable {
	/** 操作返回值 */
	public static String OK = "OK";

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

	public SecurityDevicePositionList getData() {
		return Data;
	}

	public void setData(SecurityDevicePositionList data) {
		Data = data;
	}

	/** 操作返回值 */
	private String Result;

	/** 错误号 */
	private int ErrorCode;

	/** 结果描述 */
	private String Remark;

	/** 安防设备位置信息列表 */
	private SecurityDevicePositionList Data = new SecurityDevicePositionList();

	public String GetRootName() {
		return "Message";
	};

	/**
	 * Result and Remark stay null when their elements are absent. ErrorCode changes only when its
	 * text is not blank.
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Result".equals(nodeName)) {
			Result = parser.nextText();
		} else if ("ErrorCode".equals(nodeName)) {
			String str = parser.nextText();
			if (str != null && ! str.trim().isEmpty()) {
				ErrorCode = Integer.parseInt(str);
			}
		} else if ("Remark".equals(nodeName)) {
			Remark = parser.nextText();
		} else if ("Data".equals(nodeName)) {
			// Data is created with the object, so it is never null here unless setData(null) was
			// called. Decoding a "Data" element is handled entirely by the list.
			Data.XMLDecode(parser,"Data");
		}
	}
}
