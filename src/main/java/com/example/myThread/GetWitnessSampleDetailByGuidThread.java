/*
 * Fetches the witnessed project sample record for one guid through GetWitnessSampleDetailByGuid on
 * a worker thread and reports to a Handler. The stream is parsed into a CollectionSampleResult and
 * closed. An "OK" result sends the data with what 1. A non-OK result, a failed connection or an
 * exception sends text with what 0, always under the key "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.CollectionSampleResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 根据guid 取得见证的项目部采样记录
 * 
 *
 */
public class GetWitnessSampleDetailByGuidThread implements Runnable{

	private String address="";
	private String token;	
	private String guid;
	private Handler handler;
	
	/**
	 * token must be non-null, and a token containing '+' is URL-encoded in full. guid is passed to
	 * the server unchanged.
	 */
	public GetWitnessSampleDetailByGuidThread(String address,String token,String guid,Handler h)
	{
		 this.token=token;
		 this.address=address;
		 this.guid=guid;
		 this.handler=h;	
		 if(this.token.indexOf("+")!=-1)
			 this.token=URLEncoder.encode(this.token);     //对+的处理
	}

	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		msg.what=0;
		try{
			ProxyService proxyService=new ProxyService();
			
			//获得返回给的信息
			ServiceResult result = proxyService.GetWitnessSampleDetailByGuid(address, token, guid);
			if(result.getOk())
			{
				CollectionSampleResult data = new CollectionSampleResult(result.getStream());
				// The stream is closed only after it has been passed to the CollectionSampleResult
				// constructor.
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
					
					Bundle bundle=new Bundle();
					// This uses the same key as the error text, so the receiver has to check what
					// before choosing between String and Serializable.
					bundle.putSerializable("result", data.getData());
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

}
