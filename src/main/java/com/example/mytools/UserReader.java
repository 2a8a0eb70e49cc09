/*
 * Keeps a cached User whose token is read from the ConfigInfo table, behind one shared reader. The
 * reader is created on the first Instance call, using that call's context. getUser returns the
 * cached User, but it queries again while the token is null or empty. save writes only the token
 * to the database row; userName and password are set only on the new cached User.
 */
package com.example.mytools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.database.DataBase;

public class UserReader {
	private static UserReader _Reader;
	private Context _Context;  
	private User user;
	public static UserReader Instance(Context context){
		if(_Reader==null){
			_Reader = new UserReader(context);
		}
		return _Reader;
	}	
	// 描述：私有构造函数，用于实现单例模式
	private UserReader(Context context){
		_Context = context;
		this.user = getUser(context);
	}
	public User getUser(){
		if(user==null){
			user = getUser(_Context);
		}
		else{
			if(user.getToken()==null||"".equals(user.getToken())){
				user = getUser(_Context);
			}
		}
		return user;
	}
	private User getUser(Context context) {
		User ret = new User();
		String sql = "select ConfigName,ConfigValue from ConfigInfo where id ='072eea28-7ae9-4b3d-b529-71783b1fda1b'";
		SQLiteDatabase dbr = DataBase.getInstance(context).getReadableDatabase();
		Cursor c = dbr.rawQuery(sql, null);
		if(c.getCount()>0)
		{
			c.moveToFirst();
			// Rows whose ConfigName is not "Token" are ignored, which leaves the token null, so
			// getUser queries again on the next call.
			while (c.isAfterLast()==false) { 
				String name = c.getString(0);
				String value = c.getString(1);
				if("Token".equals(name)) ret.setToken(value);
				c.moveToNext(); 
			}
		}
		c.close();
		return ret;
	} 
	public void save(String userName,String passWord,String token){
		String sql = "update ConfigInfo set ConfigValue=? where id='072eea28-7ae9-4b3d-b529-71783b1fda1b'";
		SQLiteDatabase dbr = DataBase.getInstance(_Context).getReadableDatabase();
		try{
			dbr.execSQL(sql, new Object[]{token});
			user=new User();
			user.setLoginId(userName);
			user.setPassword(passWord);
			user.setToken(token);
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
}
