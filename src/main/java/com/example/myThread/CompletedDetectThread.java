/*
 * Runnable that marks a detection record, identified by guid, as completed through
 * ProxyService.CompletedDetect, and reports to the Handler with what=0 in every case. The bundle
 * holds a "result" text and a "goBack" flag. goBack is true only when the parsed StringResult's
 * Result equals StringResult.OK. Failures carry the server's Result, the reply's message and code,
 * or the exception message.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.StringResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 提交数据线程
 *
 */
public class CompletedDetectThread implements Runnable {
	// 服务地址
	private String address = "";
	// 用户令牌
	private String token;
	private Handler handler;
	private String guid;
	
	public CompletedDetectThread(String address, String token,String guid,Handler h) {
		this.token = token;
		this.address = address;
		this.handler = h;
		this.guid=guid;

		// Only tokens containing '+' are URL-encoded.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	@Override
	public void run() {
		Message msg=handler.obtainMessage();
		msg.what=0;
		try {
			ProxyService proxy=new ProxyService();
			ServiceResult r = proxy.CompletedDetect(address, token, guid);
			if(r.getOk()){
				// The stream is parsed fully before it is closed.
				StringResult data=new StringResult(r.getStream());
				r.getStream().close();
				if(!data.getResult().equals(StringResult.OK)){
					Bundle bundle=new Bundle();
					bundle.putString("result", data.getResult());
					bundle.putBoolean("goBack", false);
					msg.setData(bundle);
					handler.sendMessage(msg);					
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("result", "提交成功！");
					bundle.putBoolean("goBack", true);
					msg.setData(bundle);
					handler.sendMessage(msg);	
				}
			}else{
				Bundle bundle=new Bundle();
				// A failed request reports both the message and the code from the ServiceResult.
				bundle.putString("result","错误消息："+r.getMessage()+",错误码："+r.getCode());
				bundle.putBoolean("goBack", false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle=new Bundle();
			bundle.putString("result", "连接服务器异常！"+e.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
