/*
 * Fetches child project info on a worker thread and posts it to the Handler. The proxy's stream is
 * parsed into a ProjectInfoResult; a result of exactly "OK" sends the data as a Serializable under
 * "result" with what 1, while any other result, a failed request or an exception sends a String
 * under that same key with what 0.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.ProjectInfoResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetProjectInfoChildThread implements Runnable {
	private String token;
	private Handler handler;
	private String address = "";

	public GetProjectInfoChildThread(String address, String token, Handler handler) {
		this.token = token;
		this.address = address;
		this.handler = handler;
		
		if(this.token.indexOf("+") != -1) this.token = URLEncoder.encode(this.token);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// Preset to 0 so each failure branch only has to attach its text; the success branch alone
		// raises it to 1.
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetProjectInfoChild(address, token);
			if (r.getOk()) {
				ProjectInfoResult data = new ProjectInfoResult(r.getStream());
				r.getStream().close();
				if (!data.getResult().equals("OK")) {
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
