/*
 * Loads security device positions for a guid from the server, adds each device's local picture
 * count from SQLite and sends the list to a Handler. run calls ProxyService and parses the XML
 * through Deserialize. GetPictrueNumber then fills in the counts in place, and the list is wrapped
 * and sent as what 1 under "datalist". Failures send what 0 with a text under "result". The
 * readable database is opened lazily on first use and kept in dbr.
 */
package com.example.myThread;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.classes.AttachFileInfoResult;
import com.example.classes.MyFunction;
import com.example.classes.SecurityDevicePosition;
import com.example.classes.SecurityDevicePositionResult;
import com.example.database.DataBase;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GetDevicePositionsThread implements Runnable{
	/**
	 * Opened on first use in GetPictrueNumber and reused for every later query by this instance.
	 */
	private SQLiteDatabase dbr;
	private String address="";
	private String token;
	private String guid;
	private Handler handler;
	private DataBase db;
	public GetDevicePositionsThread(String address,String token,String guid,Handler handler,DataBase db)
	{		
		this.token=token;
		this.address=address;
		this.handler=handler;
		this.guid=guid;
		this.db=db;
		if(this.token.indexOf("+")!=-1)
		{
			this.token=URLEncoder.encode(this.token);
		}
	}
	@Override
	public void run() {
		
		Message msg= handler.obtainMessage();
		
		try
		{
			ProxyService proxy=new ProxyService();
			ServiceResult r=proxy.GetDevicePositions(address,token,guid);
			if(r.getOk())
			{
				SecurityDevicePositionResult data=Deserialize(r.getStream());
				r.getStream().close();
				// AttachFileInfoResult.OK serves as the success marker for this reply type.
				if(!data.getResult().equals(AttachFileInfoResult.OK))
				{
					msg.what = 0;
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					List<SecurityDevicePosition> dataList=GetPictrueNumber(data);
					// The typed list becomes the single element of a raw ArrayList so it fits
					// putParcelableArrayList; the handler has to unwrap element 0.
					ArrayList list=new ArrayList();
					list.add(dataList);
					Bundle bundle=new Bundle();
					bundle.putParcelableArrayList("datalist", list);
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！"+r.getCode());		
		        msg.what = 0;
		        msg.setData(bundle);
		        handler.sendMessage(msg);		
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			// Log.e needs a non-null message, so a null one is logged as "null".
			Log.e("GetDevicePositionsThread", String.valueOf(ee.getMessage()));
	        Bundle bundle=new Bundle();
	        bundle.putString("result", "出现异常！"+ee.getMessage());
	        msg.what = 0;
	        msg.setData(bundle);
	        handler.sendMessage(msg);
			
		}
	}
  /**
   * Reads the stream into one XML string and parses it into a new SecurityDevicePositionResult;
   * read and parse errors reach run's catch.
   */
  public SecurityDevicePositionResult Deserialize(InputStream in) throws XmlPullParserException, IOException{
		
		SecurityDevicePositionResult result=new SecurityDevicePositionResult();				
		String xml=MyFunction.ReadString(in);
		result.Deserialize(xml);
		
		return result;
	}
  
  /*
	 * 根据设备的Guid到数据库查找图片张数，写入各设备项，再返回
	 */
  private List<SecurityDevicePosition> GetPictrueNumber(SecurityDevicePositionResult data) {
		// Each item is updated in place, so the returned list is the same one held inside data.
		for(SecurityDevicePosition item : data.getData().GetDats())
		{
			// Count(*) always yields one row, so moveToFirst succeeds and column 0 holds the
			// count, 0 when no image matches.
			String getPathSql="select Count(*) from ImageInfo where MaterialGuiD=?";
			if(dbr == null)
				dbr=db.getReadableDatabase();
			// The guid is bound as a query argument instead of being concatenated into the SQL.
			Cursor c=dbr.rawQuery(getPathSql, new String[]{String.valueOf(item.getGuid())});
			c.moveToFirst();
			
			item.setPictrueCount(c.getInt(0));//将图片数量放到bean的变量里 
			
		}
		//返回
		return data.getData().GetDats();
	}
}
