/*
 * Describes one attached file (checksum, names, size, extension, path, system id and coordinates)
 * as a DataPacket that can be filled from XML. GetRootName gives the element name the packet uses,
 * and XMLDecodeProperty maps one child element name to the field it fills. AttachFileInfoList
 * creates instances of it through newInstance.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: AttachFileInfo
 */
public class AttachFileInfo extends DataPacket implements Serializable {
	public AttachFileInfo() {
	}

	/**
	 *Md5
	 */
	private String MD5;

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}

	private String FileName;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String FileName) {
		this.FileName = FileName;
	}

	private int FileSize;

	public int getFileSize() {
		return FileSize;
	}

	public void setFileSize(int FileSize) {
		this.FileSize = FileSize;
	}

	private String FileExtName;

	public String getFileExtName() {
		return FileExtName;
	}

	public void setFileExtName(String FileExtName) {
		this.FileExtName = FileExtName;
	}

	private String Path;

	public String getPath() {
		return Path;
	}

	public void setPath(String Path) {
		this.Path = Path;
	}

	private String FriendlyFileName;

	public String getFriendlyFileName() {
		return FriendlyFileName;
	}

	public void setFriendlyFileName(String FriendlyFileName) {
		this.FriendlyFileName = FriendlyFileName;
	}

	private String SystemID;

	public String getSystemID() {
		return SystemID;
	}

	public void setSystemID(String SystemID) {
		this.SystemID = SystemID;
	}

	private double Latitude;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double Latitude) {
		this.Latitude = Latitude;
	}

	private double Longitude;

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double Longitude) {
		this.Longitude = Longitude;
	}

	/**
	 * 取XML根名称
	 */
	@Override
	public String GetRootName() {
		return "AttachFileInfo";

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

		// Each branch reads the element's text with nextText, which moves the parser past the end
		// tag; names not matched are not read by this method, and fields whose elements are absent
		// keep their earlier values.
		if ("MD5".equals(PropertyName)) {
			MD5 = Parse.nextText();
		} else if ("FileName".equals(PropertyName)) {
			FileName = Parse.nextText();
		} else if ("FileSize".equals(PropertyName)) {
			// Blank or missing size text leaves FileSize as it was, 0 on a new object; text that
			// is not an integer makes Integer.parseInt throw NumberFormatException.
			String text = Parse.nextText();
			if (text != null && !text.trim().isEmpty())
				FileSize = Integer.parseInt(text);
		} else if ("FileExtName".equals(PropertyName)) {
			FileExtName = Parse.nextText();
		} else if ("Path".equals(PropertyName)) {
			Path = Parse.nextText();
		} else if ("FriendlyFileName".equals(PropertyName)) {
			FriendlyFileName = Parse.nextText();
		} else if ("SystemID".equals(PropertyName)) {
			SystemID = Parse.nextText();
		} else if ("Latitude".equals(PropertyName)) {
			// Same rule as the size: blank text keeps the coordinate, for example 0.0 on a new
			// object, while "31.5" becomes 31.5 and non-numeric text throws NumberFormatException.
			String text = Parse.nextText();
			if (text != null && !text.trim().isEmpty())
				Latitude = Double.parseDouble(text);
		} else if ("Longitude".equals(PropertyName)) {
			String text = Parse.nextText();
			if (text != null && !text.trim().isEmpty())
				Longitude = Double.parseDouble(text);
		}
	}
}
