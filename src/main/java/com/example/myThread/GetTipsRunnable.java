/*
 * Fetches tip data for newFile from the server on a worker thread and hands it to a Handler with
 * local storage details attached. On an "OK" result, the parsed data gets localName as its file
 * name and folder as its folder, then is sent with what 5. Every failure path sends what -1 with
 * text under "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.TipManagerResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetTipsRunnable implements Runnable {
	
	private String address="";
	private String token;
	private String folder;
	private String localName;
	private String newFile;
	private Handler handler;
	
	/**
	 * token_c must be non-null, and a token containing '+' is URL-encoded in full. folder and
	 * localName are never sent to the server; they are only copied onto the result.
	 */
	public GetTipsRunnable(String address,String token_c,String folder,String localName,String newFile,Handler h)
	{
		 this.token=token_c;
		 this.address=address;
		 this.folder=folder;
		 this.localName=localName;
		 this.newFile=newFile;
		 this.handler=h;
		 if(this.token.indexOf("+")!=-1)
			 this.token=URLEncoder.encode(this.token);     //对+的处理
	}

	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		// -1 is the failure code for this task, and only the "OK" branch replaces it.
		msg.what=-1;
		try{
			ProxyService proxyService=new ProxyService();
			
			//获得返回给的信息
			ServiceResult result=proxyService.GetTips(address,token,newFile);
			if(result.getOk())
			{
				TipManagerResult data = new TipManagerResult(result.getStream());
				result.getStream().close();
				if(!data.getResult().equals("OK"))
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{					
					// These values are set before the object is bundled, so the receiver gets them
					// together with the data.
					data.getData().setFileName(localName);
					data.getData().setFolder(folder);
					
					Bundle bundle=new Bundle();
					bundle.putSerializable("result", data.getData());
					msg.setData(bundle);
					msg.what=5;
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

}
