/*
 * Base for objects read from XML with an XmlPullParser, plus helpers that turn a service response
 * stream into text. Deserialize feeds a string to XMLDecode, which walks events until the end tag
 * named by GetRootName and hands each start tag to XMLDecodeProperty. Subclasses override those
 * two methods to name their root and fill their fields. ReadString and htmlDecode read a UTF-8
 * stream, drop the string wrapper tags and unescape the rest.
 */
package com.example.entitybase;

import com.example.classes.HttpUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataPacket {
	
	
	public static String unescapeHtml(String s) {
		String ss;
		// An empty input is returned as is, without running the replacements.
		if("".equals(s)){
			ss="";
		}else{
			// Hashtable order is not fixed, so "&amp;lt;" may end as "<" or as "&lt;" depending on
			// which key is replaced first.
			for(String key:ESCAPES.keySet()){
				String val=ESCAPES.get(key);
				s=s.replaceAll(key, val);
			}
			ss=s;
		}
		
		return ss;	
	}
	
	
	public static String htmlDecode(InputStream xml) {		
		try{
			InputStreamReader reader =new InputStreamReader(xml,"UTF-8");
			
			BufferedReader inputSource=new BufferedReader(reader);
			
			String ret="";
			String line=null;
			while((line =inputSource.readLine())!=null){
				ret=ret+line;
			}
			// Removes the wrapper tags before decoding, so entity-encoded XML inside them becomes
			// the returned markup.
			ret=ret.replace("<string>", "");
			ret=ret.replace("</string>", "");
			
			ret=HttpUtility.htmlDecode(ret);
			return ret;
		}catch(Exception e){
			e.printStackTrace();
			try {
				// On a read failure, callers get an Error_Result XML document instead of an
				// exception, so their parsing still receives well-formed XML.
				return "<Error_Result><Msg>处理InputStream时出现异常！</Msg></Error_Result>";
			} catch (Exception e1) {
				 e1.printStackTrace();
				
			}
		}
		return null;
	}
	
	public static String ReadString(InputStream xml) {
		
		
		try{
			InputStreamReader reader =new InputStreamReader(xml,"UTF-8");
			
			BufferedReader inputSource=new BufferedReader(reader);
			
			String ret="";
			String line=null;
			while((line =inputSource.readLine())!=null){
				ret=ret+line;
			}
			ret=ret.replace("<string>", "");
			ret=ret.replace("</string>", "");
			ret=unescapeHtml(ret);
			return ret;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return "<Error_Result><Msg>处理InputStream时出现异常！</Msg></Error_Result>";
			} catch (Exception e1) {
				 e1.printStackTrace();
				
			}
		}
		return null;
	}
	
	private static final long serialVersionUID = -7060210544600464481L;
	
	public void Deserialize(String xMLText) throws XmlPullParserException,
			IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
        XmlPullParser parser = factory.newPullParser();
        StringReader reader = new StringReader(xMLText);
        parser.setInput(reader);
        XMLDecode(parser,GetRootName());
	}
	
	public void XMLDecode(XmlPullParser parser,String ParentName) throws XmlPullParserException, IOException{
		
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			String tagName = parser.getName();
			// getName is null for text events, so only a matching end tag stops decoding here.
			if(ParentName.equals(tagName) && eventType==XmlPullParser.END_TAG){
				return ;
			}
			switch (eventType) {			
			case XmlPullParser.START_TAG:
				XMLDecodeProperty(parser,tagName);
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
			
		}
	}
	public String GetRootName(){
		return "DataPacket";
	}
	//负责处理自静数值类型的数据，这些数据可以直接转成字符保存。
	public void XMLDecodeProperty(XmlPullParser parser,String name) throws XmlPullParserException, IOException{
		
	}
	
	/**
	 * Entities replaced by unescapeHtml; only these three are handled.
	 */
	static Map<String,String>  ESCAPES = new Hashtable<String,String>();
	static{
		ESCAPES.put("&lt;", "<");
		ESCAPES.put("&gt;", ">");
		ESCAPES.put("&amp;", "&");
	}
	
}
