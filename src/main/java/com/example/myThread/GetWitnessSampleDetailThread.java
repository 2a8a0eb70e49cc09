/*
 * Fetches the detail of one witness sample on a background thread and reports the outcome to a
 * Handler. The constructor stores the server address, token, sample code and handler; run calls
 * ProxyService, parses the returned stream into a CollectionSampleResult and sends one Message
 * back. A what of 1 carries the parsed data as a Serializable under "result"; a what of 0 carries
 * an error text under the same key.
 */
package com.example.myThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.classes.CollectionSampleResult;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

/**
 * 获取见证样详细
 */
public class GetWitnessSampleDetailThread implements Runnable {
	private Handler handler;
	private String token;
	private String address = "";
	/**
	 * 流水号
	 */
	private String code;
	/**
	 * 样品类型
	 */
	private String codeType;

	public GetWitnessSampleDetailThread(String add, String token, String code,
			Handler handler) {
		this.token = token;
		this.address = add;
		this.code = code;
		this.handler = handler;
		// A token that contains a plus sign is URL-encoded, because a raw plus would be read as a
		// space in a query string; other tokens pass unchanged.
		if (this.token.indexOf("+") != -1) {
			this.token = URLEncoder.encode(this.token);
		}
	}

	public void run() {
		ProxyService service = null;
		CollectionSampleResult data;
		// The message is taken from the handler's pool first, so every branch, the catch included,
		// fills and sends this same object; what starts at 0, the failure code.
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		try {
			service = new ProxyService();
			ServiceResult result = service.GetWitnessSampleDetail(this.address, this.token, code);
			if (result.getOk()) {
				data = new CollectionSampleResult(result.getStream());
				// Closed only after CollectionSampleResult has read the stream.
				result.getStream().close();
				if (!data.getResult().equals("OK")) {// 错误信息
					Bundle b = new Bundle();
					b.putString("result", data.getResult());
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("result", data.getData());
					msg.setData(b);
					msg.what = 1;
					this.handler.sendMessage(msg);
				}
			} else {
				Bundle b = new Bundle();
				// 错误信息
				b.putString("result", "连接服务器失败！" + result.getCode());
				msg.setData(b);
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			// 异常信息
			b.putString("result", "出现异常！" + e.getMessage());
			msg.setData(b);
			this.handler.sendMessage(msg);
		}
	}


}
