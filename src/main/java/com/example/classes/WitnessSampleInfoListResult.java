/*
 * Deserializes a server reply with a Message root into a result text, an error code, a remark and
 * a WitnessSampleInfoList. The stream constructor runs the inherited htmlDecode and passes the
 * text to the inherited Deserialize, while XMLDecodeProperty routes each child element to its
 * field and hands the Data element to the list to decode its own items.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WitnessSampleInfoListResult extends DataPacket implements Serializable{

	public static String OK = "OK";
	private String Result;
	private int ErrorCode;
	private String Remark;
	/**
	 * Created up front so decoding fills this list in place; a reply without a Data element leaves
	 * it empty, not null.
	 */
	private WitnessSampleInfoList Data = new WitnessSampleInfoList();
	
	public WitnessSampleInfoListResult(){}
	public WitnessSampleInfoListResult(InputStream aistr) throws XmlPullParserException, IOException {
		this();
		String xmlStr = this.htmlDecode(aistr);
		this.Deserialize(xmlStr);
	}
	
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		this.Result = result;
	}
	public int getErrorCode() {
		return ErrorCode;
	}
	public void setErrorCode(int errorCode) {
		this.ErrorCode = errorCode;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		this.Remark = remark;
	}
	public WitnessSampleInfoList getData() {
		return Data;
	}
	public void setData(WitnessSampleInfoList data) {
		this.Data = data;
	}
	@Override
	public String GetRootName() {
		return "Message";
	}
	@Override
	public void XMLDecodeProperty(XmlPullParser axmlPullParser, String astrPropName)
			throws XmlPullParserException, IOException {
		String strPropValue;
		if("Result".equals(astrPropName)){
			this.Result = axmlPullParser.nextText();
		}
		else if("ErrorCode".equals(astrPropName)){
			strPropValue = axmlPullParser.nextText();
			// Null, empty or blank text leaves ErrorCode at 0; other text must parse as an int, or
			// NumberFormatException is thrown.
			if(strPropValue != null && !strPropValue.trim().isEmpty()){
				this.ErrorCode = Integer.parseInt(strPropValue);
			}
		}
		else if("Remark".equals(astrPropName)){
			this.Remark = axmlPullParser.nextText();
		}
		else if("Data".equals(astrPropName)){
			this.Data.XMLDecode(axmlPullParser, "Data");
		}
	}
}
