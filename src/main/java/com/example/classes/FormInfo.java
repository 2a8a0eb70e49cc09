/*
 * Holds a form's header fields, including the extra Ext text, with elements kept in a plain
 * ArrayList and no Parcel support. The InputStream constructor applies the no-arg defaults and
 * then decodes the text through the inherited DataPacket methods. XMLDecodeProperty has no branch
 * for an Elements node, so the element list stays empty unless setElementList fills it. The lookup
 * methods then scan that list in order.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//表单
public class FormInfo extends DataPacket implements Serializable 
{
	private String appId = "YOUR_APP_ID";
	private String _guid;// 表单编号(服务器ID)
	private String _formId;// 表单英文名
	private String _title;// 表单中文标题
	private String _xmlNodeName;// 表单英文名
	private String _ver;// 当前表单版本号
	private String _CurrTime;
	private String _Ext;
	private ArrayList<ElementInfo> _ElementList; // 字段列表

	/**
	 * _CurrTime is left null, unlike the other text fields, which start empty.
	 */
	public FormInfo()
	{
		super();
		_guid = "";
		_formId = "";
		_title = "";
		_ver = "";
		_xmlNodeName = "";
		_Ext = "";
		_ElementList = new ArrayList<ElementInfo>();
	}



	public ArrayList<ElementInfo> getElementList()
	{
		return _ElementList;
	}

	public void setElementList(ArrayList<ElementInfo> elementList)
	{
		this._ElementList = elementList;
	}
	
	public String getCurrTime() {
		return _CurrTime;
	}

	public void setCurrTime(String currTime) {
		this._CurrTime = currTime;
	}

	public String getGuid()
	{
		return _guid;
	}

	public void setGuid(String Guid)
	{
		this._guid = Guid;
	}

	public String getFormId()
	{
		return _formId;
	}

	public void setFormId(String FormId)
	{
		this._formId = FormId;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String Title)
	{
		this._title = Title;
	}

	public String getVer()
	{
		return _ver;
	}

	public void setVer(String Ver)
	{
		this._ver = Ver;
	}

	public String getXmlNodeName()
	{
		return _xmlNodeName;
	}

	public void setXmlNodeName(String XmlNodeName)
	{
		this._xmlNodeName = XmlNodeName;
	}
	
	public String getExt() {
		return _Ext;
	}

	public void setExt(String ext) {
		this._Ext = ext;
	}

	public String getAppId()
	{
		return appId;
	}



	public FormInfo(InputStream in) throws XmlPullParserException, IOException
	{
		this();
		String xml = htmlDecode(in);
		Deserialize(xml);
	}

	public ElementInfo Find(String title)
	{
		ElementInfo e = null;
		for (ElementInfo data : _ElementList)
		{
			if (data.getTitle().equals(title))
			{
				e = data;
				break;
			}
		}
		return e;
	}
	
	/**
	 * Matches the same way as Find: the first equal title wins, and null is returned when none
	 * matches.
	 */
	public ElementInfo FindByTitle(String title){
		ElementInfo r=null;
		for(ElementInfo e:_ElementList){
			if(e.getTitle().equals(title)){
				r=e;
				break;
			}
		}
		return r;
	}
	
	/**
	 * Linear scan by node name that returns the first match or null, so a duplicate node name
	 * hides the later element.
	 */
	public ElementInfo FindByXmlNodeName(String xmlNodeName){
		ElementInfo r=null;
		for(ElementInfo e:_ElementList){
			if(e.getXmlNodeName().equals(xmlNodeName)){
				r=e;
				break;
			}
		}
		return r;
	}

	@Override
	public String GetRootName()
	{
		return "Form";
	}

	/**
	 * Unknown node names, including Elements, are skipped without consuming their text.
	 */
	@Override
	public void XMLDecodeProperty(XmlPullParser parser, String nodeName)
			throws XmlPullParserException, IOException
	{
		if ("FId".equals(nodeName))
		{
			_formId = parser.nextText();
		}
		else if ("Ver".equals(nodeName))
		{
			_ver = parser.nextText();
		}
		else if ("Title".equals(nodeName))
		{
			_title = parser.nextText();
		}
		else if ("Name".equals(nodeName))
		{
			_xmlNodeName = parser.nextText();
		}
		else if ("CurrTime".equals(nodeName))
		{
			_CurrTime =parser.nextText();
		}
		else if ("Ext".equals(nodeName))
		{
			_Ext = parser.nextText();
		}
	}
}
