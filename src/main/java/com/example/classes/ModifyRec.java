/*
 * Holds one record read from XML. XMLDecodeProperty receives a child element's name and copies
 * that element's text into the matching field. All seven fields are Strings, so values keep their
 * text form as received.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One modification of a test report: ordinal (Xh), who changed it, when, why, what, and the report
 * numbers before and after the change.
 */
public class ModifyRec extends DataPacket implements Serializable {
	/**
	 * Serialized copies can be read back only while this value matches the one they were written
	 * with.
	 */
	private static final long serialVersionUID = 1L;
	private String Xh;
	private String Xgrxm;
	private String Xgsj;
	private String Xgyy;
	private String Xgnr;
	private String Xgqbgbh;
	private String Xghbgbh;

	/**
	 * Fields start as "" so elements absent from the XML read as empty strings, not null.
	 */
	public ModifyRec() {
		Xh = "";
		Xgrxm = "";
		Xgsj = "";
		Xgyy = "";
		Xgnr = "";
		Xgqbgbh = "";
		Xghbgbh = "";
	}

	public String getXh() {
		return Xh;
	}

	public void setXh(String xh) {
		Xh = xh;
	}

	public String getXgrxm() {
		return Xgrxm;
	}

	public void setXgrxm(String xgrxm) {
		Xgrxm = xgrxm;
	}

	public String getXgsj() {
		return Xgsj;
	}

	public void setXgsj(String xgsj) {
		Xgsj = xgsj;
	}

	public String getXgyy() {
		return Xgyy;
	}

	public void setXgyy(String xgyy) {
		Xgyy = xgyy;
	}

	public String getXgnr() {
		return Xgnr;
	}

	public void setXgnr(String xgnr) {
		Xgnr = xgnr;
	}

	public String getXgqbgbh() {
		return Xgqbgbh;
	}

	public void setXgqbgbh(String xgqbgbh) {
		Xgqbgbh = xgqbgbh;
	}

	public String getXghbgbh() {
		return Xghbgbh;
	}

	public void setXghbgbh(String xghbgbh) {
		Xghbgbh = xghbgbh;
	}

	@Override
	public String GetRootName() {
		// Name of the XML element this record is read from.
		return "ModifyRec";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		if ("Xh".equals(name)) {
			Xh = parser.nextText();
		} else if ("Xgrxm".equals(name)) {
			Xgrxm = parser.nextText();
		} else if ("Xgsj".equals(name)) {
			Xgsj = parser.nextText();
		} else if ("Xgyy".equals(name)) {
			Xgyy = parser.nextText();
		} else if ("Xgnr".equals(name)) {
			Xgnr = parser.nextText();
		} else if ("Xgqbgbh".equals(name)) {
			Xgqbgbh = parser.nextText();
		} else if ("Xghbgbh".equals(name)) {
			Xghbgbh = parser.nextText();
		}
	}
}
