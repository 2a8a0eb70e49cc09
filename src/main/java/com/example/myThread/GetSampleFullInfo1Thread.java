/*
 * Fetches a list of collection samples for a code on a worker thread and posts it to the Handler.
 * The proxy's stream becomes a CollectionSampleListResult; a result of "OK" sends its data as a
 * Serializable under "result" with what 1, and any other result, a failed request or an exception
 * sends a String under that key with what 0.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.CollectionSampleListResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetSampleFullInfo1Thread implements Runnable {
	private String code;
	private String token;
	private Handler handler;
	private String address = "";

	public GetSampleFullInfo1Thread(String address, String token, String code,
			Handler handler) {
		this.token = token;
		this.address = address;
		this.code = code;
		this.handler = handler;

		// A "+" in a query string would be read as a space, so a token containing one is
		// URL-encoded ("a+b" becomes "a%2Bb"); other tokens are kept as given.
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
			ServiceResult r = proxy.GetSampleFullInfo1(address, token, code);
			if (r.getOk()) {
				CollectionSampleListResult data = new CollectionSampleListResult(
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
				bundle.putString("result", "连接服务器失败！" + r.getCode());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			// getMessage() can be null, in which case the text simply ends in "null".
			bundle.putString("result", "出现异常！" + e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
