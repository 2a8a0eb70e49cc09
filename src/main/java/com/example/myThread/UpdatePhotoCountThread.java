/*
 * Runs on a worker thread, asks the server through ProxyService to update the photo count for one
 * project and person, and reports back through the given Handler. Each outcome (an OK reply, any
 * other reply text, a failed connection or an exception) sends one message with what set to 2 and
 * a Bundle holding a result text and a goBack flag. Only the OK reply sets goBack to true.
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
 * 更新照片数量
 *
 */
public class UpdatePhotoCountThread implements Runnable {
    private Handler handler;
	private String address = "";
	private String token;
	private String guid;// 工程Guid
	private String personGuid;// 人员GUID
	public UpdatePhotoCountThread(String address,  String token,String guid,String personGuid,Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		this.guid = guid;
		this.personGuid = personGuid;
		// Only a token containing a plus is URL-encoded, so a+b becomes a%2Bb; other tokens are
		// passed as given.
		if(this.token.indexOf("+")!=-1)
			this.token = URLEncoder.encode(this.token);
	}
	@Override
	public void run() {
		// The message is obtained before the try, so the normal paths and the catch path all fill
		// and send this same instance.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult response = proxy.UpdatePhotoCount(address, token, guid, personGuid);
			if (response.getOk()) {
				StringResult data = new StringResult(response.getStream());
				response.getStream().close();
				if (!data.getResult().equals(StringResult.OK)) {
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					bundle.putBoolean("goBack", false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", "提交成功！");
					bundle.putBoolean("goBack", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！错误码："+ response.getCode());
				bundle.putBoolean("goBack", false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			Bundle bundle = new Bundle();
			bundle.putString("result", "连接服务器异常！" + e.getMessage());
			bundle.putBoolean("goBack", false);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
}
