/*
 * Holds one form's header fields and its element list, filled either from XML or from an Android
 * Parcel. The InputStream constructor first applies the no-arg defaults, then passes the text from
 * the inherited htmlDecode to Deserialize. XMLDecodeProperty maps each child node name to a field
 * and hands the Elements node to the element list's own decoder. writeToParcel and the private
 * Parcel constructor must keep the same field order, and CREATOR is what Android uses to rebuild
 * the object.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//表单
public class Form extends DataPacket implements Serializable, Parcelable
{
	private static final long serialVersionUID =  -6289256248922451l;
	private String appId = "YOUR_APP_ID";
	private String _guid;// 表单编号(服务器ID)
	private String _formId;// 表单英文名
	private String _title;// 表单中文标题
	private String _xmlNodeName;// 表单英文名
	private String _ver;// 当前表单版本号
	private ElementInfoList _ElementList; // 字段列表
	private String _CurrTime;

	public ElementInfoList getElementList()
	{
		return _ElementList;
	}

	public void setElementList(ElementInfoList elementList)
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

	public String getAppId()
	{
		return appId;
	}

	/**
	 * Text fields start as empty strings and the element list starts empty; _CurrTime stays null
	 * until it is decoded or set.
	 */
	public Form()
	{
		super();
		_guid = "";
		_formId = "";
		_title = "";
		_ver = "";
		_xmlNodeName = "";
		_ElementList = new ElementInfoList();
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field.
	 */
	private Form(Parcel source)
	{
		_guid = source.readString();
		_formId = source.readString();
		_title = source.readString();
		_ver = source.readString();
		_CurrTime= source.readString();
		_xmlNodeName = source.readString();
		_ElementList = (ElementInfoList) source
				.readParcelable(ElementInfoList.class.getClassLoader());
	}

	public Form(InputStream in) throws XmlPullParserException, IOException
	{
		this();
		String xml = htmlDecode(in);
		Deserialize(xml);
	}


	/**
	 * Returns the first element whose title equals the argument, or null when none matches.
	 */
	public ElementInfo Find(String title)
	{
		ElementInfo e = null;
		for (ElementInfo data : _ElementList.GetDats())
		{
			if (data.getTitle().equals(title))
			{
				e = data;
				break;
			}
		}
		return e;
	}

	@Override
	public String GetRootName()
	{
		return "Form";
	}

	/**
	 * Names not listed here are ignored without reading their text; _guid is never set from XML
	 * here, only by setGuid or from a Parcel.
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
		else if ("Elements".equals(nodeName))
		{
			_ElementList.XMLDecode(parser, nodeName);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(_guid);
		dest.writeString(_formId);
		dest.writeString(_title);
		dest.writeString(_ver);
		dest.writeString(_CurrTime);
		dest.writeString(_xmlNodeName);
		dest.writeParcelable(_ElementList, flags);
	}

	public static final Parcelable.Creator<Form> CREATOR = new Creator<Form>()
	{

		@Override
		public Form createFromParcel(Parcel source)
		{
			return new Form(source);
		}

		@Override
		public Form[] newArray(int size)
		{
			return new Form[size];
		}

	};

}
