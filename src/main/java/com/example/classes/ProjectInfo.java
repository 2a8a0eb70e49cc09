/*
 * One project record decoded from XML under the root "BidProject", holding a nested
 * ChildProjectInfoList of child projects, and passed between components as a Parcelable. Several
 * XML element names differ from the field names, so that mapping lives only in XMLDecodeProperty.
 * The Parcel form writes five strings, two ints and the nested list in a fixed order, which
 * createFromParcel mirrors.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectInfo extends DataPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = -6289222410197922443L;

	public ProjectInfo() {
	}

	public String getId() {
		return Id;
	}

	public void setId(String value) {
		Id = value;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getRoles() {
		return Roles;
	}

	public void setRoles(String roles) {
		Roles = roles;
	}

	public int getChildProjectCount() {
		return ChildprojectCount;
	}

	public void setChildProjectCount(int childprojectCount) {
		ChildprojectCount = childprojectCount;
	}

	public int getUnWitnessedSamplsCount() {
		return UnWitnessedSamplsCount;
	}

	public void setUnWitnessedSamplsCount(int unWitnessedSamplsCount) {
		UnWitnessedSamplsCount = unWitnessedSamplsCount;
	}

	public void setBaiduPoint(String baiduPoint) {
		BaiduPoint = baiduPoint;
	}

	public String getBaiduPoint() {
		return BaiduPoint;
	}

	public void setBidProjects(ChildProjectInfoList mProjects) {
		BidProjects = mProjects;
	}

	public ChildProjectInfoList getBidProjects() {
		return BidProjects;
	}

	/**
	 * Strings start as "" and counts as 0, so missing elements leave these defaults; BidProjects
	 * starts as an empty list, not null.
	 */
	private String Id = "";
	private String ProjectName = "";
	private String Type = "";
	private String Roles = "";
	private String BaiduPoint = "";;
	private int ChildprojectCount = 0;
	private int UnWitnessedSamplsCount = 0;
	private ChildProjectInfoList BidProjects = new ChildProjectInfoList();

	@Override
	public String GetRootName() {
		return "BidProject";
	}

	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException {
		// Element-to-field mapping: Code goes to Id, Name to ProjectName, Counts to
		// UnWitnessedSamplsCount and ChildCount to ChildprojectCount; Type, Roles and BaiduPoint
		// match their fields.
		if ("Code".equals(nodeName)) {
			this.Id = parser.nextText();
		} else if ("Name".equals(nodeName)) {
			this.ProjectName = parser.nextText();
		} else if ("Type".equals(nodeName)) {
			this.Type = parser.nextText();
		} else if ("Roles".equals(nodeName)) {
			this.Roles = parser.nextText();
		} else if ("BaiduPoint".equals(nodeName)) {
			this.BaiduPoint = parser.nextText();
		}
		else if ("Counts".equals(nodeName)) {
			String buffer = parser.nextText();
			// Blank text keeps the count unchanged; for example, "<Counts>7</Counts>" sets
			// UnWitnessedSamplsCount to 7, which getUnWitnessedSamplsCount then returns.
			if (buffer != null && !buffer.trim().isEmpty())
				this.UnWitnessedSamplsCount = Integer.parseInt(buffer);
		} else if ("ChildCount".equals(nodeName)) {
			String buffer = parser.nextText();
			if (buffer != null && !buffer.trim().isEmpty())
				this.ChildprojectCount = Integer.parseInt(buffer);
		} else if ("BidProjects".equals(nodeName)) {
			// The nested list decodes its own child project items, given the enclosing element
			// name.
			this.BidProjects.XMLDecode(parser, "BidProjects");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is Id, ProjectName, Type, Roles, BaiduPoint, ChildprojectCount,
		// UnWitnessedSamplsCount, BidProjects; createFromParcel must read back in exactly this
		// order.
		dest.writeString(this.Id);
		dest.writeString(this.ProjectName);
		dest.writeString(this.Type);
		dest.writeString(this.Roles);
		dest.writeString(this.BaiduPoint);
		dest.writeInt(this.ChildprojectCount);
		dest.writeInt(this.UnWitnessedSamplsCount);
		dest.writeParcelable(this.BidProjects, 0);

	}

	public static final Parcelable.Creator<ProjectInfo> CREATOR = new Creator<ProjectInfo>() {
		@Override
		public ProjectInfo createFromParcel(Parcel source) {
			ProjectInfo pb = new ProjectInfo();

			pb.Id = source.readString();
			pb.ProjectName = source.readString();
			pb.Type = source.readString();
			pb.Roles = source.readString();
			pb.BaiduPoint = source.readString();
			pb.ChildprojectCount = source.readInt();
			pb.UnWitnessedSamplsCount = source.readInt();
			// The list class's loader is passed so the Parcel can rebuild the nested object, and
			// the cast relies on writeToParcel having written a ChildProjectInfoList in this slot.
			pb.BidProjects = (ChildProjectInfoList) source
					.readParcelable(ChildProjectInfoList.class.getClassLoader());

			return pb;
		}

		@Override
		public ProjectInfo[] newArray(int size) {
			return new ProjectInfo[size];
		}
	};

}
