/*
 * Holds one project sample record as seven string fields, filled either from XML elements by
 * XMLDecodeProperty or from an Android Parcel. GetRootName gives the element name for the
 * DataPacket base to use, and XMLDecodeProperty stores one child element by its name.
 * writeToParcel and the private Parcel constructor form a pair that must keep the same field
 * order.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectSample extends DataPacket implements Serializable,
		Parcelable {

	private static final long serialVersionUID = -6289222410108922451L;

	private String _Code;// 编号
	private String _ProjectName;// 工程名
	private String _ReportUnit;// 报告书编号
	private String _SampleName;// 样品名称
	private String _ProjectPart;// 工程部位
	private String _MatCate;// 材料种类
	private String _ProjectTenderGuid;

	// 编号
	public String getCode() {
		return _Code;
	}

	// 编号
	public void setCode(String value) {
		_Code = value;
	}

	// 工程名
	public String getProjectName() {
		return _ProjectName;
	}

	// 工程名
	public void setProjectName(String value) {
		_ProjectName = value;
	}

	// 报告书编号
	public String getReportUnit() {
		return _ReportUnit;
	}

	// 报告书编号
	public void setReportUnit(String value) {
		_ReportUnit = value;
	}

	// 样品名称
	public String getSampleName() {
		return _SampleName;
	}

	// 样品名称
	public void setSampleName(String value) {
		_SampleName = value;
	}

	// 工程部位
	public String getProjectPart() {
		return _ProjectPart;
	}

	// 工程部位
	public void setProjectPart(String value) {
		_ProjectPart = value;
	}

	// 材料种类
	public String getMatCate() {
		return _MatCate;
	}

	// 材料种类
	public void setMatCate(String value) {
		_MatCate = value;
	}

	public String getProjectTenderGuid() {
		return _ProjectTenderGuid;
	}

	public void setProjectTenderGuid(String value) {
		_ProjectTenderGuid = value;
	}

	/**
	 * Every field starts as an empty string, so any element that XMLDecodeProperty never sees
	 * leaves its getter returning "" rather than null.
	 */
	public ProjectSample() {

		this._Code = "";
		/* 编号 */
		this._ProjectName = "";
		/* 工程名 */
		this._ReportUnit = "";
		/* 报告书编号 */
		this._SampleName = "";
		/* 样品名称 */
		this._ProjectPart = "";
		/* 工程部位 */
		this._MatCate = "";
		/* 材料种类 */
		this._ProjectTenderGuid = "";
	}

	@Override
	public String GetRootName() {
		return "ProjectSample";
	}

	/**
	 * Matches the element name case-sensitively and stores that element's text via nextText.
	 * Unknown names are ignored and leave fields as they were, and a repeated element overwrites
	 * the earlier value.
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser xmlPullParser, String nodeName)
			throws XmlPullParserException, IOException {
		if ("Code".equals(nodeName))
			this._Code = xmlPullParser.nextText();
		else if ("ProjectName".equals(nodeName))
			this._ProjectName = xmlPullParser.nextText();
		else if ("ReportUnit".equals(nodeName))
			this._ReportUnit = xmlPullParser.nextText();
		else if ("SampleName".equals(nodeName))
			this._SampleName = xmlPullParser.nextText();
		else if ("ProjectPart".equals(nodeName))
			this._ProjectPart = xmlPullParser.nextText();
		else if ("MatCate".equals(nodeName))
			this._MatCate = xmlPullParser.nextText();
		else if ("ProjectTenderGuid".equals(nodeName))
			this._ProjectTenderGuid = xmlPullParser.nextText();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the seven strings in a fixed order. The private Parcel constructor reads them back by
	 * position, so adding or reordering a field means changing both in step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_Code);
		dest.writeString(_ProjectName);
		dest.writeString(_ReportUnit);
		dest.writeString(_SampleName);
		dest.writeString(_ProjectPart);
		dest.writeString(_MatCate);
		dest.writeString(_ProjectTenderGuid);
	}

	public static final Parcelable.Creator<ProjectSample> CREATOR = new Parcelable.Creator<ProjectSample>() {
		public ProjectSample createFromParcel(Parcel source) {
			return new ProjectSample(source);
		}

		public ProjectSample[] newArray(int size) {
			return new ProjectSample[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel wrote. A mismatch would shift values into the wrong
	 * fields without any error, since a Parcel carries no field names.
	 */
	private ProjectSample(Parcel source) {

		this._Code = source.readString();
		/* 编号 */
		this._ProjectName = source.readString();
		/* 工程名 */
		this._ReportUnit = source.readString();
		/* 报告书编号 */
		this._SampleName = source.readString();
		/* 样品名称 */
		this._ProjectPart = source.readString();
		/* 工程部位 */
		this._MatCate = source.readString();
		/* 材料种类 */
		this._ProjectTenderGuid = source.readString();
	}

}
