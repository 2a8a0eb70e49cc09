/*
 * One task record for a person, decoded from XML under the root "PersonTask". Each child element
 * whose name matches a field is read as text into that field, and PhotoCount and StepId are parsed
 * as integers. It is Serializable but, unlike Permiss and ProjectInfo, not Parcelable.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonTask extends DataPacket implements Serializable {

	public PersonTask() {
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getPersonGuid() {
		return PersonGuid;
	}

	public void setPersonGuid(String personGuid) {
		PersonGuid = personGuid;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public String getProjectLinkMan() {
		return ProjectLinkMan;
	}

	public void setProjectLinkMan(String projectLinkMan) {
		ProjectLinkMan = projectLinkMan;
	}

	public String getProjectLinkMobile() {
		return ProjectLinkMobile;
	}

	public void setProjectLinkMobile(String projectLinkMobile) {
		ProjectLinkMobile = projectLinkMobile;
	}

	public String getProjectAddress() {
		return ProjectAddress;
	}

	public void setProjectAddress(String projectAddress) {
		ProjectAddress = projectAddress;
	}

	public String getReportUnitName() {
		return ReportUnitName;
	}

	public void setReportUnitName(String reportUnitName) {
		ReportUnitName = reportUnitName;
	}

	public int getStepId() {
		return StepId;
	}

	public void setStepId(int stepId) {
		StepId = stepId;
	}

	public int getPhotoCount() {
		return PhotoCount;
	}

	public void setPhotoCount(int photoCount) {
		PhotoCount = photoCount;
	}
	
	public int getPictureCount() {
		return PictureCount;
	}

	public void setPictureCount(int pictureCount) {
		PictureCount = pictureCount;
	}

	public String getDetectCategory() {
		return DetectCategory;
	}

	public void setDetectCategory(String detectCategory) {
		DetectCategory = detectCategory;
	}

	public String getDetectPosition() {
		return DetectPosition;
	}

	public void setDetectPosition(String detectPosition) {
		DetectPosition = detectPosition;
	}

	public String getQualityGuid() {
		return QualityGuid;
	}

	public void setQualityGuid(String qualityGuid) {
		QualityGuid = qualityGuid;
	}

	/**
	 * String fields default to null, so a record missing an element returns null from its getter,
	 * not "".
	 */
	private String Guid;
	private String PersonGuid;
	private String ProjectName; 
	private String ProjectLinkMan;
	private String ProjectLinkMobile ;
	private String ProjectAddress ;
	private String ReportUnitName ;
	/**
	 * Both counts start at 0, and StepId, as an int field, also defaults to 0. PictureCount has no
	 * branch in XMLDecodeProperty, so it changes only through setPictureCount.
	 */
	private int PhotoCount = 0 ;
	private int PictureCount = 0;
	private int StepId;
	private String DetectCategory;
	private String DetectPosition;
	private String QualityGuid;
	@Override
	public String GetRootName() {
		return "PersonTask";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		// Each branch reads the current element's text with nextText, which moves the parser to
		// that element's end tag. Names not listed fall through with no read here.
		if ("Guid".equals(nodeName)) {
			this.Guid = parser.nextText();
		}
		else if ("PersonGuid".equals(nodeName)) {
			this.PersonGuid = parser.nextText();
		}
		else if ("ProjectName".equals(nodeName)) {
			this.ProjectName = parser.nextText();
		} else if ("ProjectLinkMan".equals(nodeName)) {
			this.ProjectLinkMan = parser.nextText();
		} else if ("ProjectLinkMobile".equals(nodeName)) {
			this.ProjectLinkMobile = parser.nextText();
		} else if ("ProjectAddress".equals(nodeName)) {
			this.ProjectAddress = parser.nextText();
		}
		else if ("ReportUnitName".equals(nodeName)) {
			this.ReportUnitName = parser.nextText();
		}
		else if ("PhotoCount".equals(nodeName)) {
			String buffer = parser.nextText();
			// Blank or empty text keeps the earlier count. The text is parsed without trimming, so
			// content like " 4" or "x" throws NumberFormatException, which propagates out of this
			// method.
			if (buffer != null && !buffer.trim().isEmpty())
				this.PhotoCount = Integer.parseInt(buffer);
		}
		else if ("StepId".equals(nodeName)) {
			String buffer = parser.nextText();
			// Same rule for StepId: "<StepId>2</StepId>" gives 2, while "<StepId></StepId>" makes
			// nextText return "" and so keeps 0.
			if (buffer != null && !buffer.trim().isEmpty())
				this.StepId = Integer.parseInt(buffer);
		}
		else if ("DetectCategory".equals(nodeName)) {
			this.DetectCategory = parser.nextText();
		}
		else if ("DetectPosition".equals(nodeName)) {
			this.DetectPosition = parser.nextText();
		}
		else if ("QualityGuid".equals(nodeName)) {
			this.QualityGuid = parser.nextText();
		}
	}

}
