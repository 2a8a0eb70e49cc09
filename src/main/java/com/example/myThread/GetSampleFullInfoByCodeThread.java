/*
 * Fetches one collection sample by code on a worker thread and posts it to the Handler. The
 * proxy's stream is parsed into a CollectionSampleResult; a result of "OK" sends its data as a
 * Serializable under "result" with what 1, and any other result, a failed request or an exception
 * sends a String under that same key with what 0.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.CollectionSampleResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetSampleFullInfoByCodeThread implements Runnable {
	private String code;
	private String token;
	private Handler handler;
	private String address = "";

	public GetSampleFullInfoByCodeThread(String address, String token,
			String code, Handler handler) {
		this.token = token;
		this.address = address;
		this.code = code;
		this.handler = handler;

		if (this.token.indexOf("+") != -1)
			this.token = URLEncoder.encode(this.token);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		// Preset to 0 so the failure branches only fill in the bundle; only the success branch
		// sets 1.
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult r = proxy.GetSampleFullInfoByCode(address, token, code);
			if (r.getOk()) {
				CollectionSampleResult data = new CollectionSampleResult(
						r.getStream());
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
				// The proxy's status code is appended, so a code of 500 makes the text end in
				// "500".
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
