/*
 * One permission entry (right name, display text, type, URL and image URL) that can be filled from
 * XML and passed between Android components as a Parcelable. Decoding goes one child element at a
 * time through XMLDecodeProperty, under the root name "Permiss". The Parcel form writes and reads
 * the five fields in one fixed order.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Permiss extends DataPacket implements Serializable, Parcelable{
	private static final long serialVersionUID = -6299222410197922443L;

	public Permiss(){}
	
	public String getRightName() {
		return _RightName;
	}
	public void setRightName(String rightName) {
		_RightName = rightName;
	}
	public String getDisplay() {
		return _Display;
	}
	public void setDisplay(String display) {
		_Display = display;
	}
	public int getType() {
		return _Type;
	}
	public void setType(int type) {
		_Type = type;
	}
	public String getUrl() {
		return _Url;
	}
	public void setUrl(String url) {
		_Url = url;
	}
	public String getImageUrl() {
		return _ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		_ImageUrl = imageUrl;
	}
	/**
	 * String fields start as empty strings rather than null, so an entry missing an element still
	 * returns "" from its getter.
	 */
	private String _RightName = "";
	private String _Display = "";
	private int _Type = 0;
	private String _Url = "";
	private String _ImageUrl = "";
	
	@Override
	public String GetRootName() {
		return "Permiss";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {

		// nextText reads the text of the current start tag and leaves the parser on its end tag;
		// names not listed here fall through without any read.
		if ("RightName".equals(nodeName)) {
			this._RightName = parser.nextText();
		} else if ("Display".equals(nodeName)) {
			this._Display = parser.nextText();
		} else if ("Type".equals(nodeName)) {
			String buffer = parser.nextText();
			// Blank or empty text keeps _Type at its earlier value, 0 by default. The check trims
			// but the parse does not, so text such as " 3" throws NumberFormatException out of
			// this method.
			if (buffer != null && !buffer.trim().isEmpty())
				this._Type = Integer.parseInt(buffer);
		} else if ("Url".equals(nodeName)) {
			this._Url = parser.nextText();
		} else if ("ImageUrl".equals(nodeName)) {
			this._ImageUrl = parser.nextText();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly (string, string, int, string,
		// string); swapping any two writes would shift every later field on reading.
		dest.writeString(this._RightName);
		dest.writeString(this._Display);
		dest.writeInt(this._Type);
		dest.writeString(this._Url);
		dest.writeString(this._ImageUrl);

	}

	public static final Parcelable.Creator<Permiss> CREATOR = new Creator<Permiss>() {
		@Override
		public Permiss createFromParcel(Parcel source) {
			Permiss pb = new Permiss();

			pb._RightName = source.readString();
			pb._Display = source.readString();
			pb._Type = source.readInt();
			pb._Url = source.readString();
			pb._ImageUrl = source.readString();

			return pb;
		}

		@Override
		public Permiss[] newArray(int size) {
			return new Permiss[size];
		}
	};

}
