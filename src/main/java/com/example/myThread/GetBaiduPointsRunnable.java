/*
 * Requests point data for a code through ProxyService and reports to a Handler with what 4 on
 * success or -4 on failure. Unlike GetBaiduPointsExRunnable, the reply is parsed as a StringResult
 * and its data is sent as a plain string under "result". Each message carries a goBack flag: false
 * on success, true on every failure path.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetBaiduPointsRunnable  implements Runnable{
	private String address="";
	private String token;
	private Handler handler;
	private String code;
	
	public GetBaiduPointsRunnable(String address, String token,String code,Handler handler)
	{
		
		this.token=token;
		this.address=address;
		this.code =code;
		this.handler=handler;
		// Only a token containing '+' is URL-encoded, so "ab+c" is sent as "ab%2Bc" while a token
		// without a plus is unchanged.
		if(this.token.indexOf("+")!=-1)
		{
			this.token=URLEncoder.encode(this.token);
		}
	}
	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		// The message defaults to the failure code -4; the success branch switches it to 4.
		msg.what=-4;
		try
		{
			ProxyService proxy=new ProxyService();
			ServiceResult r=proxy.GetBaiduPoints(address, token, code);
			if(r.getOk())
			{
				StringResult data=new StringResult(r.getStream());
				r.getStream().close();
				if(!data.getResult().equals(StringResult.OK))
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					// Every failure path sets goBack true; only the success branch below sets it
					// false.
					bundle.putBoolean("goBack", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getData());
					bundle.putBoolean("goBack", false);
					msg.what=4;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！错误码："+r.getCode());
				bundle.putBoolean("goBack", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			
			Bundle bundle=new Bundle();
			bundle.putString("result", "连接服务器异常！"+ee.getMessage());
			bundle.putBoolean("goBack", true);
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
	}

}
