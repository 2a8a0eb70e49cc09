/*
 * Holds one witness sample entry decoded from XML and carries it between Android components.
 * XMLDecodeProperty fills fields from child elements of a WitnessSample root element, the
 * Parcelable methods flatten and restore all fourteen fields in one fixed order, and Serializable
 * covers the same fields for Java serialization. The selection flag is not part of the XML and is
 * only changed by setSelected or restored from a Parcel.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WitnessSampleInfo  extends DataPacket implements Serializable, Parcelable  {

	private static final long serialVersionUID = -6289222411108922451L;
	
	private String _Code;
	private String _Guid;
	private String _CodeType;
	private String _MatCate;
	private String _SampleName;
	private String _ProjectPart;
	private String _WitnessDate;
	private String _TestUnitGuid;
	private String _TestUnitName;
	private String _Deadline;
	/**
	 * The overdue flag is an int, not a boolean; the XML value is parsed as a number and stored as
	 * is.
	 */
	private int _OverdueDay;
	private int _IsOverdue;
	/**
	 * Not set by the default constructor, so it starts false; it is the only field that XML
	 * decoding never touches.
	 */
	private boolean _Selected;
	private String _CreateTime;
	
	/**
	 * Every string field starts as an empty string and both counters as 0, so fields the XML never
	 * mentions read back as empty or zero rather than null.
	 */
	public WitnessSampleInfo(){
		this._Code = "";
		this._Guid = "";
		this._CodeType = "";
		this._MatCate = "";
		this._SampleName = "";
		this._ProjectPart = "";
		this._WitnessDate = "";
		this._TestUnitGuid = "";
		this._TestUnitName = "";
		this._Deadline = "";
		this._OverdueDay = 0;
		this._IsOverdue = 0;
		this._CreateTime = "";
	}
	
	public String getCode() {
		return _Code;
	}
	public void setCode(String code) {
		this._Code = code;
	}
	public String getGuid() {
		return _Guid;
	}
	public void setGuid(String guid) {
		this._Guid = guid;
	}
	public String getCodeType() {
		return _CodeType;
	}
	public void setCodeType(String codeType) {
		this._CodeType = codeType;
	}
	public String getMatCate() {
		return _MatCate;
	}
	public void setMatCate(String matCate) {
		this._MatCate = matCate;
	}
	public String getSampleName() {
		return _SampleName;
	}
	public void setSampleName(String sampleName) {
		this._SampleName = sampleName;
	}
	public String getProjectPart() {
		return _ProjectPart;
	}
	public void setProjectPart(String projectPart) {
		this._ProjectPart = projectPart;
	}
	public String getWitnessDate() {
		return _WitnessDate;
	}
	public void setWitnessDate(String witnessDate) {
		this._WitnessDate = witnessDate;
	}
	public String getTestUnitGuid() {
		return _TestUnitGuid;
	}
	public void setTestUnitGuid(String testUnitGuid) {
		this._TestUnitGuid = testUnitGuid;
	}
	public String getTestUnitName() {
		return _TestUnitName;
	}
	public void setTestUnitName(String testUnitName) {
		this._TestUnitName = testUnitName;
	}
	public boolean getSelected() {
		return _Selected;
	}
	public void setSelected(boolean selected) {
		this._Selected = selected;
	}
	public String getDeadline() {
		return _Deadline;
	}
	public void setDeadline(String deadline) {
		this._Deadline = deadline;
	}
	public int getOverdueDay() {
		return _OverdueDay;
	}
	public void setOverdueDay(int overdueDay) {
		this._OverdueDay = overdueDay;
	}
	public int getIsOverdue() {
		return _IsOverdue;
	}
	public void setIsOverdue(int isOverdue) {
		this._IsOverdue = isOverdue;
	}
	public String getCreateTime() {
		return _CreateTime;
	}
	public void setCreateTime(String createTime) {
		this._CreateTime = createTime;
	}
	@Override
	public String GetRootName() {
		return "WitnessSample";
	}
	@Override
	public void XMLDecodeProperty(XmlPullParser axmlPullParser, String astrPropName)
			throws XmlPullParserException, IOException {
		String strPropValue;
		if("Code".equals(astrPropName))
		{
			// nextText reads the element's text and moves to its end tag, so each branch consumes
			// exactly one element; names with no branch are left unread here.
			this._Code = axmlPullParser.nextText();
		}
		else if("Guid".equals(astrPropName))
		{
			this._Guid = axmlPullParser.nextText();
		}
		else if("CodeType".equals(astrPropName))
		{
			this._CodeType = axmlPullParser.nextText();
		}
		else if("MatCate".equals(astrPropName))
		{
			this._MatCate = axmlPullParser.nextText();
		}		
		else if("SampleName".equals(astrPropName))
		{
			this._SampleName = axmlPullParser.nextText();
		}
		else if("ProjectPart".equals(astrPropName))
		{
			this._ProjectPart = axmlPullParser.nextText();
		}
		else if("WitnessDate".equals(astrPropName))
		{
			this._WitnessDate = axmlPullParser.nextText();
		}
		else if("TestUnitGuid".equals(astrPropName))
		{
			this._TestUnitGuid = axmlPullParser.nextText();
		}
		else if("TestUnitName".equals(astrPropName))
		{
			this._TestUnitName = axmlPullParser.nextText();
		}
		else if("Deadline".equals(astrPropName))
		{
			this._Deadline = axmlPullParser.nextText();
		}
		else if("OverdueDay".equals(astrPropName))
		{
			strPropValue = axmlPullParser.nextText();
			// Null or empty text keeps the previous value (0 by default); whitespace-only or
			// non-numeric text reaches parseInt and throws NumberFormatException.
			if(strPropValue != null && !"".equals(strPropValue))
				this._OverdueDay = Integer.parseInt(strPropValue);
		}
		else if("IsOverdue".equals(astrPropName))
		{
			strPropValue = axmlPullParser.nextText();
			if(strPropValue != null && !"".equals(strPropValue))
				this._IsOverdue = Integer.parseInt(strPropValue);
		}
		else if("CreateTime".equals(astrPropName))
		{
			this._CreateTime = axmlPullParser.nextText();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(this._Code);
		out.writeString(this._Guid);
		out.writeString(this._CodeType);
		out.writeString(this._MatCate);		
		out.writeString(this._SampleName);
		out.writeString(this._ProjectPart);
		out.writeString(this._WitnessDate);
		out.writeString(this._TestUnitGuid);
		out.writeString(this._TestUnitName);
		out.writeString(this._Deadline);
		out.writeInt(this._OverdueDay);
		out.writeInt(this._IsOverdue);
		// The flag travels as an int, 1 for true and 0 for false.
		out.writeInt(this._Selected==true ? 1:0);
		out.writeString(this._CreateTime);
	}
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel; it delegates
	 * to the private constructor.
	 */
	public static final Parcelable.Creator<WitnessSampleInfo> CREATOR = new Parcelable.Creator<WitnessSampleInfo>() {  
		 //实现从source中创建出类的实例的功能  
        public WitnessSampleInfo createFromParcel(Parcel source) {  
            return new WitnessSampleInfo(source);  
        }  
        //创建指定长度的原始对象数组  
        public WitnessSampleInfo[] newArray(int size) {  
            return new WitnessSampleInfo[size];  
        }  
     };
     
	 /**
	  * Reads the values in exactly the order writeToParcel wrote them; it does not run the default
	  * constructor, so a string written as null comes back null.
	  */
	 private WitnessSampleInfo(Parcel in){  
		 this._Code = in.readString();
		 this._Guid = in.readString();
		 this._CodeType = in.readString();
		 this._MatCate = in.readString();
		 this._SampleName = in.readString();
		 this._ProjectPart = in.readString();
		 this._WitnessDate = in.readString();
		 this._TestUnitGuid = in.readString();
		 this._TestUnitName = in.readString();
		 this._Deadline = in.readString();
		 this._OverdueDay = in.readInt();
		 this._IsOverdue = in.readInt();
		 // Any int other than 1 is read as false.
		 this._Selected = in.readInt()==1 ? true : false;
		 this._CreateTime = in.readString();
	    } 

}
