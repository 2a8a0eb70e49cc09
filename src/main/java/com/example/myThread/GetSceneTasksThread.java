/*
 * Fetches the person tasks set up for a site on a worker thread, adds each task's local picture
 * count from SQLite, and reports back through a Handler. run() calls the proxy and parses the
 * stream into a PersonTaskResult. A non-OK result is forwarded as text; on success it calls
 * SetPictrueNumber before sending the list. Every branch fills and sends the one Message obtained
 * at the start, with what 0 for failure and 1 for success.
 */
package com.example.myThread;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.PersonTask;
import com.example.classes.PersonTaskResult;
import com.example.database.DataBase;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 获取为现场配置的任务
 *
 */
public class GetSceneTasksThread implements Runnable {
	
	private String address="";
	private String token;
	private Handler handler;
    private DataBase db;
    /**
     * Opened lazily on the first lookup, then reused for every later task handled by this
     * instance.
     */
    private SQLiteDatabase dbr;
	
	/**
	 * token must be non-null because indexOf is called on it. When it contains '+', the whole
	 * token is URL-encoded, so '+' becomes "%2B" and other reserved characters are escaped too.
	 */
	public GetSceneTasksThread(String address,String token,Handler h,DataBase db)
	{
		 this.token=token;
		 this.address=address;
		 this.handler=h;
		 this.db=db;
		 if(this.token.indexOf("+")!=-1)
			 this.token=URLEncoder.encode(this.token);     //对+的处理
	}

	@Override
	public void run() {
		// This call is outside the try, so a null handler throws here and is not reported as a
		// message.
		Message msg=handler.obtainMessage();
		msg.what=0;
		try{
			ProxyService proxyService=new ProxyService();
			
			//获得返回给的信息
			ServiceResult result = proxyService.GetDetectPersonTask(address,token,1,500);
			if(result.getOk())
			{
				PersonTaskResult data = new PersonTaskResult(result.getStream());
				result.getStream().close();
				if(!data.getResult().equals(PersonTaskResult.OK))
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{			           
					// Counts are set on the task objects before they go into the Bundle, so the
					// receiver gets them.
					SetPictrueNumber(data);
					Bundle bundle=new Bundle();
					// Success uses the key "PersonTaskList", while every failure puts text under
					// "result".
					bundle.putSerializable("PersonTaskList", data.getData());
					msg.setData(bundle);
					msg.what=1;
		            handler.sendMessage(msg);
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！"+result.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Bundle bundle=new Bundle();
			bundle.putString("result", "出现异常！"+e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}		
	}	
	
	/**
	 * Runs one count query per task, and an empty list runs none. A task whose guid matches three
	 * ImageInfo rows gets 3; one with no matches gets 0.
	 */
	private void SetPictrueNumber(PersonTaskResult data)
	{
		for(PersonTask item : data.getData().GetDats())
		{
			String getPathSql = "select Count(*) from ImageInfo where DataGuid=?";
			if(dbr == null) dbr=db.getReadableDatabase();
			Cursor c = dbr.rawQuery(getPathSql, new String[]{String.valueOf(item.getGuid())});
			// Count(*) always returns a single row, so moveToFirst finds it even when nothing
			// matches.
			c.moveToFirst();
			item.setPictureCount(c.getInt(0));
			c.close();
		}
	}
}
