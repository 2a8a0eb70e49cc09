/*
 * Holds one sample token: a guid, title, deadline text, overdue day count, overdue flag and
 * creation time. It is read from a SampleToken element by XMLDecodeProperty and written back as
 * XML by getXMLText. writeToParcel and the private constructor carry it through a Parcel and must
 * keep the same mixed sequence of string and int writes.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SampleToken extends DataPacket implements Serializable,
		Parcelable {

	private static final long serialVersionUID = -62899765198922451L;

	// 见证编号
	private String guid;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String _guid) {
		this.guid = _guid;
	}

	// 见证信息
	private String title;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	// 有效时段
	private String deadline;

	public String getDeadline() {
		return this.deadline;
	}

	public void setDeadline(String _deadline) {
		this.deadline = _deadline;
	}

	// 已逾期天数
	private int overdueDay;

	public int getOverdueDay() {
		return overdueDay;
	}

	public void setOverdueDay(int _overdueDay) {
		this.overdueDay = _overdueDay;
	}

	// 是否逾期(0:未逾期,1:已逾期)
	private int isOverdue;

	public int getIsOverdue() {
		return isOverdue;
	}

	public void setIsOverdue(int _isOverdue) {
		this.isOverdue = _isOverdue;
	}

	// 创建时间
	private String createTime;

	public void setCreateTime(String _createTime) {
		this.createTime = _createTime;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	/**
	 * Counters start at 0 and strings at "", so getXMLText on a fresh token writes empty elements
	 * and zeros rather than the text "null".
	 */
	public SampleToken() {
		this.guid = "";
		this.title = "";
		this.deadline = "";
		this.overdueDay = 0;
		this.isOverdue = 0;
		this.createTime = "";
	}

	/**
	 * Emits Guid, Deadline, OverdueDay, IsOverdue and CreateTime but no Title element, so a token
	 * rebuilt from this text through XMLDecodeProperty keeps an empty title. String.format inserts
	 * values as given, so a null guid becomes the text "null".
	 */
	public String getXMLText() {
		StringBuffer sb = new StringBuffer();
		sb.append("<SampleToken>");
		sb.append(String.format("<Guid>%1$s</Guid>", this.guid));
		sb.append(String.format("<Deadline>%1$s</Deadline>", this.deadline));
		sb.append(String.format("<OverdueDay>%1$s</OverdueDay>",
				String.valueOf(this.overdueDay)));
		sb.append(String.format("<IsOverdue>%1$s</IsOverdue>",
				String.valueOf(this.isOverdue)));
		sb.append(String.format("<CreateTime>%1$s</CreateTime>",
				this.createTime));
		sb.append("</SampleToken>");
		return sb.toString();
	}

	@Override
	public String GetRootName() {
		return "SampleToken";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser xmlPullParser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Guid".equals(nodeName))
			this.guid = xmlPullParser.nextText();
		else if ("Title".equals(nodeName))
			this.title = xmlPullParser.nextText();
		else if ("Deadline".equals(nodeName))
			this.deadline = xmlPullParser.nextText();
		else if ("OverdueDay".equals(nodeName)) {
			// Only an exactly empty string is skipped, leaving the count at its previous value.
			// Text such as "abc" makes Integer.parseInt throw NumberFormatException out of this
			// method.
			String value = xmlPullParser.nextText();
			if (value != null && !"".equals(value))
				this.overdueDay = Integer.parseInt(value);
		} else if ("IsOverdue".equals(nodeName)) {
			String value = xmlPullParser.nextText();
			if (value != null && !"".equals(value))
				this.isOverdue = Integer.parseInt(value);
		} else if ("CreateTime".equals(nodeName))
			this.createTime = xmlPullParser.nextText();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes strings with writeString and the two counters with writeInt. The constructor must
		// call readString and readInt in this same sequence, since a Parcel carries no field
		// names.
		dest.writeString(this.guid);
		dest.writeString(this.title);
		dest.writeString(this.deadline);
		dest.writeInt(this.overdueDay);
		dest.writeInt(this.isOverdue);
		dest.writeString(this.createTime);
	}

	public static final Parcelable.Creator<SampleToken> CREATOR = new Parcelable.Creator<SampleToken>() {
		public SampleToken createFromParcel(Parcel source) {
			return new SampleToken(source);
		}

		public SampleToken[] newArray(int size) {
			return new SampleToken[size];
		}
	};

	private SampleToken(Parcel source) {
		this.guid = source.readString();
		this.title = source.readString();
		this.deadline = source.readString();
		this.overdueDay = source.readInt();
		this.isOverdue = source.readInt();
		this.createTime = source.readString();
	}

}
