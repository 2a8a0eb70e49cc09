/*
 * Two-string entry read from XML by element name (K, M) that can also be passed as a Parcelable or
 * Serializable. Both fields start as "".
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One key=value entry of a tips file.
 */
public class Tip extends DataPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	private String K;
	private String M;

	public Tip() {
		K = "";
		M = "";
	}

	public String getK() {
		return K;
	}

	public void setK(String value) {
		K = value;
	}

	public String getM() {
		return M;
	}

	public void setM(String value) {
		M = value;
	}

	@Override
	public String GetRootName() {
		return "Tip";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		// Only the elements K and M are read; any other element is skipped, with the parser left
		// in place.
		if ("K".equals(name)) {
			K = parser.nextText();
		} else if ("M".equals(name)) {
			M = parser.nextText();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// K is written before M, the same order the Parcel constructor reads them.
		dest.writeString(K);
		dest.writeString(M);
	}

	/**
	 * Android requires this field under this name to recreate a Tip from a parcel.
	 */
	public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {

		@Override
		public Tip[] newArray(int size) {
			return new Tip[size];
		}

		@Override
		public Tip createFromParcel(Parcel source) {
			return new Tip(source);
		}
	};

	private Tip(Parcel source) {
		K = source.readString();
		M = source.readString();
	}
}
