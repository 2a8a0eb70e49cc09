/*
 * Fetches a list of map points for a given code through ProxyService on a background thread and
 * hands it to a Handler. The reply is parsed as a LaboratoryListResult. Success sends what 4 with
 * the parsed data as a Serializable under "result". Each failure sends what -4 with a text under
 * the same key.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.map.LaboratoryListResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetBaiduPointsExRunnable implements Runnable{
	private String address="";
	private String code ="";	
	private String token;
	private Handler handler;
	
	public GetBaiduPointsExRunnable(String address,String token,String code,Handler handler)
	{		
		this.token=token;
		this.address=address;
		this.code =code;
		this.handler=handler;
		// Encoding runs only for tokens that contain '+', turning it into "%2B" and
		// percent-encoding the rest of that token as well.
		if(this.token.indexOf("+")!=-1)
		{
			this.token=URLEncoder.encode(this.token);
		}
	}
	
	@Override
	public void run() {
	
		Message msg=handler.obtainMessage();
		// -4 is the default failure code; only the success branch changes it to 4.
		msg.what=-4;
		
		try
		{
			ProxyService proxy=new ProxyService();
			ServiceResult r=proxy.GetBaiduPointsEx(address,token,code);
			if(r.getOk())
			{
				LaboratoryListResult data=new LaboratoryListResult(r.getStream());
				r.getStream().close();
				// The result text is compared with StringResult.OK even though the reply is a
				// LaboratoryListResult.
				if(!data.getResult().equals(StringResult.OK))
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					Bundle bundle=new Bundle();
					// The handler must read "result" as a Serializable here but as a String on the
					// failure paths.
					bundle.putSerializable("result", data.getData());
					msg.setData(bundle);
					msg.what=4;
					handler.sendMessage(msg);
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！"+r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			
			Bundle bundle=new Bundle();
			bundle.putString("result", "出现异常！"+ee.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
	}
	
	

}
