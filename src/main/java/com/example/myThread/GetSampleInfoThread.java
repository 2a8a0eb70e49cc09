/*
 * Fetches a sample's form by GUID and posts it to the Handler. No result text is checked: whenever
 * the proxy reports success, the stream is parsed into a Form and sent as a Serializable under
 * "result" with what 1. A failed request or an exception sends a String under the same key with
 * what 0.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.Form;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.util.UUID;

public class GetSampleInfoThread implements Runnable {

	private String sampleGuid;
	private String token;
	private Handler handler;
	private String address = "";

	public GetSampleInfoThread(String address, String token, String sampleGuid, Handler handler) {
		this.token = token;
		this.address = address;
		this.sampleGuid = sampleGuid;
		this.handler = handler;

		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetSampleInfo(address, token, sampleGuid);
			if (r.getOk()) {
				Form data = new Form(r.getStream());
				// Gives the parsed form a fresh random GUID, so two fetches of the same sample
				// yield forms with different GUIDs.
				data.setGuid(UUID.randomUUID().toString());
				r.getStream().close();

				Bundle bundle = new Bundle();
				bundle.putSerializable("result", data);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);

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
