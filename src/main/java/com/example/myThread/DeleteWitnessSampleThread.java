/*
 * Deletes a witness sample on the server through ProxyService on a background thread and reports
 * the outcome to the caller's Handler. The constructor stores the request fields and may
 * URL-encode the token. run makes one proxy call, parses the reply as a StringResult and sends one
 * message. That message is what 2 carrying the deleted code on success, or what 0 with an error
 * text under "result" otherwise; goBack is false in every case.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.MyFunction;
import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

public class DeleteWitnessSampleThread implements Runnable{
	private String address="";
	private String token;
	private Handler handler;
	private String code;
	private String codeType;
	public DeleteWitnessSampleThread(String address, String token,String code,String codeType,Handler handler)
	{		
		this.token=token;
		this.address=address;
		this.code =code;
		this.codeType =codeType;
		this.handler=handler;
		// Only tokens containing '+' are encoded, turning the plus into "%2B" and percent-encoding
		// every other reserved character of that token too, e.g. "a/b+c" becomes "a%2Fb%2Bc";
		// other tokens pass through unchanged.
		if(this.token.indexOf("+")!=-1)
		{
			this.token=URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		// The message starts as what 0, the failure code, so each error branch below only attaches
		// a bundle.
		Message msg=handler.obtainMessage();
		msg.what=0;
		try
		{
			ProxyService proxy=new ProxyService();
			ServiceResult r=proxy.DeleteWitnessSample(address,token,code,codeType);
			if(r.getOk())
			{
				StringResult data=new StringResult(r.getStream());
				r.getStream().close();
				// A reply that parsed but whose result text is not OK is forwarded as the error
				// text under what 0.
				if(!data.getResult().equals(StringResult.OK))
				{
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					bundle.putBoolean("goBack", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					Bundle bundle=new Bundle();
					// On success the bundle carries the request's own code rather than server
					// data.
					bundle.putString("result",code);
					bundle.putBoolean("goBack", false);
					msg.what=2;
					msg.setData(bundle);
					handler.sendMessage(msg);
					
				}
			}
			else
			{
				Bundle bundle=new Bundle();
				bundle.putString("result", "连接服务器失败！错误码："+r.getCode());
				bundle.putBoolean("goBack", false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();

			Bundle bundle=new Bundle();
			bundle.putString("result", "连接服务器异常！"+ee.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
		
		
	}

	/**
	 * Reads the whole stream into a string with MyFunction.ReadString and parses it into a fresh
	 * StringResult; read and parse errors propagate to the caller.
	 */
	public StringResult Deserialize(InputStream in) throws XmlPullParserException, IOException{
		StringResult result=new StringResult();				
		String xml=MyFunction.ReadString(in);
		result.Deserialize(xml);
		return result;
	}
	
}
