/*
 * Holds one position record for a security device and fills it from XML. Fields are strings and
 * two integer counts, each with a getter and setter. GetRootName gives the element name
 * "SecurityDevicePosition", and XMLDecodeProperty is called with each child element's name so it
 * can read that element's text into the matching field. Element names not listed are ignored.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 安防设备位置信息 */
public class SecurityDevicePosition extends DataPacket implements Serializable {

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getDataGuid() {
		return DataGuid;
	}

	public void setDataGuid(String dataGuid) {
		DataGuid = dataGuid;
	}

	public String getPositionName() {
		return PositionName;
	}

	public void setPositionName(String positionName) {
		PositionName = positionName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getPhotoDate() {
		return PhotoDate;
	}

	public void setPhotoDate(String photoDate) {
		PhotoDate = photoDate;
	}

	public int getPictrueCount() {
		return PictrueCount;
	}

	public void setPictrueCount(int pictrueCount) {
		PictrueCount = pictrueCount;
	}

	public int getPhotoCount() {
		return PhotoCount;
	}
	
	public void setPhotoCount(int photoCount) {
		PhotoCount = photoCount;
	}

	private String Guid;

	private String DataGuid;

	private String PositionName;

	private String CreateDate;

	private String PhotoDate;

	private int PhotoCount;

	private int PictrueCount;

	public String GetRootName() {
		return "SecurityDevicePosition";
	};

	/**
	 * Each branch reads the current element's text with nextText, so the parser must be positioned
	 * on the start tag that nodeName names. There is no branch for PictrueCount, so that value
	 * comes only from its setter.
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Guid".equals(nodeName)) {
			Guid = parser.nextText();
		} else if ("DataGuid".equals(nodeName)) {
			DataGuid = parser.nextText();
		} else if ("PositionName".equals(nodeName)) {
			PositionName = parser.nextText();
		} else if ("CreateDate".equals(nodeName)) {
			CreateDate = parser.nextText();
		} else if ("PhotoDate".equals(nodeName)) {
			PhotoDate = parser.nextText();
		} else if ("PhotoCount".equals(nodeName)) {
			// A missing or blank value leaves PhotoCount unchanged, which is 0 for a new object.
			// Text that is not an integer, such as "3.5", makes parseInt throw
			// NumberFormatException.
			String str = parser.nextText();
			if (str != null && ! str.trim().isEmpty()) {
				PhotoCount = Integer.parseInt(str);
			}
		}
	}
}
