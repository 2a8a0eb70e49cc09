/*
 * Holds a plain text reply under an XML root of "Message": a result, an error number, a remark and
 * a data string. It can be built straight from an input stream, and it can be sent through an
 * Android Parcel.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 文本结果 */
public class StringResult extends DataPacket implements Serializable, Parcelable {

	private static final long serialVersionUID = -62992297922443L;
	/** 操作返回值 */
	public static String OK = "OK";

	public StringResult() {}
	
	/**
	 * The stream is read as text and then decoded inside the constructor, so XML or IO errors are
	 * thrown from the constructor.
	 */
	public StringResult(InputStream in) throws XmlPullParserException, IOException {
		this();
		String xml = ReadString(in);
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

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	/** 操作返回值 */
	private String Result = "";

	/** 错误号 */
	private int ErrorCode = 0;

	/** 结果描述 */
	private String Remark = "";

	private String Data = "";

	public String GetRootName() {
		return "Message";
	};

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Result".equals(nodeName)) {
			Result = parser.nextText();
		} else if ("ErrorCode".equals(nodeName)) {
			// A blank ErrorCode keeps 0. Text that is not an integer makes parseInt throw
			// NumberFormatException.
			String str = parser.nextText();
			if (str != null && ! str.trim().isEmpty()) {
				ErrorCode = Integer.parseInt(str);
			}
		} else if ("Remark".equals(nodeName)) {
			Remark = parser.nextText();
		} else if ("Data".equals(nodeName)) {
			Data =  parser.nextText();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes Result, ErrorCode, Remark and Data in that order. createFromParcel reads them back in
	 * the same order, so the two methods must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Result);
		dest.writeInt(ErrorCode);
		dest.writeString(Remark);
		dest.writeString(Data);
	}

	/**
	 * Rebuilds an object with the no-argument constructor and fills it by reading the four values
	 * in the order writeToParcel wrote them.
	 */
	public static final Creator<StringResult> CREATOR = new Creator<StringResult>() {
		
		@Override
		public StringResult createFromParcel(Parcel source) {
			StringResult pb = new StringResult();
			pb.Result = source.readString();
			pb.ErrorCode = source.readInt();
			pb.Remark = source.readString();
			pb.Data = source.readString();
			return pb;
		}

		@Override
		public StringResult[] newArray(int size) {
			return new StringResult[size];
		}
	};
}
