/*
 * Loads Address and PicAddress from the ConfigInfo table of the app database and keeps them in one
 * shared reader. Instance creates the reader on its first call and keeps that call's context for
 * every later reload. getConfig returns the cached ConfigInfo, but it queries the table again
 * while either value is null or empty. Because of this, a missing row is retried on each call.
 */
package com.example.mytools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.database.DataBase;

public class ConfigInfoReader {
	private static ConfigInfoReader _Reader;
	private Context _Context;  
	private ConfigInfo Config;
	public static ConfigInfoReader Instance(Context context){
		if(_Reader==null){
			_Reader = new ConfigInfoReader(context);
		}
		return _Reader;
	}	
	// 描述：私有构造函数，用于实现单例模式
	private ConfigInfoReader(Context context){
		_Context = context;
		this.Config = GetConfigInfo(context);
	}
	public ConfigInfo getConfig(){
		if(Config==null){
			Config = GetConfigInfo(_Context);
		}
		else{
			if(Config.getAddress()==null||"".equals(Config.getAddress())||Config.getPicAddress()==null||"".equals(Config.getPicAddress())){
				Config = GetConfigInfo(_Context);
			}
		}
		return Config;
	}
	private ConfigInfo GetConfigInfo(Context context) {
		ConfigInfo ret = new ConfigInfo();
		String sql = "select ConfigName,ConfigValue from ConfigInfo where id in ('0FE253B3-FD5C-4A1A-AC60-CEA46FE67270','B1A63452-671B-47F9-A250-4E103CE415E6')";
		SQLiteDatabase dbr = DataBase.getInstance(context).getReadableDatabase();
		Cursor c = dbr.rawQuery(sql, null);
		// When no row matches, the loop is skipped and both fields stay null. Rows whose
		// ConfigName is neither Address nor PicAddress are ignored.
		if(c.getCount()>0)
		{
			c.moveToFirst();
			while (c.isAfterLast()==false) { 
				String name = c.getString(0);
				String value = c.getString(1);
				if("Address".equals(name)) ret.setAddress(value);
				else if("PicAddress".equals(name)) ret.setPicAddress(value);
				c.moveToNext(); 
			}
		}
		c.close();
		return ret;
	} 
}
