/*
 * Generic base for lists decoded from XML. Deserialize parses a string, and XMLDecode builds one
 * element per repeated child tag via newInstance, which subclasses override. Index is a cursor
 * that getFirst, getNext and getPrevious move and that hasNext and hasPrevious test.
 */
package com.example.entitybase;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataList<T extends DataPacket> extends DataPacket implements Serializable {
	private static final long serialVersionUID = 345L;

	protected ArrayList<T> Datas=new ArrayList<T>();
	
	public  ArrayList<T> GetDats(){
		return Datas;
	}
	
	public DataList(){
	}
	
	@Override
	public void Deserialize(String xMLText) throws XmlPullParserException,
			IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
        XmlPullParser xr = factory.newPullParser();
        StringReader reader = new StringReader(xMLText);
        xr.setInput(reader);
        // An empty parent name means no end tag stops decoding, so the whole document is read.
        XMLDecode(xr,"");
	}
	protected int Index;
	public int getIndex(){
		return Index;
	}
	@Override
	public void XMLDecode(XmlPullParser parser, String ParentName)
			throws XmlPullParserException, IOException {
		int eventType = parser.next();
		// This first instance is only used for its root name; each matching start tag gets a new
		// item that consumes the parser up to its own end tag before being added.
		T item = newInstance();
		// 结束标志符
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			
			switch (eventType) {
			
			case XmlPullParser.START_TAG:		
				if(item.GetRootName().equals(tagName)){
					item=newInstance();
					item.XMLDecode(parser, tagName);
					Datas.add(item);
				}else{
					XMLDecodeProperty(parser, tagName);
				}
				
				break;
			case XmlPullParser.END_TAG:
				if (!"".equals(ParentName) && tagName.equals(ParentName)) {
					
					return;
				}
				break;
			}
			eventType = parser.next();
			
		}
	}
	
	public T newInstance(){
		return null;		
	}
	
	public int size(){
		return Datas.size();
	}
	
	/**
	 * Out-of-range positions return null instead of throwing.
	 */
	public T get(int position){
		T item=null;
		if(position>=0 && position<Datas.size()){
			item=Datas.get(position);			
		}
		return item;
	}
	/**
	 * Index can step to -1 and to size(), one past each end, where get returns null; a later
	 * getNext or getPrevious moves it back into range.
	 */
	public T getPrevious(){
		
		if(Index!=-1){
			Index=Index-1;
		}
		return get(Index);
		
	}
	public T getNext(){
		if(Index!=size()){
			Index=Index+1;
		}
		return get(Index);
	}
	
	public boolean hasPrevious(){
		return Index>0 && size()>0;
	}
	public boolean hasNext(){
		return Index<size()-1;
	}
	
	public T getFirst(){
		T item=null;
		if(size()>0){
			Index=0;
			item=get(Index);
		}
		return item;
	}
	
	public void delete(int index){
		Datas.remove(index);
	}
}
