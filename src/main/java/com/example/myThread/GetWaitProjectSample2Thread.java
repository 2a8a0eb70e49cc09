/*
 * Has the same shape as the GetWaitProjectSample1 request but calls GetWaitProjectSample2 with the
 * date string ymd. The stream is parsed into a ProjectSampleResult and then closed. An "OK" result
 * sends its data with what 2. Any other result, a failed connection or an exception sends text
 * with what 0, all under the key "result".
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.ProjectSampleResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 获取已采集但未见证的 项目部采样记录
 * 
 *
 */
public class GetWaitProjectSample2Thread implements Runnable{


	private String address="";
	private String token;
	private String ymd;
	private Handler handler;
	
	/**
	 * indexOf on token throws if token is null, and any '+' causes the entire token to be
	 * URL-encoded.
	 */
	public GetWaitProjectSample2Thread(String address,String token,String ymd,Handler h)
	{
		 this.token=token;
		 this.address=address;
		 this.ymd=ymd;
		 this.handler=h;	
		 if(this.token.indexOf("+")!=-1)
			 this.token=URLEncoder.encode(this.token);     //对+的处理
	}

	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		// what starts at the failure code 0, and only the success branch overwrites it.
		msg.what=0;
		try{
			ProxyService proxyService=new ProxyService();
			
			//获得返回给的信息
			ServiceResult result = proxyService.GetWaitProjectSample2(address, token, ymd);
			if(result.getOk())
			{
				ProjectSampleResult data = new ProjectSampleResult(result.getStream());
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
					bundle.putSerializable("result", data.getData());
					msg.setData(bundle);
					msg.what=2;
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
			// The exception's message is appended to a fixed prefix, so a null message shows as
			// "null".
			e.printStackTrace();
			Bundle bundle=new Bundle();
			bundle.putString("result", "出现异常！"+e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
