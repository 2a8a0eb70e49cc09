/*
 * Loads a modification record by GUID on a worker thread and reports it to the Handler. The
 * proxy's stream is parsed into a ModifyRecResult, and only a result equal to ModifyRecResult.OK
 * sends the record as a Serializable under "result" with what 1. Any other result, a failed
 * request or an exception sends a String under that same key with what 0, so receivers must check
 * what before reading the value.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.ModifyRecResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetModifyRecByGuidThread implements Runnable {
	private String token;
	private Handler handler;
	private String address = "";
	private String guid;

	public GetModifyRecByGuidThread(String address, String token, String guid, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		this.guid = guid;
		
		// A "+" in a query string is read as a space, so a token containing one is URL-encoded
		// ("a+b" becomes "a%2Bb"); tokens without "+" are kept as given.
		if(this.token.indexOf("+") != -1) this.token = URLEncoder.encode(this.token);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetModifyRecByGuid(address, token,guid);
			if (r.getOk()) {
				ModifyRecResult data = new ModifyRecResult(r.getStream());
				r.getStream().close();
				if (!data.getResult().equals(ModifyRecResult.OK)) {
					Bundle bundle = new Bundle();
					bundle.putString("result", data.getResult());
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", data.getData());
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("result", "连接服务器失败！" + r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("result", "出现异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
