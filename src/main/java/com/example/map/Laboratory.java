/*
 * Holds one laboratory's Guid, name and boundary text, all starting as empty strings rather than
 * null. It is filled from XML through the DataPacket hooks: GetRootName names the element, and
 * XMLDecodeProperty takes a child element name and reads that element's text into the matching
 * field.
 */
package com.example.map;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 实验室（分场所）及其范围点，Point 是 JSON：[{"lng":104.18,"lat":30.49},…]
 */
public class Laboratory extends DataPacket implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Guid;
	private String Name;
	private String Point;

	public Laboratory() {
		Guid = "";
		Name = "";
		Point = "";
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}

	@Override
	public String GetRootName() {
		return "Laboratory";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		// Names are matched case-sensitively; any other name is ignored here and the parser is not
		// advanced.
		if ("Guid".equals(name)) {
			Guid = parser.nextText();
		} else if ("Name".equals(name)) {
			Name = parser.nextText();
		} else if ("Point".equals(name)) {
			Point = parser.nextText();
		}
	}
}
