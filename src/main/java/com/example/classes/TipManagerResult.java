/*
 * Deserializes a server reply whose XML root is Message into a result text, a numeric error code,
 * a remark and a nested TipManager. The stream constructor runs the inherited htmlDecode on the
 * input and hands the resulting text to the inherited Deserialize. GetRootName supplies the root
 * element name, and XMLDecodeProperty fills one field per child element.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TipManagerResult extends DataPacket implements Serializable {

	private static final long serialVersionUID = -62232224198722447L;
	public static String OK = "OK";
	private String Result;
	private int ErrorCode;
	private String Remark;
	/**
	 * Created up front so the Data branch decodes into an existing object; setData can replace it.
	 */
	private TipManager Data = new TipManager();
	
	public TipManagerResult(){}
	public TipManagerResult(InputStream aistr) throws XmlPullParserException, IOException {
		this();
		String xmlStr = htmlDecode(aistr);
		this.Deserialize(xmlStr);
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
	
	public TipManager getData() {
		return Data;
	}
	public void setData(TipManager data) {
		Data = data;
	}
	
	@Override
	public String GetRootName() {
		return "Message";
	}
	@Override
	public void XMLDecodeProperty(XmlPullParser axmlPullParser,
			String astrPropName) throws XmlPullParserException, IOException {
		String strPropValue;
		if("Result".equals(astrPropName)){
			this.Result = axmlPullParser.nextText();
		}
		else if("ErrorCode".equals(astrPropName)){
			strPropValue = axmlPullParser.nextText();
			// Null, empty or blank text leaves ErrorCode at 0; any other text must parse as an
			// int, or NumberFormatException is thrown.
			if(strPropValue != null && !strPropValue.trim().isEmpty()){
				this.ErrorCode = Integer.parseInt(strPropValue);
			}
		}
		else if("Remark".equals(astrPropName)){
			this.Remark = axmlPullParser.nextText();
		}
		else if("Data".equals(astrPropName)){
			this.Data.XMLDecode(axmlPullParser, astrPropName);
		}
	}

}
