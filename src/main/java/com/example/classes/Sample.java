/*
 * Holds one sample summary as nine strings, decoded from a SampleSummary element or restored from
 * a Parcel. XMLDecodeProperty maps element names onto differently named fields, and getWorks
 * splits the work text into a title and a body. writeToParcel and the private Parcel constructor
 * share one field order that differs from the declaration order.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Sample extends DataPacket implements Serializable, Parcelable {

	private static final long serialVersionUID = -6299232411108922451L;

	private String _sampleId;
	private String _sampleName;
	private String _sampler;
	private String _work;
	private String _time;
	private String _state;
	private String _witnesser;
	private String _witnessTime;
	private String _number;

	/** 见证人见证时间 **/
	public String getWitnessTime() {
		return _witnessTime;
	}

	/** 见证人见证时间 **/
	public void setWitnessTime(String WitnessTime) {
		this._witnessTime = WitnessTime;
	}

	/** 见证人 **/
	public String getWitnesser() {
		return _witnesser;
	}

	/** 见证人 **/
	public void setWitnesser(String Witnesser) {
		this._witnesser = Witnesser;
	}

	/** 状态 **/
	public String getState() {
		return _state;
	}

	/** 状态 **/
	public void setState(String State) {
		this._state = State;
	}

	/** 时间 **/
	public String getTime() {
		return this._time;
	}

	/** 时间 **/
	public void setTime(String time) {
		this._time = time;
	}

	/** 工作部位 **/
	public String getWork() {
		return _work;
	}

	/** 工作部位 **/
	public void setWork(String work) {
		this._work = work;
	}

	/** 取样人 **/
	public String getSampler() {
		return this._sampler;
	}

	/** 取样人 **/
	public void setSampler(String sampler) {
		this._sampler = sampler;
	}

	/** 见证施工检验编号 **/
	public String getNumber() {
		return this._number;
	}

	/** 见证施工检验编号 **/
	public void setNumber(String value) {
		this._number = value;
	}

	/** 见证编号 **/
	public String getSampleId() {
		return this._sampleId;
	}

	/** 见证编号 **/
	public void setSampleId(String sampleId) {
		this._sampleId = sampleId;
	}

	/** 取样名称 **/
	public String getSampleName() {
		return this._sampleName;
	}

	/** 取样名称 **/
	public void setSampleName(String sampleName) {
		this._sampleName = sampleName;
	}

	/**
	 * All fields start as empty strings, so getWorks can split _work on a new or partly decoded
	 * record unless setWork was given null.
	 */
	public Sample() {

		this._sampleId = "";
		/* 见证编号 */
		this._sampleName = "";
		/* 取样名称 */
		this._sampler = "";
		/* 取样人 */
		this._time = "";
		/* 时间 */
		this._witnesser = "";
		/* 见证人 */
		this._witnessTime = "";

		this._work = "";
		/* 工作部位 */
		this._state = "";

		this._number = "";
		/* 见证施工检验编号 */
	}

	// 工作部位按 @split@ 分为标题与内容，格式不符时均为空
	public TitleText getWorks() {
		TitleText r = new TitleText();
		String[] worklist = this.getWork().split("@split@");

		// Example: "Beam@split@C30" splits into two parts, giving Title "Beam：" and Text "C30".
		// "A@split@B@split@C" gives three parts, and "Beam@split@" gives one because split drops
		// trailing empty strings; both of those end with an empty Title and Text.
		if (worklist.length == 2) {
			r.Title = worklist[0] + "：";
			r.Text = worklist[1];

		} else {
			r.Title = "";
			r.Text = "";
			
		}
		return r;
	}

	@Override
	public String GetRootName() {
		return "SampleSummary";
	}

	/**
	 * Element names differ from field names: Guid fills _sampleId, CreateDate fills _time,
	 * CreateOper fills _sampler and ProjectPart fills _work. Unmatched elements are ignored, and a
	 * repeated element overwrites the earlier value.
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser xmlPullParser, String nodeName)
			throws XmlPullParserException, IOException {

		if ("Guid".equals(nodeName))
			this._sampleId = xmlPullParser.nextText();
		else if ("Name".equals(nodeName))
			this._sampleName = xmlPullParser.nextText();
		else if ("Number".equals(nodeName))
			this._number = xmlPullParser.nextText();
		else if ("ProjectPart".equals(nodeName))
			this._work = xmlPullParser.nextText();
		else if ("CreateDate".equals(nodeName))
			this._time = xmlPullParser.nextText();
		else if ("CreateOper".equals(nodeName))
			this._sampler = xmlPullParser.nextText();
		else if ("Witness".equals(nodeName))
			this._witnesser = xmlPullParser.nextText();
		else if ("WitnessDate".equals(nodeName))
			this._witnessTime = xmlPullParser.nextText();
		else if ("State".equals(nodeName))
			this._state = xmlPullParser.nextText();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order here is sampleId, sampleName, number, work, time, sampler, witnesser, witnessTime,
	 * state, and the Parcel constructor must read the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._sampleId);
		dest.writeString(this._sampleName);
		dest.writeString(this._number);
		dest.writeString(this._work);
		dest.writeString(this._time);
		dest.writeString(this._sampler);
		dest.writeString(this._witnesser);
		dest.writeString(this._witnessTime);
		dest.writeString(this._state);
	}

	public static final Parcelable.Creator<Sample> CREATOR = new Creator<Sample>() {
		public Sample createFromParcel(Parcel source) {
			return new Sample(source);
		}

		public Sample[] newArray(int size) {
			return new Sample[size];
		}
	};

	/**
	 * Reads by position in writeToParcel's order, so any mismatch silently swaps values between
	 * fields.
	 */
	private Sample(Parcel source) {

		this._sampleId = source.readString();
		this._sampleName = source.readString();
		this._number = source.readString();
		this._work = source.readString();
		this._time = source.readString();
		this._sampler = source.readString();
		this._witnesser = source.readString();
		this._witnessTime = source.readString();
		this._state = source.readString();
	}
}
